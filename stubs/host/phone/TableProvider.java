/*
 * Stand-in base for a phone provider that keeps one table (the call log, the SMS store), which
 * Robolectric lacks: the rows live in an in-memory SQLite table under the provider's own column
 * names. content://AUTHORITY/... lists the rows and a URI ending in a number is that one row;
 * query, insert, update and delete work on them as the phone's provider does.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public abstract class TableProvider extends ContentProvider {
    private final String mTable;
    private final String mColumns;
    private SQLiteDatabase mDb;

    protected TableProvider(String table, String columns) {
        mTable = table;
        mColumns = columns;
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE " + mTable + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + mColumns + ")");
        return true;
    }

    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id = " + last : "_id = " + last + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return mDb.query(mTable, projection, where(uri, selection), args, null, null,
                TextUtils.isEmpty(sortOrder) ? null : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insert(mTable, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return mDb.update(mTable, values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return mDb.delete(mTable, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
