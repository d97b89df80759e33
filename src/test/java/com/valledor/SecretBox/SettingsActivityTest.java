/*
 * Covers SettingsActivity under Robolectric: language choice, the Up button, passkey setup, reset
 * and sign-out, hiding the launcher icon, feedback mail, notifications and the paid-only service
 * info. The ServerStandIn server runs for the class, AsyncTask work runs inline, and idle() drains
 * the main looper after clicks that post work. Account state goes straight into app preferences
 * through setPasskey(), and purchase state into the payment SDK's preferences, instead of going
 * through sign-up or payment. The default Locale is captured per instance and restored after each
 * test, because the language test changes it for the whole process.
 */
package com.valledor.SecretBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ma.paymentsdk.MobileArts_BillingActivity;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;
import com.ma.trackingsdk.UI.NotificationsActivity;
import com.valledor.SecretBox.objects.PreferenceData;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The component whose enabled state the hide-icon toggle switches; PackageManager looks it up
     * by package and class name.
     */
    private static final ComponentName LAUNCHER =
            new ComponentName("com.valledor.secretbox", "com.valledor.secretbox.SplashScreenActivity");

    @BeforeClass
    public static void startServer() throws Exception {
        ServerStandIn.start(); // the tracker's calls on upgrade get an error status, as offline from its servers
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ServerStandIn.stop();
    }

    /**
     * Captured when the test instance is created, before any test body runs.
     */
    private final Locale mDefaultLocale = Locale.getDefault();

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(mDefaultLocale);
    }

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes every account key that sign-out is later expected to clear.
     */
    private static void setPasskey(Context a) {
        PreferenceData.setBooleanPref("ispasskeyset", a, true);
        PreferenceData.setStringPref("password", a, "1234");
        PreferenceData.setStringPref("user_email", a, "ann@example.com");
        PreferenceData.setStringPref("amazon_folder", a, "1");
    }

    @Test
    public void languageIsSavedAndApplied() {
        SettingsActivity a = open();
        idle();
        ((Spinner) a.findViewById(R.id.spinner_language)).setSelection(4);
        idle();
        assertEquals("fr", PreferenceData.getStringPref("language", a));
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", a.getResources().getConfiguration().locale.getLanguage());
        // Applying a language finishes this screen and starts a new SettingsActivity, which is
        // built with the new configuration.
        assertTrue(a.isFinishing());
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedLanguageShowsSettingsAndMenuInIt() {
        // Stores en first, so that position 0 is a different choice from the current language.
        PreferenceData.setStringPref("language", RuntimeEnvironment.getApplication(), "en");
        SettingsActivity a = open();
        idle();
        ((Spinner) a.findViewById(R.id.spinner_language)).setSelection(0);
        idle();
        // Builds the restarted screen from the intent the first one launched. Its title, a row
        // label and a MenuActivity button are then compared with the strings for the language at
        // position 0.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("الإعدادات", again.getSupportActionBar().getTitle().toString());
        assertEquals("إخفاء أيقونة التطبيق", ((CheckedTextView) again.findViewById(R.id.check_hide_icon)).getText().toString());
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals("الوسائط المتعددة", ((Button) menu.findViewById(R.id.button_multimedia)).getText().toString());
    }

    @Test
    public void upClosesSettingsAndResetPasskey() {
        SettingsActivity a = open();
        // android.R.id.home is the action bar's Up item, and both screens finish on it.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
        ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        shadowOf(r).clickMenuItem(android.R.id.home);
        assertTrue(r.isFinishing());
    }

    @Test
    public void setPasskeyOpensSignUp() {
        SettingsActivity a = open();
        // With no passkey stored, the reset and sign-out rows are hidden and only the set-passkey
        // row is offered.
        assertEquals(View.GONE, a.findViewById(R.id.text_reset_passkey).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_sign_out).getVisibility());
        a.findViewById(R.id.set_pass_key).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SignUpInActivity.class.getName(), next.getComponent().getClassName());
        // The position extra is passed as the string "0", not as a number.
        assertEquals("0", next.getStringExtra("position"));
    }

    @Test
    public void hideIconNeedsPasskeyThenPremium() {
        SettingsActivity a = open();
        CheckedTextView hide = (CheckedTextView) a.findViewById(R.id.check_hide_icon);

        // no passkey: asked to set one, OK opens sign-up
        hide.performClick();
        // The checks run in order, passkey first and then purchase, and each stage changes stored
        // state before the next click.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.set_passkey_alert), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(SignUpInActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // passkey, unpaid: refused, Upgrade opens billing, which comes back unpaid
        setPasskey(a);
        hide.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.this_feature_is_for_permium_user), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent billing = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MobileArts_BillingActivity.class.getName(), billing.getComponent().getClassName());
        assertEquals("InsideApp", billing.getStringExtra("FromWhere"));
        Activity billingScreen = Robolectric.buildActivity(MobileArts_BillingActivity.class, billing).setup().get();
        // The billing screen's own result code is passed back, so this stage follows whatever it
        // reports when nothing is bought.
        shadowOf(a).receiveResult(billing, shadowOf(billingScreen).getResultCode(), null);
        assertFalse(hide.isChecked());
        assertFalse(PreferenceData.getBooleanPref("hide_icon", a));
        PackageManager pm = a.getPackageManager();
        // While unpaid, the launcher component may be in its default or enabled state, but not
        // disabled.
        assertTrue(pm.getComponentEnabledSetting(LAUNCHER) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

        // paid (set by the test as the payment SDK would): the launcher alias is disabled, then enabled again
        MobileArts_PreferenceData.setBooleanPref("purchaseStatus", a, true);
        // A Mode value is stored along with the purchase flag; this test and the service-info test
        // both set them before expecting the paid path.
        MobileArts_PreferenceData.setStringPref("Mode", a, "SMS");
        hide.performClick();
        assertTrue(hide.isChecked());
        assertTrue(PreferenceData.getBooleanPref("hide_icon", a));
        // Checking the toggle saves hide_icon and disables the component; a second click reverses
        // both, leaving it explicitly enabled rather than at its default.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(LAUNCHER));
        hide.performClick();
        assertFalse(PreferenceData.getBooleanPref("hide_icon", a));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(LAUNCHER));
    }

    @Test
    public void feedbackOpensAMailChooser() {
        SettingsActivity a = open();
        a.findViewById(R.id.text_feedback).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent sits inside the chooser as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The address comes from the support_email string resource and is followed by a subject
        // query.
        assertTrue(mail.getData().toString().startsWith("mailto:" + a.getString(R.string.support_email) + "?subject="));
    }

    @Test
    public void accountRowsResetAndSignOut() {
        // Written to the application context before open(), so the screen starts in its signed-in
        // layout.
        setPasskey(RuntimeEnvironment.getApplication());
        SettingsActivity a = open();
        assertEquals(View.GONE, a.findViewById(R.id.set_pass_key).getVisibility());
        a.findViewById(R.id.text_reset_passkey).performClick();
        assertEquals(ResetPasswordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ann@example.com", ((TextView) a.findViewById(R.id.text_account)).getText().toString());
        a.findViewById(R.id.layout_sign_out).performClick();
        // The positive button confirms sign-out, and the idle lets the posted work finish before
        // the preferences are read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(PreferenceData.getBooleanPref("ispasskeyset", a));
        assertNull(PreferenceData.getStringPref("user_email", a));
        assertNull(PreferenceData.getStringPref("password", a));
        // All four keys written by setPasskey are gone, and the layout switches back to the
        // signed-out rows.
        assertNull(PreferenceData.getStringPref("amazon_folder", a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.set_pass_key).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_sign_out).getVisibility());
    }

    @Test
    public void notificationsOpenWithIdMinusOne() {
        SettingsActivity a = open();
        a.findViewById(R.id.text_notifications).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), next.getComponent().getClassName());
        // ID is passed as the string "-1", not as an int extra.
        assertEquals("-1", next.getStringExtra("ID"));
    }

    @Test
    public void aboutServiceShowsOnlyToPaidUsers() {
        SettingsActivity a = open();
        assertEquals(View.GONE, a.findViewById(R.id.layout_about_service).getVisibility());

        MobileArts_PreferenceData.setBooleanPref("purchaseStatus", a, true);
        MobileArts_PreferenceData.setStringPref("Mode", a, "SMS");
        // Visibility is decided when the screen is built, so it is reopened after the purchase
        // flag is set.
        a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_about_service).getVisibility());
        a.findViewById(R.id.layout_about_service).performClick();
        // With no Unsubway text stored, clicking the row shows a network error.
        assertEquals("Network problem, please try later",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The stored text contains HTML tags, and the dialog message reads as the same text with
        // the tags removed.
        MobileArts_PreferenceData.setStringPref("Unsubway", a, "Send <b>STOP</b> to 1234");
        a.findViewById(R.id.layout_about_service).performClick();
        assertEquals("Send STOP to 1234", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
