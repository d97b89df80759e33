package com.valledor.SecretBox.backup;

import android.content.Context;

import com.valledor.SecretBox.CloudBackupActivity;
import com.valledor.SecretBox.utils.Logcat;

/**
 * Tells a backup or restore result in the cloud screen's notification, once the screen has made it.
 */
class BackupNotification {

    static void show(Context context, int notificationId, int title, int text) {
        try {
            if (CloudBackupActivity.mBuilder != null) {
                CloudBackupActivity.mBuilder.setProgress(0, 0, false);
                CloudBackupActivity.mBuilder.setContentTitle(context.getString(title));
                CloudBackupActivity.mBuilder.setContentText(context.getString(text));
                CloudBackupActivity.mNotifyManager.notify(notificationId, CloudBackupActivity.mBuilder.build());
            }
        } catch (Exception e) {
            Logcat.e("BackupNotification", e.toString());
        }
    }
}
