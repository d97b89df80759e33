/*
 * Runs the cloud backup screen end to end under Robolectric. Accounts are signed up or signed in
 * through the sign-in API that ServerStandIn answers, and backups go to the S3 endpoint that
 * LocalS3 starts. Results are read back from the app's database, hidden files, notifications and
 * views. Both servers start once before the first test, so every test shares one endpoint and one
 * bucket, and each test picks a new random email so it doesn't see another test's account. The
 * sync helper opens the screen, picks Backup or Restore, ticks dialog rows and confirms;
 * runStartedSyncs and waitForText then wait for the work that click set going.
 */
package com.valledor.SecretBox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.ma.amazonsync.AmazonSyncService;
import com.ma.amazonsync.LocalS3;
import com.ma.paymentsdk.MobileArts_BillingActivity;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.paymentsdk.utilities.MobileArts_JSONParser;
import com.valledor.SecretBox.amazon.Constants;
import com.valledor.SecretBox.database.DBHelper;
import com.valledor.SecretBox.database.DatabaseFunctions;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.PreferenceData;
import com.valledor.SecretBox.objects.PrivateContacts;
import com.valledor.SecretBox.utils.Utility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CloudBackupActivityTest {

    private static String sS3;

    @BeforeClass
    public static void standIns() throws Exception {
        // The S3 endpoint has to exist before ServerStandIn starts, because its address is passed
        // in as a key=value setting along with the bucket AmazonSyncService uses. The storage test
        // relies on the sign-in answer reflecting what is in that bucket.
        sS3 = LocalS3.start();
        ServerStandIn.start("s3.endpoint=" + sS3, "s3.bucket=" + AmazonSyncService.BucketName);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ServerStandIn.stop();
    }

    /**
     * JUnit builds a new instance for each test, so this is the Application of the test now
     * running.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs the account in on the server stand-in and keeps what SignInFragment keeps. */
    private void signIn(String email, String type) {
        // Use type "signup" to create the account and "signin" for one that already exists. The
        // password is "123" both here and in the stored preference, so a later sign-in matches.
        // The reply's userId becomes the account's folder preference and its foldersize becomes
        // the stored usage.
        JSONObject r = new MobileArts_JSONParser().getJSONFromUrl(Global.SIGNIN_SIGNUP_API + "serviceid=1&type=" + type
                + "&email=" + email + "&password=123&language=en");
        PreferenceData.setStringPref("password", app, "123");
        PreferenceData.setBooleanPref("ispasskeyset", app, true);
        PreferenceData.setStringPref("user_email", app, email);
        PreferenceData.setStringPref("amazon_folder", app, r.optString("userId"));
        PreferenceData.setStringPref("uploaded_files_size", app, r.optString("foldersize"));
    }

    /** A new install: no database, no preferences, no hidden files; the user signs in again. */
    private void reinstall(String email) {
        // Close the open handle before deleting the database and clear the static, so the next
        // openDB opens a new, empty file instead of reusing the old connection.
        if (DatabaseFunctions.db != null) DatabaseFunctions.db.close();
        DatabaseFunctions.db = null;
        app.deleteDatabase(DBHelper.DB_NAME);
        // Clearing every preference also drops the account; the signIn call at the end puts back
        // only the account values.
        PreferenceData.clearPreference(app);
        // Removes the whole SecretBox folder, including the hidden files, so a restore has to
        // bring them back itself.
        Utility.deleteDirectory(new File(Global.SDCARD_PATH + "/SecretBox"));
        new File(Global.SDCARD_PATH + Global.HIDE_IMAGE_PATH).mkdirs(); // as the splash screen makes it
        signIn(email, "signin");
    }

    /**
     * Walks the view tree depth first and clicks every Button whose label equals text exactly. It
     * doesn't stop at the first match, and nothing happens if no button matches.
     */
    static void click(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) click(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** Clicks Backup or Restore, ticks the rows of R.array.mediatypes and confirms. */
    private CloudBackupActivity sync(String button, int... rows) {
        // setup() runs create, start and resume, so the Backup and Restore buttons are laid out
        // and can be clicked.
        CloudBackupActivity activity = Robolectric.buildActivity(CloudBackupActivity.class).setup().get();
        click(activity.getWindow().getDecorView(), button);
        // The latest dialog is the media-type list the button opened; the cast fails if the click
        // opened something else.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks each row, with its position used as both position and id, to toggle it in the
        // multi-choice list. In these tests rows 4 and 5 lead to the contacts and logs
        // notifications, and rows 0 and 1 to the photo and video files.
        for (int row : rows) dialog.getListView().performItemClick(null, row, row);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm click posted on the main looper. Uploads and downloads can
        // still be running afterwards, which is why callers wait after this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads the text of the notification posted under id from Robolectric's notification manager.
     * Returns null when nothing is posted; if the notification exists but has no text,
     * String.valueOf gives the string "null".
     */
    private String notificationText(int id) {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private void waitForText(int id, String text) throws Exception {
        // text.equals stays false while notificationText returns null, so this keeps polling until
        // the notification appears with exactly that text.
        LocalS3.waitFor(() -> text.equals(notificationText(id)));
    }

    /** Runs the sync jobs the screen started, as the system runs a started service. */
    private void runStartedSyncs() throws Exception {
        Intent intent;
        // Robolectric only records started services and never runs them. This loop builds an
        // AmazonSyncService for each queued intent and runs its start command; it polls again each
        // time round, so intents queued while earlier jobs ran are also picked up.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(AmazonSyncService.class, intent).create().startCommand(0, 1);
        }
        // Returns only once AmazonSyncService.getRunningSync() reports 0.
        LocalS3.waitFor(() -> AmazonSyncService.getRunningSync() == 0);
    }

    @Test
    public void backsUpContactsAndLogsAndRestoresThemIntoAnEmptyApp() throws Exception {
        // A new random address signs up an account whose folder starts empty.
        String email = UUID.randomUUID() + "@example.com";
        signIn(email, "signup");
        // Drops any handle left by an earlier test, so openDB opens this test's database.
        DatabaseFunctions.db = null;
        DatabaseFunctions.openDB(app);
        PrivateContacts ann = new PrivateContacts();
        ann.setUserName("Ann Lee");
        ann.setNumber("555");
        ann.setPhoneContactId("11");
        ann.setImage("null");
        DatabaseFunctions.saveContact(ann);
        for (String number : new String[]{"601", "602"}) { // two entered by hand
            PrivateContacts manual = new PrivateContacts();
            manual.setUserName("Bob " + number);
            manual.setNumber(number);
            manual.setPhoneContactId("0");
            manual.setImage("null");
            DatabaseFunctions.saveContact(manual);
        }
        // Reads back the id the database assigned, so the logs hang off it and the restore can be
        // checked to keep that same id.
        int annId = DatabaseFunctions.getContactByNumber("555").getId();
        DatabaseFunctions.saveLog(annId, Global.CALL, "1700000000000", "", Global.MISSCALL, 0);
        // The SMS body has symbols so the round trip shows the text comes back unchanged.
        DatabaseFunctions.saveLog(annId, Global.SMS, "1700000100000", "a+b!", 0, 0);
        DatabaseFunctions.db.close();
        DatabaseFunctions.db = null; // a new process: the menu leads straight to the cloud screen

        // Rows 4 and 5 send contacts and logs, which report separately under notification ids 1017
        // and 1018.
        sync("Backup", 4, 5);
        waitForText(1017, app.getString(R.string.upload_contacts_successfully));
        waitForText(1018, app.getString(R.string.upload_logs_successfully));

        // The same email signs back in after the wipe, so the restore reads the folder that the
        // backup filled.
        reinstall(email);
        sync("Restore", 4, 5);
        waitForText(1018, app.getString(R.string.download_logs_successfully));
        // Only the logs notification was waited for. The contacts text is asserted directly, which
        // expects contacts to be done by the time logs report.
        assertEquals(app.getString(R.string.download_contacts_successfully), notificationText(1017));
        ArrayList<PrivateContacts> contacts = DatabaseFunctions.getContacts();
        // 3 is Ann plus the two contacts entered by hand. Index 0 being Ann relies on the order
        // getContacts returns.
        assertEquals(3, contacts.size());
        assertEquals("Ann Lee", contacts.get(0).getUserName());
        assertEquals(annId, contacts.get(0).getId());
        assertEquals(Global.MISSCALL, DatabaseFunctions.getCallLog(annId).get(0).getmLogStatus());
        assertTrue(DatabaseFunctions.isLogAlreadySaved("1700000000000", annId)); // kept as epoch millis
        assertEquals("a+b!", DatabaseFunctions.getLastMessageForContact(annId, Global.SMS).getmMessage());

        // Restores logs alone a second time. Since they are already in the app it reports them as
        // already downloaded, and the count stays at 2 (one call, one SMS) instead of doubling.
        sync("Restore", 5);
        waitForText(1018, app.getString(R.string.logs_already_downloaded));
        assertEquals(2, DatabaseFunctions.getAllLogs().size());
    }

    @Test
    public void backsUpHiddenPhotosAndALargeVideoAndRestoresThemToANewInstall() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        signIn(email, "signup");
        File images = new File(Global.SDCARD_PATH + Global.HIDE_IMAGE_PATH);
        images.mkdirs();
        File photo = new File(Global.SDCARD_PATH, "DCIM/beach.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), "jpeg bytes".getBytes());
        // The name follows the SBE_<millis>_<name> form the tests use for hidden images.
        File hidden = new File(images, "SBE_1700000000000_beach.jpg");
        Utility.cryptoEncryption(photo.getPath(), hidden.getPath(), app);
        // Keeps the encrypted bytes, because a restore must bring back the hidden file exactly as
        // it was stored, not the plain photo.
        byte[] encrypted = Files.readAllBytes(hidden.toPath());
        byte[] large = new byte[17 * 1024 * 1024]; // over 16 MB, so the S3 SDK sends it in parts
        // 17 MB is 17,825,792 bytes. The fixed seed 1 makes the content the same on every run.
        new Random(1).nextBytes(large);
        File hiddenVideo = MediaTestSupport.hide("/DCIM/trip.mp4", large, "Videos");
        byte[] encryptedVideo = Files.readAllBytes(hiddenVideo.toPath());

        // Rows 0 and 1 queue service jobs instead of finishing on the main looper, so
        // runStartedSyncs has to run them.
        sync("Backup", 0, 1);
        runStartedSyncs();

        reinstall(email);
        sync("Restore", 0, 1);
        runStartedSyncs();
        // After the reinstall the hidden folder was deleted, so equal bytes at the same paths can
        // only have come from the restore.
        assertArrayEquals(encrypted, Files.readAllBytes(hidden.toPath()));
        assertArrayEquals(encryptedVideo, Files.readAllBytes(hiddenVideo.toPath()));
    }

    @Test
    public void showsTheStorageUsedAfterSignIn() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        signIn(email, "signup");
        // A separate client with arbitrary credentials, aimed at the same endpoint. Path-style
        // access puts the bucket in the URL path instead of the host name.
        AmazonS3Client s3 = new AmazonS3Client(new BasicAWSCredentials("k", "s"));
        s3.setEndpoint(sS3);
        s3.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
        ObjectMetadata size = new ObjectMetadata();
        // Gives the length up front so the SDK sends the 300 KB body with a known size.
        size.setContentLength(300 * 1024);
        // Puts 300 KB under this account's Images prefix; this is the usage the screen must show
        // once the user signs in.
        s3.putObject(AmazonSyncService.BucketName, Constants.getAmazonFolder(app) + "/Images/SBE_1_a.jpg",
                new ByteArrayInputStream(new byte[300 * 1024]), size);
        // Clearing preferences signs the app out locally, so the screen opens showing the invite
        // layout.
        PreferenceData.clearPreference(app);

        ActivityController<CloudBackupActivity> controller = Robolectric.buildActivity(CloudBackupActivity.class).setup();
        CloudBackupActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_cloud_invite).getVisibility());
        click(activity.getWindow().getDecorView(), "Sign in");
        // The Sign in button starts SignUpInActivity with position "1", and that same intent
        // builds the sign-in screen below.
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", signIn.getStringExtra("position"));
        SignUpInActivity account = Robolectric.buildActivity(SignUpInActivity.class, signIn).setup().get();
        View form = account.findViewById(R.id.fragment_sign_in);
        ((EditText) form.findViewById(R.id.edittext_email)).setText(email);
        ((EditText) form.findViewById(R.id.edittext_password)).setText("123");
        form.findViewById(R.id.button_sign_in).performClick();
        // The sign-in screen finishes itself once the sign-in succeeds.
        LocalS3.waitFor(account::isFinishing);

        // Pausing and resuming makes the screen read the signed-in state again. 300 × 1024 bytes
        // shows as "300 KB of 1 GB used".
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_sync).getVisibility());
        assertEquals(email, ((TextView) activity.findViewById(R.id.text_account_name)).getText().toString());
        assertEquals("300 KB of 1 GB used", ((TextView) activity.findViewById(R.id.text_limit)).getText().toString());
    }

    @Test
    public void getMoreSpaceComesBackUnpaid() {
        signIn(UUID.randomUUID() + "@example.com", "signup");
        CloudBackupActivity activity = Robolectric.buildActivity(CloudBackupActivity.class).setup().get();
        View getMoreSpace = activity.findViewById(R.id.button_get_more_space);
        getMoreSpace.performClick();
        // Get more space starts the billing activity for a result, marked with FromWhere
        // "InsideApp".
        Intent billing = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MobileArts_BillingActivity.class.getName(), billing.getComponent().getClassName());
        assertEquals("InsideApp", billing.getStringExtra("FromWhere"));

        Activity billingScreen = Robolectric.buildActivity(MobileArts_BillingActivity.class, billing).setup().get();
        // Builds the billing screen from that same intent and passes its result code back to the
        // cloud screen. With no purchase made the code is RESULT_CANCELED, so billing stays off
        // and the button and sync layout stay in place.
        shadowOf(activity).receiveResult(billing, shadowOf(billingScreen).getResultCode(), null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billingScreen).getResultCode());
        assertFalse(MobileArts_Billing.getBillingStatus(activity));
        assertEquals(View.VISIBLE, getMoreSpace.getVisibility());
        assertNotNull(activity.findViewById(R.id.layout_sync));
    }
}
