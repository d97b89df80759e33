package com.ma.paymentsdk.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class MobileArts_PreferenceData {
	// The payment SDK keeps its own preference file, apart from the app's
	public static final String PREFS_SETTINGS = "MobileArtsPaymentSDK";

	// functions for setting any boolean data in shared preferences
	public static void setBooleanPref(String key, Context mContext, boolean status) {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, status);
		editor.commit();
	}

	// functions for getting any boolean data from shared preferences
	public static boolean getBooleanPref(String key, Context mContext) {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
		return settings.getBoolean(key, false);
	}

	// functions for setting any string data in shared preferences
	public static void setStringPref(String key, Context mContext, String value) {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	// functions for getting any string data from shared preferences
	public static String getStringPref(String key, Context mContext) {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
		return settings.getString(key, null);
	}
}
