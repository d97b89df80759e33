/*
 * Shows the premium upsell screen and runs one purchase through the payment SDK's billing
 * activity. Tapping the purchase button sends an "upgrade" event to the shared Global.maTracker,
 * registers a local receiver for "Payment_SDK_Events" broadcasts, and starts billing for a result.
 * While billing is open, each payment broadcast is forwarded to the same tracker. When the result
 * arrives the receiver is unregistered, and a successful, billed purchase leads to
 * CloudBackupActivity; a first subscription is also reported to Adjust and to the tracker.
 */
package com.valledor.SecretBox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ma.paymentsdk.MobileArts_BillingActivity;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.trackingsdk.MATracker;
import com.ma.trackingsdk.interfaces.EventTrackerListener;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.PreferenceData;
import com.valledor.SecretBox.utils.Logcat;
import com.valledor.SecretBox.utils.Utility;

import org.json.JSONObject;

public class PremiumActivity extends AppCompatActivity {

    private static final String tag = "PremiumActivity";
    private Button buttonUpgrade;
    /**
     * Read from preferences in onCreate; used whenever the shared tracker has to be created here.
     */
    private String session_id;

    private BroadcastReceiver mPaymentEventReceiver;
    /**
     * Request code that ties startActivityForResult in the click handler to the check in
     * onActivityResult.
     */
    private final int BILLING_CODE = 11;

    public PremiumActivity() {

        // Built once per activity so that the same instance is registered in the click handler and
        // unregistered in onActivityResult and onDestroy; LocalBroadcastManager matches receivers
        // by instance.
        mPaymentEventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                try {
                    String message = intent.getStringExtra("PAYMENT_EVENT");
                    // ERROR_MSG is optional, so the event value falls back to an empty string when
                    // the broadcast carries none.
                    String value = "";
                    if (intent.hasExtra("ERROR_MSG")) {
                        value = intent.getStringExtra("ERROR_MSG");
                    }
                    // Relies on the click handler having created Global.maTracker before it
                    // registered this receiver; any exception here is only logged by the catch
                    // below.
                    Global.maTracker.sendEvent(message, value, new EventTrackerListener() {
                        @Override
                        public void onSendEventComplete(JSONObject jsonObject) {
                            Logcat.e(tag, "Event sent successfully: " + jsonObject.toString());
                        }

                        @Override
                        public void onSendEventError(String s) {

                        }
                    }, context);
                    Logcat.e(tag, "receiver Got message: " + message);
                    Logcat.e(tag, "receiver Got value: " + value);
                } catch (Exception ex) {
                    Logcat.e(tag, "receiver Exception: " + ex.toString());
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session_id = PreferenceData.getStringPref("session_id",PremiumActivity.this);
        setContentView(R.layout.premium_feature_dialog);
        initGlobals();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back always leads to CloudBackupActivity; the zero transition suppresses the animation
        // and finish removes this screen from the stack.
        startActivity(new Intent(this, CloudBackupActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Covers the case where the activity is destroyed while the billing screen is still open
        // and no result was delivered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPaymentEventReceiver);
        super.onDestroy();
    }


    private void initGlobals() {
        buttonUpgrade = (Button) findViewById(R.id.button_purchase);

        buttonUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                if(Global.maTracker == null) {
                    Global.maTracker = new MATracker(PremiumActivity.this, session_id);
                }

                Global.maTracker.sendEvent("upgrade", "Ok", new EventTrackerListener() {
                    @Override
                    public void onSendEventComplete(JSONObject jsonObject) {
                        Logcat.e(tag, "Event_upgrade sent successfully: " + jsonObject.toString());
                    }

                    @Override
                    public void onSendEventError(String s) {
                    }
                }, PremiumActivity.this);

                    // Registered just before billing starts, so only events from this purchase
                    // attempt reach the receiver.
                    LocalBroadcastManager.getInstance(PremiumActivity.this).registerReceiver(mPaymentEventReceiver, new IntentFilter("Payment_SDK_Events"));

                    Utility.setPaymentValues(PremiumActivity.this);
                    Intent intent=new Intent(PremiumActivity.this, MobileArts_BillingActivity.class);

                    intent.putExtra("FromWhere", "InsideApp");
                    startActivityForResult(intent, BILLING_CODE);

            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unregistered first, whatever the request code, so payment events are only tracked while
        // billing is open.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPaymentEventReceiver);
        if (requestCode == BILLING_CODE) {

            if (resultCode == Activity.RESULT_OK) {
                // RESULT_OK alone is not enough; the SDK's billing status must also be true before
                // the user leaves this screen.
                if(MobileArts_Billing.getBillingStatus(this)) {
                    // Only a new subscription is reported to Adjust and dumped with the phone
                    // number; an existing subscriber still goes on to CloudBackupActivity below.
                    if(!MobileArts_Billing.getIsAlreadySubscribed(this)) {
                        AdjustEvent adjustEvent = new AdjustEvent("89p658");
                        Adjust.trackEvent(adjustEvent);

                        if(Global.maTracker == null) {
                            Global.maTracker = new MATracker(this, session_id);
                        }
                        String msisdn = MobileArts_Billing.getCorrectedPhoneNumber(this);
                        Global.maTracker.DumpRelatedTo("AdjustDump",msisdn,this);
                    }
                    startActivity(new Intent(this, CloudBackupActivity.class));
                    overridePendingTransition(0, 0);
                    finish();
                }
            }

            // A cancelled payment is only logged, leaving the user here to tap the button again.
            if (resultCode == Activity.RESULT_CANCELED) {
                Logcat.e(tag, "Result: Payment Unsuccessful");
            }
        }

    }


}
