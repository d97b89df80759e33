package com.ma.paymentsdk.objects;

import android.content.Context;

import com.ma.trackingsdk.Utilities.Utility;

public class MobileArts_PhoneDetails {

	// The device's ANDROID_ID, as the tracking SDK reads it
	public static String getDeviceId(Context context) {
		return Utility.getDeviceId(context);
	}
}
