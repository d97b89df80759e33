/*
 * Launches the splash as the launcher does and follows where it goes: through billing to the menu
 * or the PIN pad, straight to the PIN pad when offline, to a forced-update dialog, and through
 * moving and encrypting files on the simulated storage. Before each test, MediaTestSupport.reset
 * clears storage and ServerStandIn starts with its defaults. Tests that need other server answers
 * start it again with settings. The splash opens its next screen some time after launch, so opened
 * polls with LocalS3.waitFor. throughBilling builds the billing screen the splash started and
 * hands its canceled result back to the splash.
 */
package com.valledor.SecretBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.ma.amazonsync.LocalS3;
import com.ma.paymentsdk.MobileArts_BillingActivity;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.valledor.SecretBox.objects.PreferenceData;
import com.valledor.SecretBox.utils.Utility;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private static final String OLD = "/Android/.a/.b/.c/.d/.e/.f/.g/.h/.i/.j/.k";

    @AfterClass
    public static void stopServer() throws Exception {
        ServerStandIn.stop();
    }

    @Before
    public void cleanPhone() throws Exception {
        // Each test starts with cleared storage and a running server.
        MediaTestSupport.reset();
        ServerStandIn.start();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app as the launcher does: MAIN/LAUNCHER resolves to the alias, which opens the splash. */
    static SplashScreenActivity launch() {
        // The query is limited to this app's package. The first match is taken as the launcher
        // entry.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ActivityInfo launcher = app().getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
        // The launcher entry must be an alias whose target is the splash.
        assertEquals(SplashScreenActivity.class.getName(), launcher.targetActivity);
        // The component is set to the alias name, so the intent is the one the launcher would
        // send.
        intent.setComponent(new ComponentName(launcher.packageName, launcher.name));
        return Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
    }

    /** Waits for the next screen the activity opens by itself. */
    static IntentForResult opened(Activity a) throws Exception {
        // A one-slot array lets the lambda store the intent it finds.
        final IntentForResult[] next = new IntentForResult[1];
        LocalS3.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        // Without taking this start off the plain list too, a later getNextStartedActivity would
        // return it again instead of the next screen.
        shadowOf(a).getNextStartedActivity(); // the same start, in the plain list
        return next[0];
    }

    /** Runs the billing stand-in the splash opened and hands its answer back; returns the screen opened after. */
    static Intent throughBilling(SplashScreenActivity splash) throws Exception {
        // The splash's first start must be the billing screen.
        IntentForResult billing = opened(splash);
        assertEquals(MobileArts_BillingActivity.class.getName(), billing.intent.getComponent().getClassName());
        Activity billingScreen = Robolectric.buildActivity(MobileArts_BillingActivity.class, billing.intent).setup().get();
        // In this environment the billing screen ends with RESULT_CANCELED on its own.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billingScreen).getResultCode());
        // Robolectric does not route results between activities, so the canceled result is handed
        // to the splash here.
        shadowOf(splash).receiveResult(billing.intent, Activity.RESULT_CANCELED, null);
        // A canceled billing leaves the billing status false.
        assertFalse(MobileArts_Billing.getBillingStatus(splash));
        assertTrue(splash.isFinishing());
        // The second start, made after billing, is the screen the user lands on.
        return opened(splash).intent;
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static String decrypted(File hidden) throws Exception {
        File plain = new File(hidden.getParent(), "plain");
        // The output path comes first and the encrypted file second. The clear text is written to
        // "plain" beside the encrypted file and then read back.
        Utility.cryptoDecryption(plain.getPath(), hidden.getPath(), app());
        return MediaTestSupport.read(plain);
    }

    @Test
    public void launchWithoutPasskeyGoesThroughBillingToTheMenuWithPremiumAndAds() throws Exception {
        SplashScreenActivity splash = launch();
        com.ma.trackingsdk.Utilities.Logcat.ALLOW_LOG = true; // the splash turns it off for the process
        Intent home = throughBilling(splash);
        assertEquals(MenuActivity.class.getName(), home.getComponent().getClassName());
        // the billing event goes to the tracker with its message as one encoded value
        LocalS3.waitFor(() -> ShadowLog.getLogsForTag("TrackingSDK_MATracker").stream()
                .anyMatch(log -> log.msg.contains("&value=Billing+is+not+available&")));
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, home).setup().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.image_premium).getVisibility());
        // One child in the ad layout shows an ad view was added, which free users get.
        assertEquals(1, ((ViewGroup) menu.findViewById(R.id.layout_ad)).getChildCount());
        // the language is saved as the bare code every reader takes (gaps core §6.2)
        assertEquals("en", PreferenceData.getStringPref("language", menu));
    }

    @Test
    public void launchWithPasskeyOpensThePinPad() throws Exception {
        PreferenceData.setBooleanPref("ispasskeyset", app(), true);
        // Same path as the test above, but with a passkey set, billing leads to the PIN pad.
        assertEquals(Base_LoginActivity.class.getName(), throughBilling(launch()).getComponent().getClassName());
    }

    @Test
    public void launchOfflineSkipsVersionCheckAndBilling() throws Exception {
        // The server reports a newer forced version, but being offline must keep the check from
        // running.
        ServerStandIn.start("server.currentVer=2", "server.forceUpdate=true");
        PreferenceData.setBooleanPref("ispasskeyset", app(), true);
        offline();
        SplashScreenActivity splash = launch();
        // The PIN pad is the first start, so no billing screen opened before it.
        assertEquals(Base_LoginActivity.class.getName(), opened(splash).intent.getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog); // no update asked
        assertTrue(splash.isFinishing()); // Back from the PIN pad does not return to an empty splash
    }

    private static AlertDialog updateDialog(SplashScreenActivity splash) throws Exception {
        // The update dialog appears only after the version answer arrives, so this waits for it.
        LocalS3.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void forcedUpdateOpensTheStore() throws Exception {
        ServerStandIn.start("server.currentVer=2", "server.forceUpdate=true");
        SplashScreenActivity splash = launch();
        updateDialog(splash).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button before checking what was started.
        MediaTestSupport.idle();
        // The positive button opens the store's details page for this app's package.
        assertEquals("market://details?id=com.valledor.secretbox", shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void forcedUpdateCancelCloses() throws Exception {
        ServerStandIn.start("server.currentVer=2", "server.forceUpdate=true");
        SplashScreenActivity splash = launch();
        updateDialog(splash).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        MediaTestSupport.idle();
        assertTrue(splash.isFinishing());
        // Cancel closes the splash without starting anything.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void oldHiddenFoldersMoveIntoSecretBoxEncrypted() throws Exception {
        // Two files go into old hidden folders. The test expects them under Images and Documents
        // with an SBE_ prefix.
        MediaTestSupport.write(OLD + "/.Image/photo.jpg", "old photo");
        MediaTestSupport.write(OLD + "/.Documents/note.txt", "old note");
        offline();
        opened(launch());
        File photo = MediaTestSupport.sd("/SecretBox/Images/SBE_photo.jpg");
        // The stored bytes differ from the text written, so the file was encrypted and not just
        // moved.
        assertNotEquals("old photo", MediaTestSupport.read(photo));
        assertEquals("old photo", decrypted(photo));
        assertEquals("old note", decrypted(MediaTestSupport.sd("/SecretBox/Documents/SBE_note.txt")));
        assertFalse(MediaTestSupport.sd("/Android/.a").exists());
    }

    @Test
    public void filesDroppedIntoSecretBoxAreEncryptedAtStart() throws Exception {
        // A plain file placed in a SecretBox folder must be replaced at start by an encrypted SBE_
        // copy.
        File dropped = MediaTestSupport.write("/SecretBox/Videos/clip.mp4", "a clip");
        offline();
        opened(launch());
        assertFalse(dropped.exists());
        assertEquals("a clip", decrypted(MediaTestSupport.sd("/SecretBox/Videos/SBE_clip.mp4")));
    }
}
