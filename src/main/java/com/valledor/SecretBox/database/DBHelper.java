/*
 * Opens and versions the app's SQLite database through SQLiteOpenHelper. onCreate builds the
 * Thumbnail, Contacts, Groups, Logcat and Templates tables and seeds Templates from a SQL string
 * resource. onUpgrade runs one version-specific migration and then calls onCreate again, whose
 * CREATE TABLE IF NOT EXISTS statements add any table still missing. Each migration statement sits
 * in its own try block, so an existing column or an absent table is logged and the remaining
 * statements still run.
 */
package com.valledor.SecretBox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valledor.SecretBox.R;
import com.valledor.SecretBox.utils.Logcat;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * NOTE: Carefully update onUpgrade() when bumping database versions to make
     * sure user data is saved.
     */
    public static final int DB_VERSION = 6;

    public static final String DB_NAME = "YourSecretBoxDB";
    /**
     * Table names for the rest of the app; SystemMessage, usermaster and ImageMaster are not
     * created by onCreate and are dropped by upgradeVersion6.
     */
    public static final String TABLE_CONTACTS = "Contacts";
    public static final String TABLE_GROUP = "Groups";
    public static final String TABLE_TEMPLETS = "Templates";
    public static final String TABLE_LOGS = "Logcat";
    public static final String TABLE_SYSTEM_MESSAGE = "SystemMessage";
    public static final String TABLE_USER = "usermaster";
    public static final String TABLE_IMAGEMASTER = "ImageMaster";
    public static final String TABLE_THUMBNAIL = "Thumbnail";
    public static final String TAG = DBHelper.class.getSimpleName();
    /**
     * Kept so onCreate can read the default template insert from the app resources.
     */
    private Context mContext;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String query = "CREATE TABLE IF NOT EXISTS Thumbnail("
                + "id integer primary key autoincrement, filePath varchar,fileName varchar,thumbnail varchar);";
        db.execSQL(query);
        query = "CREATE TABLE IF NOT EXISTS Contacts("
                + "id integer primary key autoincrement, number VARCHAR,name varchar,image VARCHAR,block_type integer,group_id integer,is_private integer,template_id integer,phone_contact_id VARCHAR,is_google integer,Uploaded integer);";
        db.execSQL(query);

        query = "CREATE TABLE IF NOT EXISTS Groups("
                + "id integer primary key autoincrement, group_name varchar,block_type integer,template_id integer);";
        db.execSQL(query);

        query = "CREATE TABLE IF NOT EXISTS Logcat("
                + "id integer primary key autoincrement, contact_id integer,log_type integer,date_time VARCHAR,message VARCHAR,log_status integer, Uploaded integer);";
        db.execSQL(query);

        query = "CREATE TABLE IF NOT EXISTS Templates("
                + "id integer primary key autoincrement, message VARCHAR,is_Custom integer);";
        db.execSQL(query);

        // The statement text lives in a string resource; it runs after Templates exists, so the
        // CREATE above must come first.
        query = mContext.getResources().getString(R.string.default_templates_insert);
        db.execSQL(query);
        Logcat.e(TAG, "Database created successfully!");

    }

    /**
     * Adds the is_google column to Contacts; if the column is already there, SQLite rejects the
     * ALTER and the exception is only logged.
     */
    private void upgradeVersion5(SQLiteDatabase db)
    {
        try
        {
            db.execSQL("ALTER TABLE Contacts ADD COLUMN is_google integer;");
        }
        catch (Exception e) {
            Logcat.e(TAG, "column exist:" + e.toString());
        }
    }
    private void upgradeVersion6(SQLiteDatabase db)
    {
            try {
                // Repeats the version 5 column because onUpgrade runs only the step for the target
                // version, so a database several versions old reaches here without
                // upgradeVersion5.
                db.execSQL("ALTER TABLE Contacts ADD COLUMN is_google integer;");
            } catch (Exception e) {
                Logcat.e(TAG, "column exist:" + e.toString());
            }
            try {
            db.execSQL("ALTER TABLE Contacts ADD COLUMN Uploaded integer;");
            } catch (Exception e) {
                Logcat.e(TAG, "column exist:" + e.toString());
            }

            try {
                db.execSQL("ALTER TABLE Logcat ADD COLUMN Uploaded integer;");
            } catch (Exception e) {
                Logcat.e(TAG, "column exist:" + e.toString());
            }
            // DROP TABLE without IF EXISTS fails when the table was never created, and the catch
            // turns that into a log entry.
            try {
                db.execSQL("DROP TABLE SystemMessage;");
            } catch (Exception e) {
                Logcat.e(TAG, "DROP TABLE failure:" + e.toString());
            }

            try {
                db.execSQL("DROP TABLE usermaster;");
            } catch (Exception e) {
                Logcat.e(TAG, "DROP TABLE failure:" + e.toString());
            }
            try {
                db.execSQL("DROP TABLE ImageMaster;");
            } catch (Exception e) {
                Logcat.e(TAG, "DROP TABLE failure:" + e.toString());
            }
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Switches on the target version, not the old one: with DB_VERSION 6, an upgrade from 4 or
        // from 5 runs only upgradeVersion6.
        switch (newVersion) {
            case 5:
                upgradeVersion5(db);
                break;
            case 6:
                upgradeVersion6(db);
                break;
        }
        // Rerunning onCreate adds any table missing after the migration; its template insert from
        // the resource also runs again.
        onCreate(db);
        Logcat.e(TAG, "Database updated successfully!");
    }

}
