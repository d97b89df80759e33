/*
 * Off the main thread, performs one request to the phone-logs API with the user id appended. It
 * then passes the reply's "PhoneLogs" array to PhoneLog.restoreLogs. Any failure along the way
 * becomes false, whether it is the request, a missing key or an exception from the restore. Only a
 * false result makes onPostExecute post the restore-failed notification.
 */
package com.valledor.SecretBox.backup;

import android.content.Context;
import android.os.AsyncTask;

import com.ma.paymentsdk.utilities.MobileArts_JSONParser;
import com.valledor.SecretBox.R;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.PhoneLog;
import com.valledor.SecretBox.utils.Logcat;

import org.json.JSONObject;

/**
 * Restores the call and SMS logs the server keeps for the user id it is executed with
 * ("PhoneLogs" of the reply); PhoneLog.restoreLogs tells the result.
 */
public class DownloadCallLogs extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = "DownloadCallLogs";
    private Context mContext;

    public DownloadCallLogs(Context context) {
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // params[0] is appended to the URL unchanged. Calling execute with no argument makes
            // this index throw, and the task then reports failure.
            JSONObject json = new MobileArts_JSONParser().getJSONFromUrl(Global.GET_PHONE_LOGS_API + params[0]);
            PhoneLog.restoreLogs(json.getJSONArray("PhoneLogs"), mContext);
            return true;
        } catch (Exception e) {
            Logcat.e(TAG, "restoreLogs error : " + e.toString());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean isRestored) {
        if (!isRestored) {
            // The notification id 1018 is also the one UploadCallLogs uses, so this message
            // replaces any earlier log backup or restore message.
            BackupNotification.show(mContext, 1018, R.string.downloading_logs, R.string.restore_failed);
        }
    }
}
