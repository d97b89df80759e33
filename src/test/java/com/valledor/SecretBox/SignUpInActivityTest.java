/*
 * Drives the sign-up and sign-in screen under Robolectric against ServerStandIn, which is started
 * once for the whole class. It checks which tab the "position" extra shows, the toasts and dialogs
 * given for bad input, and the preferences written when an account is accepted. Each test opens
 * the screen with open and fills a tab with submit, which clicks the button and drains the main
 * looper so the server's answer is handled before the asserts. Async tasks run inline unless a
 * test swaps the executor to hold them back. registerOnServer creates accounts on the server
 * before the sign-in tests.
 */
package com.valledor.SecretBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ma.paymentsdk.utilities.MobileArts_JSONParser;
import com.valledor.SecretBox.objects.PreferenceData;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpInActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once in @BeforeClass and stopped in @AfterClass, so every test in the class
        // talks to the same running server.
        ServerStandIn.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ServerStandIn.stop();
    }

    @Before
    public void runTasksInline() {
        // Runnable::run makes each AsyncTask's background work run at once on the thread that
        // executes it. The result is then posted to the main looper, which submit drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Per the tests, "0" shows the sign-up tab, "1" shows sign-in, and a null extra leaves
     * sign-up. setup() takes the activity through create, start, resume and visible.
     */
    private static SignUpInActivity open(String position) {
        Intent intent = new Intent().putExtra("position", position);
        return Robolectric.buildActivity(SignUpInActivity.class, intent).setup().get();
    }

    /** Fills the tab's fields (email, passcode, confirmation where there is one) and clicks its button. */
    private static void submit(SignUpInActivity a, int tab, int button, String... values) {
        View form = a.findViewById(tab);
        // Values fill these fields by index, so a call with two values leaves the confirmation
        // field untouched. The sign-in form is always given two.
        int[] fields = {R.id.edittext_email, R.id.edittext_password, R.id.edittext_confirm_password};
        for (int i = 0; i < values.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        form.findViewById(button).performClick();
        // Drains the work posted by the click, including the inline task's result, so the toast or
        // dialog it produces is up before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        // Reads the message view of the most recent dialog. With no dialog shown, getLatestDialog
        // yields null and this throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void registerOnServer(String email, String passcode) {
        // Sends the same signup request the app makes, so the sign-in tests have an account to
        // use. The reply is not read.
        new MobileArts_JSONParser().getJSONFromUrl("https://backend.example/secretbox/Apis/apis/Login?serviceid=1"
                + "&type=signup&email=" + email + "&password=" + passcode + "&language=en");
    }

    @Test
    public void signUpCreatesTheAccount() {
        SignUpInActivity a = open("0");
        assertEquals(View.VISIBLE, a.findViewById(R.id.fragment_sign_up).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fragment_sign_in).getVisibility());

        // The confirmation 1243 differs from 1234, so the screen refuses it with a toast and sends
        // nothing to the server.
        submit(a, R.id.fragment_sign_up, R.id.button_sign_up, "new+1@example.com", "1234", "1243");
        assertEquals(a.getString(R.string.passcode_not_match), ShadowToast.getTextOfLatestToast());

        submit(a, R.id.fragment_sign_up, R.id.button_sign_up, "new+1@example.com", "1234", "1234");
        // Finishing the activity is how a successful sign-up shows.
        assertTrue(a.isFinishing());
        assertTrue(PreferenceData.getBooleanPref("ispasskeyset", a));
        assertEquals("1234", PreferenceData.getStringPref("password", a));
        assertEquals("new+1@example.com", PreferenceData.getStringPref("user_email", a));
        // parseInt throws if the saved folder value is not a whole number, which fails the test.
        // That throw is the check.
        Integer.parseInt(PreferenceData.getStringPref("amazon_folder", a));
        assertEquals("0", PreferenceData.getStringPref("uploaded_files_size", a));

        // the same email a second time is refused by the server
        a = open("0");
        submit(a, R.id.fragment_sign_up, R.id.button_sign_up, "new+1@example.com", "5678", "5678");
        // A refused sign-up keeps the screen open.
        assertFalse(a.isFinishing());
        assertEquals("This email is already registered", dialogMessage());
        // The passcode saved by the first sign-up is not overwritten by the refused one.
        assertEquals("1234", PreferenceData.getStringPref("password", a));
    }

    @Test
    public void signInChecksThePasscode() {
        registerOnServer("ann@example.com", "4321");
        SignUpInActivity a = open("1");
        assertEquals(View.GONE, a.findViewById(R.id.fragment_sign_up).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fragment_sign_in).getVisibility());

        // An empty passcode is caught on the phone with a toast, before any request is sent.
        submit(a, R.id.fragment_sign_in, R.id.button_sign_in, "ann@example.com", "");
        assertEquals(a.getString(R.string.please_enter_password), ShadowToast.getTextOfLatestToast());

        submit(a, R.id.fragment_sign_in, R.id.button_sign_in, "ann@example.com", "1111");
        // A wrong passcode gets the server's refusal shown in a dialog.
        assertEquals("Wrong email or passcode", dialogMessage());
        assertFalse(a.isFinishing());
        // After a failed sign-in, no passkey is marked as set.
        assertFalse(PreferenceData.getBooleanPref("ispasskeyset", a));

        submit(a, R.id.fragment_sign_in, R.id.button_sign_in, "ann@example.com", "4321");
        assertTrue(a.isFinishing());
        assertEquals("4321", PreferenceData.getStringPref("password", a));
        assertEquals("ann@example.com", PreferenceData.getStringPref("user_email", a));
        assertTrue(PreferenceData.getBooleanPref("ispasskeyset", a));
    }

    @Test
    public void signInAnswerAfterTheScreenWasRotatedIsDropped() {
        registerOnServer("cy@example.com", "2468");
        List<Runnable> requests = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        ActivityController<SignUpInActivity> screen = Robolectric.buildActivity(SignUpInActivity.class,
                new Intent().putExtra("position", "1")).setup();
        submit(screen.get(), R.id.fragment_sign_in, R.id.button_sign_in, "cy@example.com", "2468");
        // Runs the background work now. Its result is posted to the main looper but not yet
        // handled.
        requests.forEach(Runnable::run); // the answer is in, for the screen's next turn
        // Destroys the activity that started the request and builds a new one in its place.
        screen.recreate(); // rotated meanwhile
        // Delivers the held answer. The new instance must not act on it by finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void forgotPasscodeAsksTheServerToSendIt() {
        registerOnServer("bob@example.com", "999");
        SignUpInActivity a = open(null); // the sign-up tab, then the user picks sign in
        // Switching tabs by the tab button must show the sign-in form.
        a.findViewById(R.id.button_tab_sign_in).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.fragment_sign_in).getVisibility());

        // no email saved on this phone: it is asked for
        assertNull(PreferenceData.getStringPref("user_email", a));
        a.findViewById(R.id.fragment_sign_in).findViewById(R.id.text_forgot_pass).performClick();
        // The latest dialog is the one asking for the email.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The input field is found by walking the dialog's views rather than by an id.
        findEditText(ask.getWindow().getDecorView()).setText("bob@example.com");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your passcode has been sent to bob@example.com", dialogMessage());

        // with the saved email it goes at once; an unknown account is reported
        PreferenceData.setStringPref("user_email", a, "nobody@example.com");
        a.findViewById(R.id.fragment_sign_in).findViewById(R.id.text_forgot_pass).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No account for nobody@example.com", dialogMessage());
    }

    /**
     * Depth-first search in view order. It returns the first EditText found, or null if the tree
     * has none.
     */
    private static EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEditText(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
