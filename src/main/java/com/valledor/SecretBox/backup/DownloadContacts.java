/*
 * Off the main thread, performs one request to the contacts API with the user id appended. It then
 * passes the reply's "Contacts" array to PrivateContacts.restoreContacts. A failed request, a
 * reply without "Contacts", or an exception thrown by the restore all become false. Only a false
 * result makes onPostExecute show the restore-failed notification.
 */
package com.valledor.SecretBox.backup;

import android.content.Context;
import android.os.AsyncTask;

import com.ma.paymentsdk.utilities.MobileArts_JSONParser;
import com.valledor.SecretBox.R;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.PrivateContacts;
import com.valledor.SecretBox.utils.Logcat;

import org.json.JSONObject;

/**
 * Restores the contacts the server keeps for the user id it is executed with ("Contacts" of the
 * reply); PrivateContacts.restoreContacts tells the result.
 */
public class DownloadContacts extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = "DownloadContacts";
    private Context mContext;

    public DownloadContacts(Context context) {
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // params[0] is appended to the URL unchanged. Calling execute with no argument makes
            // this index throw, and the task then reports failure.
            JSONObject json = new MobileArts_JSONParser().getJSONFromUrl(Global.GET_CONTACTS_API + params[0]);
            PrivateContacts.restoreContacts(json.getJSONArray("Contacts"), mContext);
            return true;
        } catch (Exception e) {
            Logcat.e(TAG, "restoreContacts error : " + e.toString());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean isRestored) {
        if (!isRestored) {
            // The notification id 1017 is also the one UploadContacts uses, so this message
            // replaces any earlier contact backup message.
            BackupNotification.show(mContext, 1017, R.string.downloading_contacts, R.string.restore_failed);
        }
    }
}
