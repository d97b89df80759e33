/*
 * Wraps the app's SQLite tables for contacts, groups, reply templates and call/SMS logs in static
 * methods. All of them share the one static connection that openDB assigns. Reads go through
 * private builders that turn each cursor row into a PrivateContacts, Group, Template or PhoneLog
 * object. Writes report whether at least one row was inserted, updated or deleted. Failures are
 * caught and logged, and the caller gets false, "" or an empty list, or null for a contact looked
 * up by id, number or phone id. Changing or deleting a group also rewrites the Contacts rows that
 * point at it.
 */
package com.valledor.SecretBox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valledor.SecretBox.objects.Group;
import com.valledor.SecretBox.objects.PhoneLog;
import com.valledor.SecretBox.objects.PrivateContacts;
import com.valledor.SecretBox.objects.Template;
import com.valledor.SecretBox.utils.Logcat;

import java.util.ArrayList;

/**
 * Static access to the tables DBHelper creates. openDB must run once before any other call; the
 * database then stays open for the whole process, as AsyncTasks and PhoneLog's threads use it.
 * Lookups answer null (one row) or an empty list when nothing matches, and no method throws.
 */
public class DatabaseFunctions {

    public static final String TAG = DatabaseFunctions.class.getSimpleName();
    /**
     * Public and static, so every caller uses the same connection. It is null until openDB has
     * run.
     */
    public static SQLiteDatabase db;

    /**
     * Opens the app's database once; later calls keep it, unless it was closed.
     */
    public static synchronized void openDB(Context context) {
        // A new connection is made only when none exists or the old one was closed. An open
        // connection is kept even when a different Context is passed.
        if (db == null || !db.isOpen()) {
            // The application context is given to the helper so it does not keep the calling
            // Activity alive.
            db = new DBHelper(context.getApplicationContext()).getWritableDatabase();
        }
    }

    // Contacts

    private static ArrayList<PrivateContacts> queryContacts(String where, String[] args) {
        ArrayList<PrivateContacts> list = new ArrayList<PrivateContacts>();
        Cursor cur = null;
        try {
            // The column order in this select list fixes the cursor indexes read below. A new
            // column has to be added here and read at its own index. where is either empty,
            // meaning all rows, or begins with a space.
            cur = db.rawQuery("SELECT id, number, name, image, block_type, group_id, is_private, template_id, "
                    + "phone_contact_id, is_google, Uploaded FROM Contacts" + where, args);
            while (cur.moveToNext()) {
                PrivateContacts contact = new PrivateContacts();
                contact.setId(cur.getInt(0));
                // NULL text columns become fixed defaults: number and name become "", image
                // becomes the string "null", and phone contact id becomes "0". Callers can then
                // compare strings without null checks.
                contact.setNumber(notNull(cur.getString(1), ""));
                contact.setUserName(notNull(cur.getString(2), ""));
                contact.setImage(notNull(cur.getString(3), "null"));
                contact.setBlockTypeId(cur.getInt(4));
                contact.setGroupId(cur.getInt(5));
                // Only the value 1 reads as private. 0, and any other value, reads as false.
                contact.setIsPrivate(cur.getInt(6) == 1);
                contact.setTempletId(cur.getInt(7));
                contact.setPhoneContactId(notNull(cur.getString(8), "0"));
                contact.setIsGoogle(cur.getInt(9));
                contact.setIsUploaded(cur.getInt(10));
                list.add(contact);
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Contacts SELECT error : " + e.toString());
        } finally {
            if (cur != null) {
                // Closing in finally releases the cursor even after an error. Rows read before the
                // error stay in the returned list.
                cur.close();
            }
        }
        return list;
    }

    private static String notNull(String value, String empty) {
        return value == null ? empty : value;
    }

    private static PrivateContacts firstContact(String where, String[] args) {
        ArrayList<PrivateContacts> list = queryContacts(where, args);
        // Only the first row is kept. Without an ORDER BY in where, which duplicate comes first is
        // up to SQLite.
        return list.size() > 0 ? list.get(0) : null;
    }

    public static ArrayList<PrivateContacts> getContacts() {
        return queryContacts("", null);
    }

    public static ArrayList<PrivateContacts> getContactsByGroupId(int groupId) {
        return queryContacts(" WHERE group_id = ?", new String[]{String.valueOf(groupId)});
    }

    public static PrivateContacts getContactsById(int id) {
        return firstContact(" WHERE id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * @return the newest contact with this number, or null
     */
    public static PrivateContacts getContactByNumber(String number) {
        // When several contacts share a number, ORDER BY id DESC picks the highest id.
        return firstContact(" WHERE number = ? ORDER BY id DESC LIMIT 1", new String[]{number});
    }

    public static PrivateContacts getContactByPhoneId(String phoneContactId) {
        return firstContact(" WHERE phone_contact_id = ?", new String[]{phoneContactId});
    }

    /**
     * @return whether this phone contact is saved; contacts entered by hand (phone id "0") are told
     * apart by their number
     */
    public static boolean isContactAlreadySaved(String phoneContactId, String number) {
        // For a phone contact such as id "42", the number is ignored because "42" != '0' is
        // already true. A hand-entered contact, id "0", also needs the same number. String.valueOf
        // turns a null argument into "null", so the query runs and finds no match.
        return exists("SELECT 1 FROM Contacts WHERE phone_contact_id = ? AND (phone_contact_id != '0' OR number = ?)",
                String.valueOf(phoneContactId), String.valueOf(number));
    }

    /**
     * Inserts the contact. A restored contact keeps its Id (its restored logs point at it) unless a
     * local contact already has that Id.
     */
    public static boolean saveContact(PrivateContacts contact) {
        try {
            ContentValues values = new ContentValues();
            values.put("number", contact.getNumber());
            values.put("name", contact.getUserName());
            values.put("image", contact.getImage());
            values.put("block_type", contact.getBlockTypeId());
            values.put("group_id", contact.getGroupId());
            values.put("is_private", contact.getIsPrivate() ? 1 : 0);
            values.put("template_id", contact.getTempletId());
            values.put("phone_contact_id", contact.getPhoneContactId());
            values.put("is_google", contact.getIsGoogle());
            values.put("Uploaded", contact.getIsUploaded());
            // Example: a restored contact with Id 7 and no local row 7 is inserted as id 7. If row
            // 7 already exists, the id is left out and SQLite assigns a new one. An Id of 0 or
            // less always gets a new one.
            if (contact.getId() > 0 && getContactsById(contact.getId()) == null) {
                values.put("id", contact.getId());
            }
            // insert returns -1 when the row cannot be written, which becomes false.
            return db.insert(DBHelper.TABLE_CONTACTS, null, values) != -1;
        } catch (Exception e) {
            Logcat.e(TAG, "Contact INSERT error : " + e.toString());
            return false;
        }
    }

    /**
     * Saves an edit; the last argument is the Uploaded flag, false once the contact has changed
     * since its backup.
     */
    public static boolean updateContact(int id, String name, int groupId, int blockType, int templateId,
                                        boolean isUploaded) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("group_id", groupId);
        values.put("block_type", blockType);
        values.put("template_id", templateId);
        values.put("Uploaded", isUploaded ? 1 : 0);
        // true only when at least one row changed, so an unknown id gives false.
        return update(DBHelper.TABLE_CONTACTS, values, "id = ?", id);
    }

    public static boolean deleteContact(int id) {
        return delete(DBHelper.TABLE_CONTACTS, "id = ?", id);
    }

    public static boolean removeContactFromGroup(int contactId) {
        ContentValues values = new ContentValues();
        values.put("group_id", 0);
        return update(DBHelper.TABLE_CONTACTS, values, "id = ?", contactId);
    }

    // Groups

    public static ArrayList<Group> getGroups() {
        ArrayList<Group> list = new ArrayList<Group>();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT id, group_name, block_type, template_id FROM Groups", null);
            while (cur.moveToNext()) {
                list.add(new Group(cur.getInt(0), cur.getString(1), cur.getInt(2), cur.getInt(3)));
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Groups SELECT error : " + e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }

    public static boolean saveGroup(String name, int templateId, int blockType) {
        try {
            ContentValues values = new ContentValues();
            values.put("group_name", name);
            values.put("block_type", blockType);
            values.put("template_id", templateId);
            return db.insert(DBHelper.TABLE_GROUP, null, values) != -1;
        } catch (Exception e) {
            Logcat.e(TAG, "Group INSERT error : " + e.toString());
            return false;
        }
    }

    /**
     * Members follow the group's action, so they get its block type and template too.
     */
    public static boolean updateGroup(int groupId, String name, int blockType, int templateId) {
        ContentValues values = new ContentValues();
        values.put("block_type", blockType);
        values.put("template_id", templateId);
        // Members get only the block type and template. The name is added to values afterwards, so
        // it is written only to the Groups row. The result of the member update is ignored: the
        // return value reflects the group row alone.
        update(DBHelper.TABLE_CONTACTS, values, "group_id = ?", groupId);
        values.put("group_name", name);
        return update(DBHelper.TABLE_GROUP, values, "id = ?", groupId);
    }

    /**
     * The members stay as contacts without a group.
     */
    public static boolean deleteGroup(int groupId) {
        ContentValues values = new ContentValues();
        values.put("group_id", 0);
        // Members are detached by setting group_id to 0 before the group row is removed. The
        // result is the group delete alone, so a group with no members still returns true.
        update(DBHelper.TABLE_CONTACTS, values, "group_id = ?", groupId);
        return delete(DBHelper.TABLE_GROUP, "id = ?", groupId);
    }

    // Templates

    public static ArrayList<Template> getTemplates() {
        ArrayList<Template> list = new ArrayList<Template>();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT id, message, is_Custom FROM Templates", null);
            while (cur.moveToNext()) {
                // is_Custom reads as true only when it is 1.
                list.add(new Template(cur.getInt(0), cur.getString(1), cur.getInt(2) == 1));
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Templates SELECT error : " + e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }

    /**
     * @return the template's text, or "" when there is no such template
     */
    public static String getTemplateMessage(int templateId) {
        String message = "";
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT message FROM Templates WHERE id = ?", new String[]{String.valueOf(templateId)});
            // No matching row, or a NULL message, leaves the default "".
            if (cur.moveToFirst() && cur.getString(0) != null) {
                message = cur.getString(0);
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Template SELECT error : " + e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return message;
    }

    public static boolean saveTemplate(String message, boolean isCustom) {
        try {
            ContentValues values = new ContentValues();
            values.put("message", message);
            values.put("is_Custom", isCustom ? 1 : 0);
            return db.insert(DBHelper.TABLE_TEMPLETS, null, values) != -1;
        } catch (Exception e) {
            Logcat.e(TAG, "Template INSERT error : " + e.toString());
            return false;
        }
    }

    public static boolean updateTemplate(int id, String message) {
        ContentValues values = new ContentValues();
        values.put("message", message);
        return update(DBHelper.TABLE_TEMPLETS, values, "id = ?", id);
    }

    public static boolean deleteTemplate(int id) {
        return delete(DBHelper.TABLE_TEMPLETS, "id = ?", id);
    }

    /**
     * @return whether a contact or a group replies with this template
     */
    public static boolean isTemplateAssign(int templateId) {
        String id = String.valueOf(templateId);
        // Contacts are checked first. The groups query runs only when no contact uses the
        // template.
        return exists("SELECT 1 FROM Contacts WHERE template_id = ?", id)
                || exists("SELECT 1 FROM Groups WHERE template_id = ?", id);
    }

    // Logs (log_type 0 call, 1 SMS; date_time holds epoch milliseconds)

    private static ArrayList<PhoneLog> queryLogs(String where, String[] args) {
        ArrayList<PhoneLog> list = new ArrayList<PhoneLog>();
        Cursor cur = null;
        try {
            // Each row becomes a PhoneLog in constructor order: id, contact, type, message,
            // date_time as text, status, Uploaded. A NULL message becomes "".
            cur = db.rawQuery("SELECT id, contact_id, log_type, message, date_time, log_status, Uploaded FROM Logcat"
                    + where, args);
            while (cur.moveToNext()) {
                list.add(new PhoneLog(cur.getInt(0), cur.getInt(1), cur.getInt(2), notNull(cur.getString(3), ""),
                        cur.getString(4), cur.getInt(5), cur.getInt(6)));
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Logs SELECT error : " + e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }

    public static ArrayList<PhoneLog> getAllLogs() {
        return queryLogs("", null);
    }

    public static ArrayList<PhoneLog> getAllLogByType(int logType) {
        return queryLogs(" WHERE log_type = ?", new String[]{String.valueOf(logType)});
    }

    public static ArrayList<PhoneLog> getCallLog(int contactId) {
        return queryLogs(" WHERE contact_id = ? AND log_type = 0", new String[]{String.valueOf(contactId)});
    }

    public static ArrayList<PhoneLog> getSmsLog(int contactId) {
        return queryLogs(" WHERE contact_id = ? AND log_type = 1", new String[]{String.valueOf(contactId)});
    }

    /**
     * @return the newest log of this type for the contact, or null
     */
    public static PhoneLog getLastMessageForContact(int contactId, int logType) {
        // date_time is read as text, so the CAST is needed to sort by number. As text, "999" sorts
        // after "1000"; as numbers, 1000 is the newer time.
        ArrayList<PhoneLog> list = queryLogs(" WHERE contact_id = ? AND log_type = ? "
                        + "ORDER BY CAST(date_time AS INTEGER) DESC LIMIT 1",
                new String[]{String.valueOf(contactId), String.valueOf(logType)});
        return list.size() > 0 ? list.get(0) : null;
    }

    public static boolean saveLog(int contactId, int logType, String dateTime, String message, int logStatus,
                                  int uploaded) {
        try {
            ContentValues values = new ContentValues();
            values.put("contact_id", contactId);
            values.put("log_type", logType);
            values.put("date_time", dateTime);
            values.put("message", message);
            values.put("log_status", logStatus);
            values.put("Uploaded", uploaded);
            return db.insert(DBHelper.TABLE_LOGS, null, values) != -1;
        } catch (Exception e) {
            Logcat.e(TAG, "Log INSERT error : " + e.toString());
            return false;
        }
    }

    public static boolean isLogAlreadySaved(String dateTime, int contactId) {
        // A match requires the exact date_time text and contact id. Two logs at the same
        // millisecond for one contact count as the same log.
        return exists("SELECT 1 FROM Logcat WHERE date_time = ? AND contact_id = ?", dateTime,
                String.valueOf(contactId));
    }

    public static boolean deleteLog(int logId) {
        return delete(DBHelper.TABLE_LOGS, "id = ?", logId);
    }

    public static boolean deleteLogByContactId(int contactId) {
        return delete(DBHelper.TABLE_LOGS, "contact_id = ?", contactId);
    }

    // Helpers

    private static boolean exists(String query, String... args) {
        Cursor cur = null;
        try {
            cur = db.rawQuery(query, args);
            // moveToFirst is true exactly when the query returns a row. A query error also reads
            // as not found.
            return cur.moveToFirst();
        } catch (Exception e) {
            Logcat.e(TAG, "SELECT error : " + e.toString());
            return false;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    private static boolean update(String table, ContentValues values, String where, int id) {
        try {
            // The id is bound as the only argument, so where must contain exactly one placeholder.
            return db.update(table, values, where, new String[]{String.valueOf(id)}) > 0;
        } catch (Exception e) {
            Logcat.e(TAG, table + " UPDATE error : " + e.toString());
            return false;
        }
    }

    private static boolean delete(String table, String where, int id) {
        try {
            // delete returns the number of rows removed. A missing id gives false, and so does
            // deleteLogByContactId for a contact with no logs.
            return db.delete(table, where, new String[]{String.valueOf(id)}) > 0;
        } catch (Exception e) {
            Logcat.e(TAG, table + " DELETE error : " + e.toString());
            return false;
        }
    }
}
