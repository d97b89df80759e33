/*
 * Receives a broadcast with a "referrer" extra, URL-encodes it into the static rawReferrer and,
 * when the device is online, forwards it through MATracker.sInstance.broadcast. If no tracker
 * instance exists yet, one is built with the current MATracker.sessionId first. callTracker then
 * dereferences sInstance, so that constructor must set it.
 */
package com.ma.trackingsdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ma.trackingsdk.MATracker;
import com.ma.trackingsdk.Utilities.Logcat;
import com.ma.trackingsdk.Utilities.Utility;
import com.ma.trackingsdk.interfaces.BroadCastTrackerListener;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MA_CampaignTrackingReceiver extends BroadcastReceiver {


    private static final String TAG = "MA_CampaignTrackingReceiver";
    private   Context c;

    /**
     * Static, so it holds the value from the latest broadcast; it is null when the intent carried
     * no referrer.
     */
    public  static  String rawReferrer;

	public MA_CampaignTrackingReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		c = context;
		Logcat.e(TAG,"campaign tracking called");
		rawReferrer = intent.getStringExtra("referrer");
        Logcat.e(TAG, "Raw Referrer: " + rawReferrer);

		// The null check is needed because URLEncoder.encode throws NullPointerException on null.
		if (rawReferrer != null) {
			rawReferrer = URLEncoder.encode(rawReferrer);
		}
		Logcat.e(TAG, "Encoded referrer: " + rawReferrer);


		// With no referrer or no connection nothing is sent, and nothing here retries later.
		if (rawReferrer != null  && Utility.isOnline(context)) {
			if (MATracker.sInstance !=null) {
				callTracker(rawReferrer, context);
			}else {

				new MATracker(context,MATracker.sessionId);
				callTracker(rawReferrer, context);

			}
		}else {
			Logcat.e(TAG,"campaign tracking No Value in rawReferrer");
		}

	}

	/**
	 * Both callbacks only log, so the server response and error text are discarded.
	 */
	public void callTracker(String referrer,Context context) {

		MATracker.sInstance.broadcast(referrer, new BroadCastTrackerListener() {
			@Override
			public void onBroadCastComplete(JSONObject response) {
				Logcat.e(TAG,"broadcast called ");
			}

			@Override
			public void onBroadCastError(String error) {
				Logcat.e(TAG,"broadcast failed ");

			}
		},context);
	}

}
