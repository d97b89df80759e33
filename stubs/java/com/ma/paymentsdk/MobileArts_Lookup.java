/*
 * Stand-in for the payment SDK's subscriber lookup. The maker's billing service is not rebuilt, so
 * no subscription can be found: the listener (the context passed in) is told at once that the
 * subscriber is inactive (status 1).
 */
package com.ma.paymentsdk;

import android.content.Context;

import com.ma.paymentsdk.interfaces.MobileArts_OnLookUp;
import com.ma.paymentsdk.utilities.Logcat;

public class MobileArts_Lookup {

	private static final String TAG = "MobileArts_Lookup";

	public void LookUpSubscriber(Context context, String msisdn, String serviceId, String language,
			boolean flag) {
		Logcat.e(TAG, "lookup of " + msisdn + " for service " + serviceId + ": billing is not available");
		((MobileArts_OnLookUp) context).lookupResult(1, "Billing is not available");
	}
}
