/*
 * Represents one hidden call or SMS record kept in the app's local database, and provides static
 * routines that move such records between the phone's system call log and SMS store, the local
 * database and the backend. Hiding deletes matching system entries and saves each one locally as
 * not uploaded. Restoring to the phone reinserts local rows into the system providers, then
 * deletes them locally. backupLogs posts every local row as JSON, and restoreLogs saves downloaded
 * rows as uploaded, skipping any whose timestamp and contact pair already exists. mDateTime holds
 * epoch milliseconds as a string, and most of these routines depend on reading that raw form.
 */
package com.valledor.SecretBox.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;

import com.valledor.SecretBox.CloudBackupActivity;
import com.valledor.SecretBox.R;
import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.utils.HttpPostClient;
import com.valledor.SecretBox.utils.Logcat;
import com.valledor.SecretBox.utils.Utility;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLog {

    /**
     * Tag used for this class's log output; deleteSMS and restoreLogs log under their own literal
     * tags instead.
     */
    private static final String TAG = "PhoneLog";
    private int mLogId;
    private int mContactId;
    /**
     * Global.CALL or Global.SMS, as written by the hiding routines.
     */
    private int mLogType;
    /**
     * Raw epoch milliseconds stored as text. The restore paths parse it with Long.parseLong, so a
     * non-numeric value makes them throw NumberFormatException.
     */
    private String mDateTime;
    private String mMessage;
    /**
     * One of Global.INCOMMING, OUTGOING or MISSCALL.
     */
    private int mLogStatus;
    /**
     * Defaults to 0, which equals Global.NOT_UPLOADED.
     */
    private int isUploaded = 0;

    public PhoneLog() {
    }

    public PhoneLog(int mLogId, int mContactId, int mLogType, String mMessage, String mDateTime, int mLogStatus, int isUploaded) {
        this.mLogId = mLogId;
        this.mContactId = mContactId;
        this.mLogType = mLogType;
        this.mMessage = mMessage;
        this.mDateTime = mDateTime;
        this.mLogStatus = mLogStatus;
        this.isUploaded = isUploaded;
    }

    /**
     * Reads the same keys that backupLogs writes, so server entries round-trip into this type. A
     * missing or mistyped key is logged and rethrown, and restoreLogs catches it and skips that
     * entry. The object is marked UPLOADED because it came from the backend.
     */
    public PhoneLog(JSONObject json) throws JSONException {
        try {
            this.mLogId = json.getInt("mLogId");
            this.mContactId = json.getInt("mContactId");
            this.mLogType = json.getInt("mLogType");
            this.mMessage = json.getString("mMessage");
            this.mDateTime = json.getString("mDateTime");
            this.mLogStatus = json.getInt("mLogStatus");
            this.isUploaded = Global.UPLOADED;

        } catch (JSONException e) {
            Logcat.e(TAG, "error in json conversion" + e.toString());
            e.printStackTrace();
            throw e;
        }
    }

    public int getmLogId() {
        return mLogId;
    }

    public void setmLogId(int mLogId) {
        this.mLogId = mLogId;
    }

    public int getmContactId() {
        return mContactId;
    }

    public void setmContactId(int mContactId) {
        this.mContactId = mContactId;
    }

    public int getmLogType() {
        return mLogType;
    }

    public void setmLogType(int mLogType) {
        this.mLogType = mLogType;
    }

    /**
     * Returns a formatted date rather than the stored value. Code in this class that needs the raw
     * milliseconds, such as the restore, backup and duplicate checks, reads the mDateTime field
     * directly.
     */
    public String getmDateTime() {
        return Utility.getFormatedDate(mDateTime);
    }

    public void setmDateTime(String mDateTime) {
        this.mDateTime = mDateTime;
    }

    public String getmMessage() {
        return mMessage;
    }

    public void setmMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public int getmLogStatus() {
        return mLogStatus;
    }

    public void setmLogStatus(int mLogStatus) {
        this.mLogStatus = mLogStatus;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    /**
     * Looks up the name of the local contact with this log's contact id. If no row is found, or
     * the query throws (including when DatabaseFunctions.db has not been opened), the error is
     * logged and "" is returned.
     */
    public String getContactName() {
        Cursor cur = null;
        String contactName = "";
        try {
            cur = DatabaseFunctions.db.rawQuery("SELECT  name FROM Contacts where id = '" + mContactId + "' ", null);
            if (cur.moveToFirst()) {
                contactName = cur.getString(0); // 0 is the column index
            }

        } catch (Exception e) {
            Logcat.e(TAG, "Contact NAME SELECT error : " + e.toString());
        } finally {
            // The cursor is closed on every path, including after a failed query, so repeated
            // lookups do not leak cursors.
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return contactName;
    }

    /**
     * Works like getContactName, but reads the number column; it also yields "" when the contact
     * is missing or the query fails.
     */
    public String getContactNumber() {
        Cursor cur = null;
        String contactNumber = "";
        try {
            cur = DatabaseFunctions.db.rawQuery("SELECT  number FROM Contacts where id = '" + mContactId + "' ", null);
            if (cur.moveToFirst()) {
                contactNumber = cur.getString(0); // 0 is the column index
            }

        } catch (Exception e) {
            Logcat.e(TAG, "Contact NUMBER SELECT error : " + e.toString());
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return contactNumber;
    }

    /**
     * Moves every locally stored call log for the contact back into the system call log, one row
     * at a time. Each local row is deleted right after its insert, so a later run does not insert
     * it again. The contact's current number and user name are written, not any per-log values.
     */
    public static void restorePhoneLogsToPhone(Context context, PrivateContacts privateContact) {
        int logType;
        // Opens the database before reading, because the static DatabaseFunctions queries below
        // use it.
        DatabaseFunctions.openDB(context);
        ArrayList<PhoneLog> phoneLogs = DatabaseFunctions.getCallLog(privateContact.getId());
        if (phoneLogs != null && phoneLogs.size() > 0) {
            for (int i = 0; i < phoneLogs.size(); i++) {
                // Statuses other than the three checked below, such as Global.HUNG_UP, keep this
                // default type.
                logType = 3;
                if (phoneLogs.get(i).getmLogStatus() == Global.INCOMMING) {
                    logType = CallLog.Calls.INCOMING_TYPE;
                } else if (phoneLogs.get(i).getmLogStatus() == Global.OUTGOING) {
                    logType = CallLog.Calls.OUTGOING_TYPE;
                } else if (phoneLogs.get(i).getmLogStatus() == Global.MISSCALL) {
                    logType = CallLog.Calls.MISSED_TYPE;
                }
                ContentValues values = new ContentValues();
                values.put(CallLog.Calls.NUMBER, privateContact.getNumber());
                // Uses the raw millisecond string. A value that does not parse throws out of the
                // loop, leaving the remaining rows stored locally.
                values.put(CallLog.Calls.DATE, Long.parseLong(phoneLogs.get(i).mDateTime));
                // The call length is not stored locally, so restored entries always show a zero
                // duration.
                values.put(CallLog.Calls.DURATION, 0);
                values.put(CallLog.Calls.TYPE, logType);
                values.put(CallLog.Calls.NEW, 1);
                values.put(CallLog.Calls.CACHED_NAME, privateContact.getUserName());
                values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
                values.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");
                Logcat.d(TAG, "Inserting call log placeholder for " + privateContact.getNumber());
                context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
                // Deletion happens only after the insert call returns. If the insert throws, the
                // loop ends with that row still stored locally.
                DatabaseFunctions.deleteLog(phoneLogs.get(i).getmLogId());
            }
        }
    }

    /**
     * Hides call-log entries for one number in the background and returns at once. A worker thread
     * waits 4 seconds, then deletes each matching system entry and records it locally with
     * Global.CALL, using the entry's date as the key and NOT_UPLOADED as its state. A null or
     * empty number does nothing.
     */
    public static void deleteCallLog(final String phoneNumber, final Context context, final int contactId) {

        if (phoneNumber != null && phoneNumber.length() != 0) {
            DatabaseFunctions.openDB(context);

            try {

                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Give the system time to write the call entry before removing it
                            Thread.sleep(4000);

                            String strNumberOne[] = {phoneNumber};
                            // The SQL filter is an exact string match on the stored number.
                            // Entries stored in another format, such as with a country prefix,
                            // never reach the looser PhoneNumberUtils.compare check below.
                            Cursor cursor = context.getContentResolver().query(
                                    CallLog.Calls.CONTENT_URI, null,
                                    CallLog.Calls.NUMBER + " = ? ", strNumberOne, "");

                            if (cursor.moveToFirst()) {
                                do {
                                    int idOfRowToDelete = cursor.getInt(cursor
                                            .getColumnIndex(CallLog.Calls._ID));

                                    int callType = cursor.getInt(cursor
                                            .getColumnIndex(CallLog.Calls.TYPE));

                                    long dateTimeMilisecond = cursor.getLong(cursor
                                            .getColumnIndex(CallLog.Calls.DATE));

                                    String number = cursor.getString(cursor
                                            .getColumnIndex(CallLog.Calls.NUMBER));
                                    if (PhoneNumberUtils.compare(number, phoneNumber)) {
                                        // Types other than incoming, outgoing or missed are saved
                                        // as MISSCALL.
                                        int logStatus = Global.MISSCALL;
                                        if (callType == CallLog.Calls.INCOMING_TYPE) {
                                            logStatus = Global.INCOMMING;
                                        } else if (callType == CallLog.Calls.OUTGOING_TYPE) {
                                            logStatus = Global.OUTGOING;
                                        } else if (callType == CallLog.Calls.MISSED_TYPE) {
                                            logStatus = Global.MISSCALL;
                                        }

                                        context.getContentResolver().delete(
                                                CallLog.Calls.CONTENT_URI,
                                                CallLog.Calls._ID + "= ? ",
                                                new String[]{String.valueOf(idOfRowToDelete)});

                                        // No duplicate check is made here, unlike in
                                        // deleteAllCallLogs, so two calls to this method before
                                        // the system entry is gone can save the same call twice.
                                        DatabaseFunctions.saveLog(contactId, Global.CALL, "" + dateTimeMilisecond, "", logStatus, Global.NOT_UPLOADED);

                                        Logcat.v(TAG, "deleteCallLog success");
                                    }
                                } while (cursor.moveToNext());
                            }
                            cursor.close();

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();

            } catch (Exception ex) {
                Logcat.v(TAG, "deleteCallLog Exception, unable to remove # from call log: " + ex.toString());
            }
        }
    }

    /**
     * Same flow as deleteCallLog, but it scans the entire call log and matches numbers only with
     * PhoneNumberUtils.compare. Numbers stored in different formats are therefore also hidden.
     * Before saving, it skips any entry whose date and contact pair is already stored locally.
     */
    public static void deleteAllCallLogs(final String phoneNumber, final Context context, final int contactId) {

        if (phoneNumber != null && phoneNumber.length() != 0) {
            DatabaseFunctions.openDB(context);

            try {

                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Give the system time to write the call entry before removing it
                            Thread.sleep(4000);

                            Cursor cursor = context.getContentResolver().query(
                                    CallLog.Calls.CONTENT_URI, null,
                                    null, null, "");

                            if (cursor.moveToFirst()) {
                                do {
                                    int idOfRowToDelete = cursor.getInt(cursor
                                            .getColumnIndex(CallLog.Calls._ID));

                                    int callType = cursor.getInt(cursor
                                            .getColumnIndex(CallLog.Calls.TYPE));

                                    long dateTimeMilisecond = cursor.getLong(cursor
                                            .getColumnIndex(CallLog.Calls.DATE));

                                    String number = cursor.getString(cursor
                                            .getColumnIndex(CallLog.Calls.NUMBER));
                                    if (PhoneNumberUtils.compare(number, phoneNumber)) {
                                        int logStatus = Global.MISSCALL;
                                        if (callType == CallLog.Calls.INCOMING_TYPE) {
                                            logStatus = Global.INCOMMING;
                                        } else if (callType == CallLog.Calls.OUTGOING_TYPE) {
                                            logStatus = Global.OUTGOING;
                                        } else if (callType == CallLog.Calls.MISSED_TYPE) {
                                            logStatus = Global.MISSCALL;
                                        }

                                        context.getContentResolver().delete(
                                                CallLog.Calls.CONTENT_URI,
                                                CallLog.Calls._ID + "= ? ",
                                                new String[]{String.valueOf(idOfRowToDelete)});

                                        // The date and contact id act as the duplicate key, so a
                                        // call that has already been hidden is deleted from the
                                        // system log without being saved a second time.
                                        if (!DatabaseFunctions.isLogAlreadySaved("" + dateTimeMilisecond, contactId)) {
                                            DatabaseFunctions.saveLog(contactId, Global.CALL, "" + dateTimeMilisecond, "", logStatus, Global.NOT_UPLOADED);
                                        }

                                        Logcat.v(TAG, "deleteCallLog success");
                                    }
                                } while (cursor.moveToNext());
                            }
                            cursor.close();

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();

            } catch (Exception ex) {
                Logcat.v(TAG, "deleteCallLog Exception, unable to remove # from call log: " + ex.toString());
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread. It scans every SMS in the system store, deletes
     * those whose address matches the number, and saves each one locally as a Global.SMS log with
     * its body and date. A message that is already stored by date and contact is deleted but not
     * saved again.
     */
    public static void deleteSMS(Context context, String message, String number, int contact_id) {
        Cursor c = null;
        try {

            Uri uriSms = Uri.parse("content://sms/");

            // An empty selection returns all messages, so the number filtering is done row by row
            // with PhoneNumberUtils.compare.
            c = context.getContentResolver().query(uriSms,
                    new String[]{"_id", "thread_id", "address",
                            "person", "date", "body", "type"}, "",
                    null, null);
            long _id;
            String _date;
            int msgType;
            if (c != null && c.moveToFirst()) {
                do {

                    _id = c.getLong(0);
                    long _threadId = c.getLong(1);
                    String _address = c.getString(2);
                    _date = c.getString(4);
                    String _body = c.getString(5);
                    // In the SMS provider, type "1" is the inbox. Any other type is recorded as
                    // OUTGOING.
                    String textType = c.getString(6);
                    if (textType.contains("1"))
                        msgType = Global.INCOMMING;
                    else
                        msgType = Global.OUTGOING;

                    if (PhoneNumberUtils.compare(number, _address)) {
                        Logcat.e("log>>>",
                                "0>" + c.getString(0) + " <1>" + c.getString(1)
                                        + " <2>" + c.getString(2) + " <3>"
                                        + c.getString(3) + " <4>" + c.getString(4)
                                        + " <5>" + c.getString(5));

                        Logcat.e("log>>>", "date: " + c.getString(4));

                        // Deletes by the message's own URI. The extra date condition limits the
                        // delete to the row that was just read.
                        context.getContentResolver().delete(
                                Uri.parse("content://sms/" + _id), "date=?",
                                new String[]{c.getString(4)});

                        Logcat.e("log>>>", "Delete success.........");

                        if (!DatabaseFunctions.isLogAlreadySaved(_date, contact_id)) {
                            DatabaseFunctions.saveLog(contact_id, Global.SMS, _date, _body, msgType, Global.NOT_UPLOADED);
                        }
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Logcat.e("log>>>", e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Reinserts the contact's locally stored SMS logs into the system SMS store and deletes each
     * local row after its insert. The inserted messages are marked read and use the contact's
     * current number and user name.
     */
    public static void restoreSMSToPhone(Context context, PrivateContacts privateContact) {
        int logType;
        DatabaseFunctions.openDB(context);
        ArrayList<PhoneLog> phoneLogs = DatabaseFunctions.getSmsLog(privateContact.getId());
        if (phoneLogs != null && phoneLogs.size() > 0) {
            for (int i = 0; i < phoneLogs.size(); i++) {
                // In the SMS provider, type 1 is inbox and type 2 is sent. Stored OUTGOING logs
                // map to sent, and every other status maps to inbox.
                logType = 1;
                if (phoneLogs.get(i).getmLogStatus() == Global.OUTGOING) {
                    logType = 2;
                }
                ContentValues values = new ContentValues();
                values.put("address", privateContact.getNumber());
                values.put("date", Long.parseLong(phoneLogs.get(i).mDateTime));
                values.put("type", logType);
                values.put("read", 1);
                values.put("person", privateContact.getUserName());
                values.put("body", phoneLogs.get(i).getmMessage());
                Logcat.d(TAG, "Inserting sms log placeholder for " + privateContact.getNumber());
                context.getContentResolver().insert(Uri.parse("content://sms"), values);
                DatabaseFunctions.deleteLog(phoneLogs.get(i).getmLogId());
            }
        }
    }

    /**
     * Posts every locally stored log, of both calls and SMS, in a single JSON request: a PhoneLogs
     * array plus the numeric UserID. It returns true only if the response's Result field equals
     * "ok" in any case. With no local logs it returns false without sending, and the local rows
     * are left unchanged either way.
     */
    public static boolean backupLogs(String userID) {

        ArrayList<PhoneLog> listLogs = DatabaseFunctions.getAllLogs();
        int arrayListSize = listLogs.size();
        boolean isUploaded = false;
        if (arrayListSize == 0) {
            return false;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArrayLogs = new JSONArray();

            JSONObject logJson;
            for (int i = 0; i < arrayListSize; i++) {
                logJson = new JSONObject();
                logJson.put("mLogId", listLogs.get(i).getmLogId());
                logJson.put("mContactId", listLogs.get(i).getmContactId());
                logJson.put("mLogType", listLogs.get(i).getmLogType());

                // The message is URL-encoded as UTF-8. If encoding throws, for example on a null
                // message, the mMessage key is left out of that entry and the rest is still sent.
                try {
                    logJson.put("mMessage", URLEncoder.encode(listLogs.get(i).getmMessage(), "UTF-8"));
                } catch (Exception e) {
                    Logcat.e(TAG, "encode message Exception");
                }

                // Sends the raw milliseconds, not the formatted getter output, so restoreLogs can
                // use them directly as the duplicate key.
                logJson.put("mDateTime", listLogs.get(i).mDateTime);
                logJson.put("mLogStatus", listLogs.get(i).getmLogStatus());

                jsonArrayLogs.put(logJson);
            }
            jsonObject.put("PhoneLogs", jsonArrayLogs);
            // A userID that is not numeric throws NumberFormatException. This is not a
            // JSONException, so the catch below does not handle it.
            jsonObject.put("UserID", Integer.parseInt(userID));
            Logcat.e(TAG, "PhoneLogJson: " + jsonObject.toString());
            JSONObject resultJson = HttpPostClient.sendHttpPost(Global.ACCEPT_PHONE_LOGS_API, jsonObject);
            if (resultJson != null) {
                // A response without a Result field throws JSONException and leaves the return
                // value false.
                isUploaded = resultJson.getString("Result").equalsIgnoreCase("ok");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isUploaded;
    }

    /**
     * Saves each downloaded entry locally as UPLOADED unless its date and contact pair already
     * exists, and skips malformed entries. It then updates notification 1018 through
     * CloudBackupActivity's shared builder. The notification reports success if at least one new
     * row was saved, and "already downloaded" otherwise, which includes an empty array. Returns
     * whether any row was new.
     */
    public static boolean restoreLogs(JSONArray jArray, Context mContext) {
        PhoneLog phoneLog;
        JSONObject logJson;
        boolean isLogSavedInLocalDB = false;
        for (int i = 0; i < jArray.length(); i++) {
            try {
                logJson = jArray.getJSONObject(i);
                phoneLog = new PhoneLog(logJson);
                if (!DatabaseFunctions.isLogAlreadySaved(phoneLog.mDateTime, phoneLog.getmContactId())) {
                    // Passes the raw mDateTime field rather than the getter, so the stored value
                    // stays in the same millisecond form as the duplicate key.
                    DatabaseFunctions.saveLog(phoneLog.getmContactId(), phoneLog.getmLogType(), phoneLog.mDateTime,
                            phoneLog.getmMessage(), phoneLog.getmLogStatus(), Global.UPLOADED);
                    isLogSavedInLocalDB = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (isLogSavedInLocalDB) {
            try {
                CloudBackupActivity.mBuilder.setContentTitle(mContext.getString(R.string.downloading_logs));
                CloudBackupActivity.mBuilder.setContentText(mContext.getString(R.string.download_logs_successfully));
                // Failures while updating the notification, such as the shared builder or manager
                // not being set, are logged and do not change the return value.
                CloudBackupActivity.mNotifyManager.notify(1018, CloudBackupActivity.mBuilder.build());
            } catch (Exception e) {
                Logcat.e("DownloadLogs: onPostExecute ", e.getMessage());
            }
        } else {
            try {
                CloudBackupActivity.mBuilder.setContentTitle(mContext.getString(R.string.downloading_logs));
                CloudBackupActivity.mBuilder.setContentText(mContext.getString(R.string.logs_already_downloaded));
                CloudBackupActivity.mNotifyManager.notify(1018, CloudBackupActivity.mBuilder.build());
            } catch (Exception e) {
                Logcat.e("DownloadLogs: onPostExecute ", e.getMessage());
            }
        }
        return isLogSavedInLocalDB;
    }

}
