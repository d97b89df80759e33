package com.valledor.SecretBox.backup;

import android.content.Context;
import android.os.AsyncTask;

import com.valledor.SecretBox.R;
import com.valledor.SecretBox.objects.PhoneLog;

/**
 * Backs the hidden call and SMS logs up to the server under the user id it is executed with.
 */
public class UploadCallLogs extends AsyncTask<String, Void, Boolean> {

    private Context mContext;

    public UploadCallLogs(Context context) {
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return PhoneLog.backupLogs(params[0]);
    }

    @Override
    protected void onPostExecute(Boolean isUploaded) {
        BackupNotification.show(mContext, 1018, R.string.uploading_logs,
                isUploaded ? R.string.upload_logs_successfully : R.string.backup_failed);
    }
}
