/*
 * Checks the passcode pad of Base_LoginActivity, with a passcode of 1234 and an email saved in
 * preferences before each test. Digits are typed by clicking the pad buttons. The OK button's
 * enabled state, the entry field, toasts, dialogs and started activities show the outcome.
 * AsyncTasks run inline on the calling thread, and ServerStandIn serves the account calls for the
 * whole class. registerOnServer first signs up the saved account in the tests that need the server
 * to know it.
 */
package com.valledor.SecretBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
public class Base_LoginActivityTest {

    /**
     * Indexed by digit value, so type maps '7' - '0' = 7 to button_7.
     */
    private static final int[] DIGITS = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
            R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};

    private Base_LoginActivity mActivity;
    private EditText mField;

    @BeforeClass
    public static void startServer() throws Exception {
        ServerStandIn.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ServerStandIn.stop();
    }

    @Before
    public void openPinPad() {
        // AsyncTasks run at once on the caller, so their work is done when performClick returns.
        // Results posted to the main looper still need an idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context c = RuntimeEnvironment.getApplication();
        // The saved passcode and email that the pad checks against and mails back.
        PreferenceData.setBooleanPref("ispasskeyset", c, true);
        PreferenceData.setStringPref("password", c, "1234");
        PreferenceData.setStringPref("user_email", c, "pin+1@example.com");
        mActivity = Robolectric.buildActivity(Base_LoginActivity.class).setup().get();
        mField = (EditText) mActivity.findViewById(R.id.edittext_password);
    }

    private void type(String digits) {
        for (char d : digits.toCharArray()) {
            mActivity.findViewById(DIGITS[d - '0']).performClick();
        }
    }

    private boolean okEnabled() {
        return mActivity.findViewById(R.id.button_ok).isEnabled();
    }

    /** The account of the email and passcode saved on this phone, made on the server. */
    private static void registerOnServer() {
        // The email is URL-encoded in the query, and the password matches the saved passcode, so
        // the server's account agrees with the phone's.
        new MobileArts_JSONParser().getJSONFromUrl("https://backend.example/secretbox/Apis/apis/Login?serviceid=1"
                + "&type=signup&email=pin%2B1%40example.com&password=1234&language=en");
    }

    @Test
    public void rightPasscodeOpensTheMenu() {
        // OK is off after 2 digits and on after 4.
        type("12");
        assertFalse(okEnabled());
        type("34");
        assertTrue(okEnabled());
        mActivity.findViewById(R.id.button_ok).performClick();
        assertTrue(mActivity.isFinishing());
        assertEquals(MenuActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasscodeIsRefusedAndCleared() {
        type("1235");
        mActivity.findViewById(R.id.button_ok).performClick();
        assertEquals(mActivity.getString(R.string.please_enter_correct_access_code), ShadowToast.getTextOfLatestToast());
        assertEquals("", mField.getText().toString());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void clearAndDeleteEditTheEntry() {
        type("1234");
        mActivity.findViewById(R.id.button_del).performClick();
        assertEquals("123", mField.getText().toString());
        // 3 digits still leave OK on, while 2 turn it off.
        assertTrue(okEnabled());
        mActivity.findViewById(R.id.button_del).performClick();
        assertEquals("12", mField.getText().toString());
        assertFalse(okEnabled());
        type("9");
        // Clear empties the entry in one step, whatever its length.
        mActivity.findViewById(R.id.button_clear).performClick();
        assertEquals("", mField.getText().toString());
        assertFalse(okEnabled());
    }

    @Test
    public void forgotPasscodeIsSentToTheSavedEmail() {
        registerOnServer();
        mActivity.findViewById(R.id.text_forgot_pass).performClick();
        // The dialog with the reply is shown from the main looper, so the looper is idled before
        // the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your passcode has been sent to pin+1@example.com",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void protectedFilesPasscodeIsCheckedWithTheServer() {
        registerOnServer();
        // With fromWhere set to files, the passcode is checked with the server, and a match sets
        // RESULT_OK and finishes the activity.
        mActivity = Robolectric.buildActivity(Base_LoginActivity.class, new Intent().putExtra("fromWhere", "files"))
                .setup().get();
        type("1234");
        mActivity.findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        assertTrue(mActivity.isFinishing());
    }
}
