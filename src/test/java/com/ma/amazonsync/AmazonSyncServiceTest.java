/*
 * Drives AmazonSyncService end to end against the local S3 endpoint that LocalS3.start sets up. A
 * job Intent carries the sync type and the remote and local folder paths. run starts the service
 * with it, checks which sync type the service reports as running right after startCommand, and
 * then waits for the ActionComplete broadcast that the test's receiver keeps in mComplete. The
 * single test uploads two files, deletes one locally, asks for the size to delete, and runs the
 * folder-list delete with its notification texts. It then checks the reported sizes and what is
 * left in the bucket.
 */
package com.ma.amazonsync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AmazonSyncServiceTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Last ACTION_SYNC broadcast carrying ActionComplete. The receiver sets it on the main looper,
     * which LocalS3.waitFor idles. run clears it before each start so a reply from an earlier job
     * can't end the wait.
     */
    private Intent mComplete;

    /** Starts the service as the screens do and waits for the job's ActionComplete broadcast. */
    private Intent run(Intent job, int runningType) throws Exception {
        mComplete = null;
        // startCommand runs onStartCommand with flags 0 and start id 1. The assert that follows
        // relies on the service recording its running type before this returns.
        Robolectric.buildService(AmazonSyncService.class, job).create().startCommand(0, 1);
        assertEquals(runningType, AmazonSyncService.getRunningSync());
        // Waiting for the running type to fall back to 0 as well keeps the next run's assert from
        // seeing this job's type.
        LocalS3.waitFor(() -> mComplete != null && AmazonSyncService.getRunningSync() == 0);
        return mComplete;
    }

    /**
     * AmazonSyncType picks the job, remote_folder_path is the key prefix in the bucket, and
     * local_folder_path is the folder on disk.
     */
    private Intent job(int type, String remote, File local) {
        return new Intent(app, AmazonSyncService.class).putExtra("AmazonSyncType", type)
                .putExtra("remote_folder_path", remote).putExtra("local_folder_path", local.getPath());
    }

    /**
     * A one-element java.util.ArrayList, the type passed for each of the list extras below.
     */
    private static ArrayList<String> list(String item) {
        return new ArrayList<String>(Arrays.asList(item));
    }

    @Test
    public void checksAndDeletesWhatIsGoneLocallyFolderByFolder() throws Exception {
        // Points AmazonUtil at the local endpoint before the service builds any client.
        LocalS3.start();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("ActionComplete")) mComplete = intent;
            }
        }, new IntentFilter(AmazonSyncService.ACTION_SYNC));
        // A random eight-character user prefix keeps this run's keys apart from those other tests
        // leave in the same bucket.
        String user = UUID.randomUUID().toString().substring(0, 8);
        File images = tmp.newFolder("SecretBox", "Images");
        // These are 7 and 8 bytes, so the cloud folder holds 15 after the upload, which reports
        // running type 2.
        Files.write(new File(images, "SBE_1111111111111_a.jpg").toPath(), "photo a".getBytes());
        Files.write(new File(images, "SBE_2222222222222_b.jpg").toPath(), "photo bb".getBytes());
        run(job(AmazonSyncService.SYNC_UPLOAD, user + "/Images", images), 2);

        new File(images, "SBE_1111111111111_a.jpg").delete();
        // With a deleted locally, the size to delete is its 7-byte cloud copy. SIZE_TO_DELETE
        // reports running type 0, and its reply echoes the remote path and carries type 11.
        Intent size = run(job(AmazonSyncService.SIZE_TO_DELETE, user + "/Images", images), 0);
        assertEquals(7, size.getLongExtra("size_to_process", -1));
        assertEquals(user + "/Images", size.getStringExtra("remote_folder_path"));
        assertEquals(11, size.getIntExtra("AmazonSyncType", 0));

        // The delete job takes the parent folder, the user prefix and a list of subfolder names,
        // here only Images, with one title, progress and completion text per entry. It reports
        // running type 4 and leaves the completion text on notification 1051.
        run(job(AmazonSyncService.SYNC_DELETE, user, images.getParentFile()).putExtra("notification_id", 1051)
                .putExtra("folder_list", list("Images")).putExtra("notificaiton_title_list", list("Deleting"))
                .putExtra("notification_progress_list", list("Processing"))
                .putExtra("notification_complete_list", list("Deleted")), 4);
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1051);
        assertEquals("Deleted", String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // After the delete nothing is left to delete, and the folder holds only b's 8 bytes.
        assertEquals(0, run(job(AmazonSyncService.SIZE_TO_DELETE, user + "/Images", images), 0)
                .getLongExtra("size_to_process", -1));
        assertEquals(8, new AmazonSync("k", "s", AmazonSyncService.BucketName, images.getPath(), user + "/Images")
                .getAmazonS3FolderSize());
    }
}
