/*
 * Sends the private contacts through PrivateContacts.backupContacts for the user id given to
 * execute, then reads the server's JSON reply. The upload counts as done only when "Result" equals
 * "ok" in any letter case. Either outcome updates the same notification 1017.
 */
package com.valledor.SecretBox.backup;

import android.content.Context;
import android.os.AsyncTask;

import com.valledor.SecretBox.R;
import com.valledor.SecretBox.objects.PrivateContacts;
import com.valledor.SecretBox.utils.Logcat;

import org.json.JSONObject;

/**
 * Backs the private contacts up to the server under the user id it is executed with.
 */
public class UploadContacts extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = "UploadContacts";
    private Context mContext;

    public UploadContacts(Context context) {
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            String response = PrivateContacts.backupContacts(params[0]);
            // For example, {"Result":"OK"} gives true and {"Result":"error"} gives false. A null
            // or non-JSON reply, or one without "Result", throws and is caught as false.
            return new JSONObject(response).getString("Result").equalsIgnoreCase("ok");
        } catch (Exception e) {
            Logcat.e(TAG, "backupContacts error : " + e.toString());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean isUploaded) {
        BackupNotification.show(mContext, 1017, R.string.uploading_contacts,
                isUploaded ? R.string.upload_contacts_successfully : R.string.backup_failed);
    }
}
