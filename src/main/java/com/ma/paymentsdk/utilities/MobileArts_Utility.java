package com.ma.paymentsdk.utilities;

import android.content.Context;

import com.ma.trackingsdk.Utilities.Utility;

public class MobileArts_Utility {

	// When true, MobileArts_Billing.getPaymentDetailsFromJson marks the purchase as done
	public static boolean isTestFullFeature = false;

	// Device details as URL parameters; the tracking SDK builds the same ones
	public static String getURLOfDeviceDetails(Context context) {
		return Utility.getURLOfDeviceDetails(context);
	}

	// Transaction id, hash signature, client key and SDK version as URL parameters
	public static String getAuthSDKVerParameters(Context context) {
		return Utility.getAuth_SDKVerParameters();
	}
}
