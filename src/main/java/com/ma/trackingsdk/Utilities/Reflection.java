package com.ma.trackingsdk.Utilities;

import android.content.Context;

import java.lang.reflect.Method;

public class Reflection {

	private static final String TAG = "Reflection";

	/**
	 * Reads the Play advertising id through reflection, so that the SDK runs without the
	 * identifier library; empty, as Utility.AdvertisingId starts, when it is absent or cannot be read.
	 * Must run off the main thread.
	 */
	public static String getPlayAdId(Context context) {
		try {
			Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			Method getInfo = client.getMethod("getAdvertisingIdInfo", Context.class);
			Object info = getInfo.invoke(null, context);
			return (String) info.getClass().getMethod("getId").invoke(info);
		} catch (Throwable e) {
			Logcat.e(TAG, "getPlayAdId: " + e.toString());
			return "";
		}
	}
}
