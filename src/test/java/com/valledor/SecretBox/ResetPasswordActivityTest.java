/*
 * Exercises ResetPasswordActivity's Save button against the ServerStandIn server. A valid change
 * updates both the stored passcode and the server account; empty, wrong or mismatched input is
 * refused and leaves the stored passcode as it was. signedUp() creates the server account with a
 * direct signup request and writes the same email and passcode to the app's preferences. save()
 * opens a fresh activity, fills the three fields, clicks Save and idles the main looper. Each test
 * uses its own email, so the accounts created on the shared server do not collide.
 */
package com.valledor.SecretBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.ma.paymentsdk.utilities.MobileArts_JSONParser;
import com.valledor.SecretBox.objects.PreferenceData;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerStandIn.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ServerStandIn.stop();
    }

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** An account on the server and the same on this phone, as a sign-up leaves it. */
    private static void signedUp(String email, String passcode) {
        // Called only for its effect on the server; the parsed reply is ignored, so a failed
        // signup would show up only later as a refused reset.
        new MobileArts_JSONParser().getJSONFromUrl("https://backend.example/secretbox/Apis/apis/Login?serviceid=1"
                + "&type=signup&email=" + email + "&password=" + passcode + "&language=en");
        Context c = RuntimeEnvironment.getApplication();
        PreferenceData.setBooleanPref("ispasskeyset", c, true);
        PreferenceData.setStringPref("user_email", c, email);
        PreferenceData.setStringPref("password", c, passcode);
    }

    private static ResetPasswordActivity save(String current, String next, String confirm) {
        // A new activity per call gives each attempt empty fields, and the caller inspects the
        // widgets of the returned instance.
        ResetPasswordActivity a = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edittext_current_password)).setText(current);
        ((EditText) a.findViewById(R.id.edittext_new_password)).setText(next);
        ((EditText) a.findViewById(R.id.edittext_confirm_password)).setText(confirm);
        a.findViewById(R.id.button_save).performClick();
        // With tasks inline, this idle lets the server call and the dialog or toast it produces
        // finish before save() returns.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void resetChangesThePasscodeHereAndOnTheServer() {
        signedUp("reset@example.com", "1234");
        ResetPasswordActivity a = save("1234", "5678", "5678");
        EditText confirm = (EditText) a.findViewById(R.id.edittext_confirm_password);
        // Index 2 of getCompoundDrawables is the right-hand drawable; the active eye icon is
        // expected once the confirmation matches.
        assertEquals(R.drawable.eye_password_active, shadowOf(confirm.getCompoundDrawables()[2]).getCreatedFromResId());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.password_reset_sucessfully), shadowOf(done).getMessage());
        assertEquals("5678", PreferenceData.getStringPref("password", a));
        // The neutral button dismisses the success dialog, and that click is what finishes the
        // activity.
        done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());

        // the server took the new passcode: the old one is now refused there
        PreferenceData.setStringPref("password", a, "1234");
        save("1234", "9999", "9999");
        assertEquals("Wrong email or current passcode",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The refused server call leaves the locally stored passcode unchanged.
        assertEquals("1234", PreferenceData.getStringPref("password", a));
    }

    @Test
    public void refusesEmptyWrongAndMismatchedPasscodes() {
        signedUp("refuse@example.com", "1234");
        ResetPasswordActivity a = save("", "5678", "5678");
        EditText current = (EditText) a.findViewById(R.id.edittext_current_password);
        // An empty current field is reported as an error on the field itself, built from "Required
        // " plus the hint string.
        assertEquals("Required " + a.getString(R.string.current_passcode_hint), current.getError().toString());

        // New and confirm match here, so the toast can only come from the wrong current passcode.
        save("4321", "5678", "5678");
        assertEquals("Current password not matched", ShadowToast.getTextOfLatestToast());

        // The current passcode is correct, but new and confirm differ in their last digit.
        a = save("1234", "5678", "5679");
        assertEquals("Confirm password not match", ShadowToast.getTextOfLatestToast());
        EditText confirm = (EditText) a.findViewById(R.id.edittext_confirm_password);
        // On a mismatch the confirm field keeps the plain eye icon, not the active one.
        assertEquals(R.drawable.eye_password, shadowOf(confirm.getCompoundDrawables()[2]).getCreatedFromResId());
        // None of the refused attempts changed the stored passcode.
        assertEquals("1234", PreferenceData.getStringPref("password", a));
    }
}
