/*
 * Stand-in for the payment SDK's billing screen. The maker's billing service is not rebuilt, so
 * billing is never available: the screen says so in a toast, sends the "Payment_SDK_Events" local
 * broadcast (PAYMENT_EVENT, ERROR_MSG) and finishes with RESULT_CANCELED. It never writes
 * purchaseStatus, so the user stays unpaid.
 */
package com.ma.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.ma.paymentsdk.utilities.Logcat;
import com.valledor.SecretBox.R;

public class MobileArts_BillingActivity extends Activity {

	private static final String TAG = "MobileArts_BillingActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String message = getString(R.string.billing_unavailable);
		Logcat.e(TAG, message);
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();

		// Delivered now, while the caller's receiver is still registered (it unregisters on the result)
		Intent event = new Intent("Payment_SDK_Events");
		event.putExtra("PAYMENT_EVENT", "BillingUnavailable");
		event.putExtra("ERROR_MSG", message);
		LocalBroadcastManager.getInstance(this).sendBroadcastSync(event);

		setResult(RESULT_CANCELED);
		finish();
	}
}
