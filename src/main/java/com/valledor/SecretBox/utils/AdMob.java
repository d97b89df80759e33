/*
 * Shows or hides the banner container in the activity passed as a Context. Showing it also builds
 * a new banner view, attaches it and requests an ad. Callers must pass an Activity, since any
 * other Context fails the cast.
 */
package com.valledor.SecretBox.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.valledor.SecretBox.R;

public class AdMob {
	private static final String TAG = "AdMob";
	
	public static void showAds(Context context) {
		Activity activity = (Activity) context;
		RelativeLayout rLayoutAd = (RelativeLayout) activity.findViewById(R.id.layout_ad);
		rLayoutAd.setVisibility(View.VISIBLE);
		setupAd(rLayoutAd,activity);
	}
	
	public static void hideAds(Context context) {
		RelativeLayout rLayoutAd = (RelativeLayout) ((Activity) context)	.findViewById(R.id.layout_ad);
		// Hiding only sets the container to GONE, so any banner views stay attached.
		rLayoutAd.setVisibility(View.GONE);
	}
	
	public static void setupAd(RelativeLayout mRLayoutAdd,Activity activity) {
		// Any exception while building or loading the banner is logged and swallowed, so the
		// caller never sees the failure.
		try {
	
			AdView mAdView = new AdView(activity);
			mAdView.setAdSize(AdSize.BANNER);
			mAdView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));
			
			// Each callback only logs the event at error level, then defers to the base listener.
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					Logcat.e(TAG,"ad closed");
					super.onAdClosed();
				}
				@Override
				public void onAdFailedToLoad(int errorCode) {
					Logcat.e(TAG,"ad onAdFailedToLoad");
					super.onAdFailedToLoad(errorCode);
				}
				@Override
				public void onAdLeftApplication() {
					Logcat.e(TAG,"ad onAdLeftApplication");
					super.onAdLeftApplication();
				}
				@Override
				public void onAdLoaded() {
					Logcat.e(TAG,"ad onAdLoaded");
					super.onAdLoaded();
				}
				@Override
				public void onAdOpened() {
					Logcat.e(TAG,"ad onAdOpened");
					super.onAdOpened();
				}
			});
			
			
			
			// The banner joins the container before the request is sent.
			mRLayoutAdd.addView(mAdView);
			AdRequest adRequest = new AdRequest.Builder()
					.build();
			mAdView.loadAd(adRequest);
			
		} catch (Exception e) {
			Logcat.e(TAG,"Exception: " + e.toString());
		}
	}
	
	

}
