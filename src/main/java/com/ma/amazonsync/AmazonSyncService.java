package com.ma.amazonsync;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ma.amazonsync.listners.AmazonSyncListner;

import java.util.ArrayList;

/**
 * Runs AmazonSync jobs for the screens. Each start names a local folder ("local_folder_path"), a
 * cloud folder ("remote_folder_path") and a job ("AmazonSyncType": 2 upload, 3 download, 4 delete
 * from the cloud what is gone locally, 11 size of what a delete would remove). A delete with a
 * "folder_list" runs once per listed sub folder of both paths, with the notification texts of the
 * same position in the three text lists. AmazonSync's tasks do the work off the main thread; every
 * callback is sent as the local broadcast ACTION_SYNC ("ActionProgress", "ActionFiles",
 * "ActionError", or "ActionComplete" with "size_to_process", "remote_folder_path" and
 * "AmazonSyncType"), and a job with a "notification_id" shows its progress in a notification.
 */
public class AmazonSyncService extends Service {

	public static final String ACTION_SYNC = "com.ma.amazonsync.AmazonSyncService";
	public static final int SYNC_UPLOAD = 2, SYNC_DOWNLOAD = 3, SYNC_DELETE = 4, SIZE_TO_DELETE = 11;
	private static final String TAG = "AmazonSyncService";

	public static String Clound_Sync_Title_Msg = "Cloud sync";
	public static String Progressing_Msg = "Processing";
	public static String AccessKey = "YOUR_AWS_ACCESS_KEY";
	public static String SecretKey = "YOUR_AWS_SECRET_KEY";
	public static String BucketName = "secretbox1";

	/**
	 * Types of the jobs started and not yet complete, in start order.
	 */
	private static ArrayList<Integer> sRunningTypes = new ArrayList<Integer>();

	/**
	 * @return the newest running upload (2), download (3) or delete (4), or 0 when none runs
	 */
	public static synchronized int getRunningSync() {
		for (int i = sRunningTypes.size() - 1; i >= 0; i--) {
			if (sRunningTypes.get(i) != SIZE_TO_DELETE)
				return sRunningTypes.get(i);
		}
		return 0;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null)
			return START_NOT_STICKY;
		String remote = intent.getStringExtra("remote_folder_path");
		String local = intent.getStringExtra("local_folder_path");
		int type = intent.getIntExtra("AmazonSyncType", 0);
		int notificationId = intent.getIntExtra("notification_id", 0);
		ArrayList<String> folders = intent.getStringArrayListExtra("folder_list");
		if (folders == null) {
			startJob(type, remote, local, notificationId, intent.getStringExtra("notification_title"), Progressing_Msg, null);
		} else {
			ArrayList<String> titles = intent.getStringArrayListExtra("notificaiton_title_list");
			ArrayList<String> progress = intent.getStringArrayListExtra("notification_progress_list");
			ArrayList<String> complete = intent.getStringArrayListExtra("notification_complete_list");
			String base = local.endsWith("/") ? local : local + "/";
			for (int i = 0; i < folders.size(); i++) {
				startJob(type, remote + "/" + folders.get(i), base + folders.get(i), notificationId + i, titles.get(i),
						progress.get(i), complete.get(i));
			}
		}
		return START_NOT_STICKY;
	}

	private void startJob(final int type, final String remote, String local, final int notificationId, String title,
			final String progressMsg, final String completeMsg) {
		synchronized (AmazonSyncService.class) {
			sRunningTypes.add(type);
		}
		final AmazonSync amazonSync = new AmazonSync(AccessKey, SecretKey, BucketName, local, remote);
		final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setContentTitle(title != null ? title : Clound_Sync_Title_Msg).setContentText(progressMsg)
				.setSmallIcon(android.R.drawable.stat_sys_upload).setProgress(100, 0, false);
		if (notificationId != 0)
			manager.notify(notificationId, builder.build());

		AmazonSyncListner listener = new AmazonSyncListner() {

			@Override
			public void onSyncError(String msg) {
				Log.e(TAG, "Sync error : " + msg);
				send(new Intent(ACTION_SYNC).putExtra("ActionError", msg));
				// Errors raised before the task started end the job; later ones are followed by
				// onSyncComplete.
				if (!amazonSync.isSyncRunning())
					endJob(type, notificationId, manager, builder, completeMsg);
			}

			@Override
			public void onSyncComplete(long currentSize, long totalSize) {
				// AmazonSync reports the size to delete as the second argument and the size to
				// download as the first.
				long sizeToProcess = type == SIZE_TO_DELETE ? totalSize : currentSize;
				send(new Intent(ACTION_SYNC).putExtra("ActionComplete", true).putExtra("size_to_process", sizeToProcess)
						.putExtra("remote_folder_path", remote).putExtra("AmazonSyncType", type));
				endJob(type, notificationId, manager, builder, completeMsg);
			}

			@Override
			public void onSyncProgress(int percent) {
				send(new Intent(ACTION_SYNC).putExtra("ActionProgress", percent));
				if (notificationId != 0) {
					builder.setProgress(100, percent, false);
					manager.notify(notificationId, builder.build());
				}
			}

			@Override
			public void onFilesToProcess(int totalFiles) {
				send(new Intent(ACTION_SYNC).putExtra("ActionFiles", totalFiles));
			}
		};

		try {
			if (type == SYNC_UPLOAD) {
				amazonSync.syncUpload(listener);
			} else if (type == SYNC_DOWNLOAD) {
				amazonSync.syncDownload(listener);
			} else if (type == SYNC_DELETE) {
				amazonSync.syncDelete(listener);
			} else if (type == SIZE_TO_DELETE) {
				amazonSync.getTotalSizeToDelete(listener);
			} else {
				listener.onSyncError("Unknown sync type " + type);
			}
		} catch (Exception e) {
			listener.onSyncError(e.toString());
		}
	}

	private void send(Intent intent) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void endJob(int type, int notificationId, NotificationManager manager, NotificationCompat.Builder builder,
			String completeMsg) {
		if (notificationId != 0) {
			if (completeMsg != null) {
				builder.setContentText(completeMsg).setProgress(0, 0, false);
				manager.notify(notificationId, builder.build());
			} else {
				manager.cancel(notificationId);
			}
		}
		synchronized (AmazonSyncService.class) {
			sRunningTypes.remove((Integer) type);
			if (sRunningTypes.isEmpty())
				stopSelf();
		}
	}
}
