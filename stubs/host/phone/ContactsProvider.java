/*
 * Stand-in for the phone's contacts provider (authority "com.android.contacts"), which Robolectric
 * lacks. In-memory raw contacts (each its own contact: contact_id = its _id) and their data rows
 * (name, phone, photo), with the URIs the app uses: raw_contacts (query, insert, delete, which
 * also drops the data rows), data (insert), data/phones (query: the phone rows joined with their
 * contact and name) and contacts/ID/photo (query). applyBatch is ContentProvider's own, so
 * back-references between the batch's inserts work.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.List;

public class ContactsProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, "
                + "account_type TEXT, account_name TEXT)");
        mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, "
                + "mimetype TEXT, data1 TEXT, data2 TEXT, data15 BLOB)");
        mDb.execSQL("CREATE VIEW phones AS SELECT d._id, d.raw_contact_id, r.contact_id, n.data1 AS display_name, "
                + "d.data1, d.data2, r.account_type, r.account_name FROM data d "
                + "JOIN raw_contacts r ON r._id = d.raw_contact_id LEFT JOIN data n "
                + "ON n.raw_contact_id = d.raw_contact_id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "' "
                + "WHERE d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 3 && path.get(0).equals("contacts") && path.get(2).equals("photo")) {
            return mDb.rawQuery("SELECT d.data15 FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id "
                    + "WHERE r.contact_id = ? AND d.mimetype = ?", new String[]{path.get(1), Photo.CONTENT_ITEM_TYPE});
        }
        return mDb.query(table(path), projection, selection, args, null, null, sortOrder);
    }

    private static String table(List<String> path) {
        if (path.size() == 1 && (path.get(0).equals("raw_contacts") || path.get(0).equals("data"))) {
            return path.get(0);
        }
        if (path.size() == 2 && path.get(0).equals("data") && path.get(1).equals("phones")) {
            return "phones";
        }
        throw new IllegalArgumentException("Unknown URI " + path);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri.getPathSegments());
        long id = mDb.insertOrThrow(table, null, values);
        if (table.equals("raw_contacts")) {
            // Each raw contact becomes its own contact here, while the platform's provider
            // aggregates raw contacts and can merge several into one contact.
            mDb.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = " + id);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = mDb.delete(table(uri.getPathSegments()), selection, args);
        mDb.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates always throw in this stub, unlike the platform's contacts provider, which
        // updates rows.
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, whereas the platform's provider returns a MIME type for each
        // URI it knows.
        return null;
    }
}
