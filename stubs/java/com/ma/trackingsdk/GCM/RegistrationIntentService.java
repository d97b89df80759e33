/*
 * Stand-in for the tracking SDK's push registration service. Push (GCM) is a Google service that is
 * not rebuilt here: the service starts, registers nothing and leaves mToken null, as on a phone
 * without Play services.
 */
package com.ma.trackingsdk.GCM;

import android.app.IntentService;
import android.content.Intent;

import com.ma.trackingsdk.Utilities.Logcat;

public class RegistrationIntentService extends IntentService {

	public static String mToken;

	public RegistrationIntentService() {
		super("RegistrationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Logcat.e("RegistrationIntentService", "push registration is not available");
	}
}
