/*
 * Main menu: click handlers open the feature screens, and a premium dialog starts the purchase
 * flow. onResume asks the billing SDK whether the user has paid to hide or show the premium icon
 * and ads. A purchase click sends an "upgrade" tracking event, registers a local receiver for
 * "Payment_SDK_Events", and starts the billing activity for a result; onActivityResult records a
 * new subscription with Adjust and the tracker, then unregisters the receiver. A stored language
 * preference is applied to resources in onCreate, and the temp directory is deleted when the menu
 * is destroyed.
 */
package com.valledor.SecretBox;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ma.paymentsdk.MobileArts_BillingActivity;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.trackingsdk.MATracker;
import com.ma.trackingsdk.interfaces.EventTrackerListener;
import com.valledor.SecretBox.objects.Global;
import com.valledor.SecretBox.objects.PreferenceData;
import com.valledor.SecretBox.utils.AdMob;
import com.valledor.SecretBox.utils.Logcat;
import com.valledor.SecretBox.utils.Utility;

import java.util.Locale;

import org.json.JSONObject;

public class MenuActivity extends AppCompatActivity {

	public static final String TAG = "MenuActivity";
	private ImageView imagePremium;
	/**
	 * Read once in onCreate and used whenever the shared tracker in Global has to be created.
	 */
	private String sessionId;
	/**
	 * Request code that onActivityResult matches to recognise the billing activity's result.
	 */
	private final int BILLING_CODE = 11;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sessionId = PreferenceData.getStringPref("session_id", MenuActivity.this);
		setContentView(R.layout.activity_menu);
		imagePremium = (ImageView) findViewById(R.id.image_premium);
		// An empty or missing language preference leaves the current locale unchanged.
		setLocale();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removes temporary files when the menu activity is destroyed.
		Utility.deleteTempDirectory("/SecretBox/.temp");
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Adjust.onResume();
		if (MobileArts_Billing.getBillingStatus(MenuActivity.this)) {
			imagePremium.setVisibility(View.GONE);
			AdMob.hideAds(MenuActivity.this);
		} else {
			AdMob.showAds(MenuActivity.this);
			imagePremium.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}


	/**
	 * These public handlers take a View, the signature a layout's android:onClick attribute needs;
	 * each swallows exceptions so a failed launch leaves the menu open.
	 */
	public void onPremiumClick(final View v) {
		try {
			showFeatures();
		} catch (Exception e) {
		}
	}

	public void onMultimediaClick(final View v) {
		try {
			Intent intent = new Intent(MenuActivity.this, PhotosTabActivity.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void onFilesClick(final View v) {
		try {
			Intent intent = new Intent(MenuActivity.this, HidenDocumentActivity.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void onLogAndSmsClick(final View v) {
		try {
			Intent intent = new Intent(MenuActivity.this, LogActivity.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void onContactGroupsClick(final View v) {
		try {
			Intent intent = new Intent(MenuActivity.this, ContactsTabActivity.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void onSettingsClick(final View v) {
		try {
			Intent intent = new Intent(MenuActivity.this, SettingsActivity.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void onBrowsingClick(final View v) {
		try {
			Intent intent = new Intent(MenuActivity.this, SecretBrowsingActivity.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	public void onCloudBackupClick(final View v) {
		try {
			Intent intent = new Intent(MenuActivity.this, CloudBackupActivity.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Forwards each payment SDK event name, plus its error message when present (otherwise ""), to
	 * the tracker. It is registered only by the purchase click and unregistered in
	 * onActivityResult.
	 */
	private BroadcastReceiver mPaymentEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String paymentEvent = "";
			String errorMsg = "";
			try {
				paymentEvent = intent.getStringExtra("PAYMENT_EVENT");
				if (intent.hasExtra("ERROR_MSG")) {
					errorMsg = intent.getStringExtra("ERROR_MSG");
				}
				// Global.maTracker is created in the purchase click before this receiver is
				// registered; a failure here is only logged.
				Global.maTracker.sendEvent(paymentEvent, errorMsg, new EventTrackerListener() {
					@Override
					public void onSendEventComplete(JSONObject response) {
						Logcat.e(TAG, "Event sent successful: " + response.toString());
					}

					@Override
					public void onSendEventError(String error) {
					}
				}, context);
				Logcat.e(TAG, "receiver Got message: " + paymentEvent);
			} catch (Exception e) {
				Logcat.e(TAG, "receiver Exception: " + e.toString());
			}
		}
	};

	private void setLocale() {
		try {
			String languageCode = PreferenceData.getStringPref("language", MenuActivity.this);
			// For example "fr" becomes the default Locale and is applied to the base context's
			// resources, so strings loaded afterwards use it.
			if (languageCode != null && languageCode.length() > 0) {
				Locale locale = new Locale(languageCode);
				Locale.setDefault(locale);
				Configuration configuration = new Configuration();
				configuration.locale = locale;
				getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
			}
		} catch (Exception e) {
		}
	}


	public void showFeatures() {
		try {
			// Shows the premium feature list; only the purchase button in its footer gets a
			// listener.
			final Dialog purchaseDialog = new Dialog(this, R.style.AppBaseTheme);
			purchaseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			purchaseDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			purchaseDialog.setContentView(R.layout.premium_feature_dialog);
			final LinearLayout linearFooter = (LinearLayout) purchaseDialog.findViewById(R.id.layout_footer);
			final Button buttonPurchase = (Button) linearFooter.findViewById(R.id.button_purchase);

			buttonPurchase.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					purchaseDialog.dismiss();
					// Created lazily and kept in Global so other screens and the receiver share
					// one tracker.
					if (Global.maTracker == null) {
						Global.maTracker = new MATracker(MenuActivity.this, sessionId);
					}
					Global.maTracker.sendEvent("upgrade", "Ok", new EventTrackerListener() {
						@Override
						public void onSendEventComplete(JSONObject response) {
							Logcat.e(TAG, "Event_upgrade sent successfully: " + response.toString());
						}

						@Override
						public void onSendEventError(String error) {
						}
					}, MenuActivity.this);

					Utility.setPaymentValues(MenuActivity.this);
					// Registered before the billing activity starts so events it broadcasts while
					// running are received.
					LocalBroadcastManager.getInstance(MenuActivity.this).registerReceiver(mPaymentEventReceiver,
							new IntentFilter("Payment_SDK_Events"));
					Intent intent = new Intent(MenuActivity.this, MobileArts_BillingActivity.class);
					intent.putExtra("FromWhere", "InsideApp");
					startActivityForResult(intent, BILLING_CODE);
				}
			});
			purchaseDialog.show();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BILLING_CODE) {
			if (resultCode == RESULT_OK) {
				// Counts only a purchase that is active now and was not already held, so an
				// existing subscription does not fire the Adjust event or dump again.
				if (MobileArts_Billing.getBillingStatus(MenuActivity.this)
						&& !MobileArts_Billing
						.getIsAlreadySubscribed(MenuActivity.this)) {
					AdjustEvent adjustEvent = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
					Adjust.trackEvent(adjustEvent);

					if (Global.maTracker == null) {
						Global.maTracker = new MATracker(MenuActivity.this, sessionId);
					}
					String msisdn = MobileArts_Billing.getCorrectedPhoneNumber(MenuActivity.this);
					Global.maTracker.DumpRelatedTo("AdjustDump", msisdn, MenuActivity.this);

				}
			}
			if (resultCode == RESULT_CANCELED) {
				// Handle cancel
				Logcat.e(TAG, "Result: Payment Unsuccessful");
			}
		}
		// Runs for every request code and result, ending the receiver registration made before
		// billing started.
		LocalBroadcastManager.getInstance(MenuActivity.this).unregisterReceiver(mPaymentEventReceiver);
	}

}
