package com.ma.paymentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MobileArts_BillingActivityTest {

    private Intent mEvent;

    @Test
    public void purchaseFromInsideAppAnswersUnpaid() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LocalBroadcastManager.getInstance(caller).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mEvent = intent;
            }
        }, new IntentFilter("Payment_SDK_Events"));

        Intent intent = new Intent(caller, MobileArts_BillingActivity.class);
        intent.putExtra("FromWhere", "InsideApp");
        caller.startActivityForResult(intent, 11);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(11, started.requestCode);

        Activity billing = Robolectric.buildActivity(MobileArts_BillingActivity.class, started.intent).setup().get();
        assertTrue(billing.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
        assertNotNull(mEvent);
        assertNotNull(mEvent.getStringExtra("PAYMENT_EVENT"));
        assertFalse(MobileArts_Billing.getBillingStatus(caller));
    }

    @Test
    public void paidOnlyOncePurchaseStatusIsSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(MobileArts_Billing.getBillingStatus(activity));
        MobileArts_PreferenceData.setBooleanPref("purchaseStatus", activity, true);
        assertTrue(MobileArts_Billing.getBillingStatus(activity));
    }
}
