package com.ma.trackingsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ma.trackingsdk.GCM.RegistrationIntentService;
import com.ma.trackingsdk.Utilities.Logcat;
import com.ma.trackingsdk.Utilities.TrackingSDK_JSONParser;
import com.ma.trackingsdk.Utilities.Utility;
import com.ma.trackingsdk.interfaces.BroadCastTrackerListener;
import com.ma.trackingsdk.interfaces.EventTrackerListener;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MATracker {

	public static MATracker sInstance;

	private String mServiceId;
	private String mPLMN;
	private String mDeviceId;
	private String mOS;
	private String mDeviceModel;
	public static String sessionId = "";

	public static String SDK_VERSION = "8";
	private static String TAG = "TrackingSDK_MATracker";
	public static String CLIENT_GUID = "";
	public static String CLIENT_KEY = "";

	private static final int PUT = 3;
	private static final int DELETE = 4;
	private static final int GET = 1;
	private static final int POST = 2;

	private String errorText = "";

	public static final String PREFS_SETTINGS = "TrackingSDKPref";
	public static final String KEY_ISADDTOINSTTALLCALLED = "addtoinsttallcalled";

	// android context
	private Context mContext;

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Function to send install data to tracking server. This function syncs the
	 * data on servers using APIs.
	 * 
	 * @param c
	 *            - android context
	 * @param sId
	 *            - google play click id or session id due to some technical
	 *            reason.
	 */
	public MATracker(Context c, String sId) {
		mContext = c;
		sessionId = sId;

		/*
		 * initializing resources from manifest/strings which has credentials
		 * information for web services and servers
		 */

		// if true then continue
		if (getResourcesFromString(c)) {

			try {
				// configuration for all device related requests
				setupDeviceValues();

				Logcat.e(TAG, "service id: " + mServiceId);

				// option to get tracker for event calling later
				sInstance = MATracker.this;

				Utility.getGoogleAdId(mContext);

				// check if addtoinstall not called and network is avilable
				if (!getIsAddToInstallCalled() && Utility.isOnline(c))
					addToInstall(mContext);

				// register gcm to receive push notification. This process runs
				// in background
				if (checkPlayServices()) {

					try {
						Intent intent = new Intent(mContext,
								RegistrationIntentService.class);
						mContext.startService(intent);
					} catch (Exception e) {
						Logcat.e(TAG, "error while starting playservie");
					}
				}
			} catch (Exception e) {
				Logcat.e(TAG, "error in constructor");
			}
		} else {
			Logcat.e(TAG, "error in constructor");
		}

	}

	/**
	 * function to open the user supplied browser to track installs when source
	 * of installation is unknown.
	 */
	public void openExtBrowser() {
		String url = "http://offers.tracker.example/LP/LP_new/LP2.html?serviceId="
				+ mServiceId;

		/*
		 * append device parameters to url
		 */
		url += Utility.getURLOfDeviceDetails(mContext);
		url += Utility.getAuth_SDKVerParameters();

		// check if google adid is available set it else call to get id
		if (Utility.AdvertisingId.length() == 0) {
			Utility.getGoogleAdId(mContext);

			url += "&gps_adid=" + Utility.AdvertisingId;
		} else {
			url += ("&gps_adid=" + Utility.AdvertisingId);
		}

		Logcat.e(TAG, "browser url: " + url);

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		mContext.startActivity(browserIntent);
	}

	/**
	 * Function fetches device related parameters like device id, plmn, os
	 * version and device model
	 */
	public void setupDeviceValues() {
		try {

			mDeviceId = Utility.getDeviceId(mContext);
			mPLMN = Utility.getPLMN(mContext);
			mOS = Utility.getDeviceOS();
			mDeviceModel = Utility.getDeviceModel();

		} catch (Exception e) {
			Logcat.e(TAG, "Error: " + e.toString());
		}
	}

	/**
	 * Function to fetch the credentials from manifest file to initialize SDK
	 * 
	 * @param c
	 *            - android context
	 * @return <b>boolean</b> true if all credentials received otherwise false
	 */
	public boolean getResourcesFromString(Context c) {
		try {

			boolean status = true;
			ApplicationInfo ai;

			ai = c.getPackageManager().getApplicationInfo(c.getPackageName(),
					PackageManager.GET_META_DATA);

			mServiceId = ai.metaData.getString("com.ma.ServiceId");
			CLIENT_GUID = ai.metaData.getString("com.ma.ClientGuid");
			CLIENT_KEY = ai.metaData.getString("com.ma.ClientKey");

			if ("".equals(mServiceId) || mServiceId == null) {
				Logcat.e(TAG,
						"please set serviceid in strings file as well as in manifest");
				status = false;
				errorText = "service id  not found";

			} else if ("".equals(CLIENT_GUID) || CLIENT_GUID == null) {
				Logcat.e(TAG,
						"please set client guid in strings file as well as in manifest");
				status = false;
				errorText = "clicketn guid  not found";

			} else if ("".equals(CLIENT_KEY) || CLIENT_KEY == null) {
				Logcat.e(TAG,
						"please set client key in strings file as well as in manifest");
				status = false;
				errorText = "client key not found";

			}

			return status;
		} catch (Exception e) {
			Logcat.e(TAG, "error: " + e.toString());
			errorText = e.toString();

		}
		return false;
	}

	/**
	 * Function to sync data about given application to tracking server. This is
	 * the entry data for user.
	 * 
	 * @param context
	 *            - android context
	 */
	public void addToInstall(final Context context) {

		new AsyncTask<String, Integer, JSONObject>() {
			String errorMessage = "";
			String deviceURL = "";
			String url = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				/*
				 * append device parameters to url
				 */
				deviceURL = Utility.getURLOfDeviceDetails(context);
			}

			@Override
			protected JSONObject doInBackground(String... params) {
				JSONObject json = null;
				try {

					url = "https://tracker.example/API/Auth/Tracking/AddToInstalls.aspx?serviceid="
							+ mServiceId + "&plmn=" + mPLMN;

					// append auth params to url
					url += Utility.getAuth_SDKVerParameters();

					url += deviceURL;
					url += "&gps_adid=" + Utility.AdvertisingId;

					Logcat.e(TAG, "add to install Url: " + url);

					TrackingSDK_JSONParser jsonParser = new TrackingSDK_JSONParser();

					json = jsonParser.getJSONFromUrl(url);

				} catch (Exception e) {
					Logcat.e(TAG, "JSON Parser Error parsing data "
							+ e.toString());
					errorMessage = e.toString();
				}

				return json;

			}

			@Override
			protected void onPostExecute(JSONObject result) {
				if (result != null) {
					try {
						Logcat.e(TAG, "addtoinstall: " + result.toString());
						// check if error field doesnt exist then leave
						if (result.has("Error")) {
							if (result.getInt("Error") == 0) {
								// change value to true in preferences
								setIsAddToInstallCalled(true);

								// send message to hosting (client app)
								sendMessageToHostingApp("install");

								String installer = mContext.getPackageManager()
										.getInstallerPackageName(
												mContext.getPackageName());

								// no installer recorded: install source is unknown
								if (installer == null) {
									openExtBrowser();
								}

							}
						}
					} catch (Exception e) {
						try {
							Logcat.e(TAG, "addtoinstall: " + e.toString());
						} catch (Exception e1) {
							Logcat.e(TAG,
									"Addtoinstall on post: " + e1.toString());
						}
					}

				}

			}

		}.execute();
	}

	/**
	 * Function to send broadcast regarding traffic source
	 * 
	 * @param context
	 *            - android context
	 * @param trackerListener
	 *            - broadcast listener will return the response from tracking
	 *            server regarding broadcast request
	 * */
	public void broadcast(final String referrer,
			final BroadCastTrackerListener trackerListener, Context context) {

		new AsyncTask<String, Integer, JSONObject>() {
			String errorMessage = "";
			String deviceURL = "";
			String url;

			@Override
			protected void onPreExecute() {

				/*
				 * append device parameters to url
				 */
				deviceURL = Utility.getURLOfDeviceDetails(context);

				super.onPreExecute();
			}

			@Override
			protected JSONObject doInBackground(String... params) {
				JSONObject json = null;
				try {
					url = "https://tracker.example/API/Auth/Tracking/Broadcast.aspx?serviceid="
							+ mServiceId;

					// append auth params to url
					url += Utility.getAuth_SDKVerParameters();

					url += deviceURL;

					// check if google adid is available set it else call to
					// get id
					if (Utility.AdvertisingId.length() == 0) {
						Utility.getGoogleAdId(mContext);

						url += ("&gps_adid=" + Utility.AdvertisingId);
					} else {
						url += ("&gps_adid=" + Utility.AdvertisingId);
					}

					url += "&TrafficSource=Google";

					if (referrer != null) {
						url += "&referrer="
								+ referrer;
					} else {
						url += "&referrer=";
					}

					Logcat.e(TAG, "broadcast url: " + url);

					TrackingSDK_JSONParser jsonParser = new TrackingSDK_JSONParser();
					json = jsonParser.getJSONFromUrl(url);

				} catch (Exception e) {
					Logcat.e(TAG, "JSON Parser Error parsing data "
							+ e.toString());
					errorMessage = e.toString();
				}
				return json;
			}

			@Override
			protected void onPostExecute(JSONObject result) {

				try {
					if (result != null) {
						Logcat.e(TAG, "broadcasts: " + result.toString());

					}

					if (trackerListener != null)
						if (result != null)
							trackerListener.onBroadCastComplete(result);
						else
							trackerListener.onBroadCastError(errorMessage);
				} catch (Exception e) {
					Logcat.e(TAG, "broadcast onpost: " + e.toString());
				}
			}

		}.execute();
	}

	/**
	 * function to sync event data from user to tracking server
	 * 
	 * @param context
	 *            - android context
	 * @param event
	 *            - name of custom event
	 * @param value
	 *            - value of event
	 * @param trackerListener
	 *            - events listener to get response from tracking server
	 */
	public void sendEvent(final String event, final String value,
			final EventTrackerListener trackerListener,
			final Context context) {

		setupDeviceValues();

		new AsyncTask<String, Integer, JSONObject>() {
			String errorMessage = "";
			String deviceURL = "";
			String url = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				/*
				 * append device parameters to url
				 */
				deviceURL = Utility.getURLOfDeviceDetails(context);

			}

			@Override
			protected JSONObject doInBackground(String... params) {
				JSONObject json = null;
				try {

					url = "https://tracker.example/API/Auth/Tracking/SendEvent.aspx?serviceid="
							+ mServiceId
							+ "&mode=SDK"
							+ "&value="
							+ URLEncoder.encode(String.valueOf(value))
							+ "&plmn="
							+ mPLMN
							+ "&Event=" + URLEncoder.encode(String.valueOf(event));

					// append auth params to url
					url += Utility.getAuth_SDKVerParameters();

					url += deviceURL;

					// check if google adid is available set it else call to
					// get id
					if (Utility.AdvertisingId.length() == 0) {
						Utility.getGoogleAdId(mContext);

						url += ("&gps_adid=" + Utility.AdvertisingId);
					} else {
						url += ("&gps_adid=" + Utility.AdvertisingId);
					}

					Logcat.e(TAG, "send event Url: " + url);

					TrackingSDK_JSONParser jsonParser = new TrackingSDK_JSONParser();
					json = jsonParser.getJSONFromUrl(url);

				} catch (Exception e) {
					Logcat.e(TAG, "JSON Parser Error parsing data "
							+ e.toString());
					errorMessage = e.toString();
				}

				return json;

			}

			@Override
			protected void onPostExecute(JSONObject result) {
				if (result != null) {
					Logcat.e(TAG, "send event: " + result.toString());

				}

				if (trackerListener != null) {
					if (result != null) {
						trackerListener.onSendEventComplete(result);
					} else {
						trackerListener.onSendEventError(errorMessage);
					}
				}

			}

		}.execute();
	}

	/**
	 * This function would be called to publish error to tracking server if any
	 * 
	 * @param relatedTo
	 *            - what the reported error relates to
	 * @param value
	 *            - error value
	 * @param context
	 *            - android context
	 */
	public void DumpRelatedTo(String relatedTo, String value, Context context) {

		setupDeviceValues();

		new AsyncTask<String, Integer, JSONObject>() {
			String errorMessage = "";
			String deviceURL = "";
			String url = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				/*
				 * append device parameters to url
				 */
				deviceURL = Utility.getURLOfDeviceDetails(context);

			}

			@Override
			protected JSONObject doInBackground(String... params) {
				JSONObject json = null;
				try {
					url = "http://test.com?serviceid=" + mServiceId
							+ "&mode=SDK" + "&plmn=" + mPLMN;

					// append auth params to url
					url += (deviceURL + Utility.getAuth_SDKVerParameters());

					url = "https://trk.tracker.example/tracker/apis/dumperror-sdks?SourceURL="
							+ URLEncoder.encode(url) + "&Value=" + URLEncoder.encode(String.valueOf(value));

					url += "&SourceResponse=&RelatedTo=" + URLEncoder.encode(String.valueOf(relatedTo));

					// check if google adid is available set it else call to
					// get id
					if (Utility.AdvertisingId.length() == 0) {
						Utility.getGoogleAdId(mContext);

						url += "&gps_adid=" + Utility.AdvertisingId;
					} else {
						url += ("&gps_adid=" + Utility.AdvertisingId);
					}
					Logcat.e(TAG, "dump url: " + url);

					TrackingSDK_JSONParser jsonParser = new TrackingSDK_JSONParser();
					json = jsonParser.getJSONFromUrl(url);

				} catch (Exception e) {
					Logcat.e(TAG, "JSON Parser Error parsing data "
							+ e.toString());
					errorMessage = e.toString();
				}
				return json;

			}

			@Override
			protected void onPostExecute(JSONObject result) {
				if (result != null) {
					Logcat.e(TAG, "dump event: " + result.toString());

				}

			}

		}.execute();
	}

	// this function is used for sending messages to client (hosting app)
	private void sendMessageToHostingApp(String msg) {

		Logcat.d(TAG, "sender Broadcasting message");
		Intent intent = new Intent("Tracking_SDK_Events");
		intent.putExtra("TRACKING_EVENT_MSG", msg);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	private void setIsAddToInstallCalled(Boolean value) {
		SharedPreferences settings = mContext.getSharedPreferences(
				PREFS_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_ISADDTOINSTTALLCALLED, value);

		// Commit the edits!
		editor.commit();

	}

	private Boolean getIsAddToInstallCalled() {
		SharedPreferences preferences = mContext.getSharedPreferences(
				PREFS_SETTINGS, Context.MODE_PRIVATE);

		return preferences.getBoolean(KEY_ISADDTOINSTTALLCALLED, false);
	}

	private boolean checkPlayServices() {

		boolean isSupported = true;
		try {
			GoogleApiAvailability apiAvailability = GoogleApiAvailability
					.getInstance();
			int resultCode = apiAvailability
					.isGooglePlayServicesAvailable(mContext);
			if (resultCode != ConnectionResult.SUCCESS) {
				if (apiAvailability.isUserResolvableError(resultCode)) {
					apiAvailability.getErrorDialog((Activity) mContext,
							resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
							.show();
				} else {
					Logcat.i(TAG,
							"device related: This device is not supported.");
				}
				isSupported = false;
			} else {
				isSupported = true;
			}
		} catch (Exception e) {
			Logcat.e(TAG, "Error in checking googleplay services");
			isSupported = false;
		}
		return isSupported;
	}

}
