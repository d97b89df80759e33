/*
 * Sends error, debug and info messages to android.util.Log only while the static ALLOW_LOG switch
 * is true; a null message is logged as "null".
 */
package com.ma.trackingsdk.Utilities;

import android.util.Log;

public class Logcat {

	public static boolean ALLOW_LOG = true;

	public static void e(String tag, String msg) {
		if (ALLOW_LOG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (ALLOW_LOG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (ALLOW_LOG) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
