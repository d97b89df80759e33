/*
 * Stand-in for the phone's media store (authority "media"), which Robolectric does not have.
 * One in-memory SQLite table per kind (images, video, audio) behind content://media/external/<kind>/media,
 * with the columns the app reads. Like the phone's scanner, an insert that names only the file (_data)
 * gets its display name, folder (bucket) name, size and date from the file. Query, insert, update and
 * delete work as on the phone; other media URIs (thumbnails) have no rows.
 * Tests register it: Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package com.valledor.SecretBox.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private static final List<String> KINDS = Arrays.asList("images", "video", "audio");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String kind : KINDS) {
            db.execSQL("CREATE TABLE " + kind + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " _size INTEGER, duration INTEGER, date_added INTEGER, bucket_display_name TEXT, mime_type TEXT)");
        }
        return true;
    }

    // The table of content://media/<volume>/<kind>/media[/id], or null for any other media URI.
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() >= 3 && KINDS.contains(path.get(1)) && path.get(2).equals("media")) {
            return path.get(1);
        }
        return null;
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 4) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        return db.query(table, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        File file = new File(row.getAsString("_data"));
        if (!row.containsKey("_display_name")) row.put("_display_name", file.getName());
        if (!row.containsKey("bucket_display_name")) row.put("bucket_display_name", file.getParentFile().getName());
        if (!row.containsKey("_size")) row.put("_size", file.length());
        if (!row.containsKey("date_added")) row.put("date_added", file.lastModified() / 1000);
        return ContentUris.withAppendedId(uri, db.insert(table, null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        return table == null ? 0 : db.update(table, values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        return table == null ? 0 : db.delete(table, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
