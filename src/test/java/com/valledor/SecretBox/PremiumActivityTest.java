/*
 * Drives PremiumActivity's Upgrade button through the billing screen under Robolectric and checks
 * where each outcome leads. An unpaid result leaves the screen open, with billing as the only
 * screen it launched. A paid result or Back finishes it and opens CloudBackupActivity. The
 * ServerStandIn server runs for the whole class, and AsyncTask work runs inline so that one
 * main-looper idle settles each click. upgrade() is the shared first step and also checks the
 * request's target and its FromWhere extra.
 */
package com.valledor.SecretBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ma.paymentsdk.MobileArts_BillingActivity;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerStandIn.start(); // the tracker's calls get an error status
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ServerStandIn.stop();
    }

    @Before
    public void runTasksInline() {
        // Each AsyncTask runs on the calling thread, so its background work ends inside the click
        // or idle that started it; otherwise the assertions could run before the tasks complete.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Clicks Upgrade and returns the billing request, answered by the billing stand-in. */
    private static Intent upgrade(PremiumActivity a) {
        a.findViewById(R.id.button_purchase).performClick();
        // Drains the main looper so work posted by the click has run before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent billing = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MobileArts_BillingActivity.class.getName(), billing.getComponent().getClassName());
        assertEquals("InsideApp", billing.getStringExtra("FromWhere"));
        return billing;
    }

    @Test
    public void upgradeComesBackUnpaidAndStays() {
        PremiumActivity a = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        Intent billing = upgrade(a);
        // Builds the billing screen from the captured intent with no purchase made, reads the
        // result it reports, and then hands that result back to the premium screen by hand below.
        Activity billingScreen = Robolectric.buildActivity(MobileArts_BillingActivity.class, billing).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billingScreen).getResultCode());
        shadowOf(a).receiveResult(billing, Activity.RESULT_CANCELED, null);
        assertFalse(a.isFinishing());
        assertEquals(billing, shadowOf(a).getNextStartedActivity()); // the only screen it opened
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void paidGoesOnToCloudBackup() {
        PremiumActivity a = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        Intent billing = upgrade(a);
        MobileArts_PreferenceData.setBooleanPref("purchaseStatus", a, true); // as the payment SDK would
        // The purchase flag is stored before the result arrives, so the activity reads a paid
        // state while handling RESULT_OK.
        shadowOf(a).receiveResult(billing, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        assertEquals(CloudBackupActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backGoesToCloudBackup() {
        PremiumActivity a = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // Back needs no purchase and leads to the same place as a paid result.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(CloudBackupActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
