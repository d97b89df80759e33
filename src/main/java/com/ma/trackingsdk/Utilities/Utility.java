/*
 * Collects device, app and network details for the tracking SDK and formats them as URL query
 * fragments that start with "&". getURLOfDeviceDetails builds key/value pairs from Build fields,
 * the secure Android ID, the push token held by RegistrationIntentService and the package version.
 * getAuth_SDKVerParameters adds a per-call UUID and an MD5 signature over the client GUID plus
 * that UUID. getPhoneNumber looks first among device accounts for a name shaped like a number,
 * then falls back to the SIM line number. getGoogleAdId fills the shared static AdvertisingId, so
 * other code reading it may still see the initial value until the lookup finishes.
 */
package com.ma.trackingsdk.Utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ma.trackingsdk.GCM.RegistrationIntentService;
import com.ma.trackingsdk.MATracker;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Utility {

	/**
	 * Written only by getGoogleAdId; in the AsyncTask path it is set both in doInBackground and
	 * again in onPostExecute, so readers on other threads can see it change at either point.
	 */
	public static String AdvertisingId="";
	
	
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * Returns the SIM operator code URL-encoded, or null if the telephony lookup or the encoding
	 * throws; a digits-only code such as "31026" passes through encoding unchanged.
	 */
	public static String getPLMN(Context context) {
		String cardOperator = null;
		try {
			TelephonyManager tel = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			cardOperator = tel.getSimOperator();
			cardOperator = URLEncoder.encode(cardOperator);

		} catch (Exception e) {
			Logcat.e("error", e.toString());
			cardOperator = null;
		}
		return cardOperator;

	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceOS() {
		return Build.VERSION.SDK;
	}

	public static String getDeviceType() {

		return Build.BRAND;
	}

	/**
	 * Every value is URL-encoded except Platform, AndroidHashKey and versioncode. An exception
	 * stops building at the failing step and the partial string gathered so far is returned, so
	 * only the later keys are lost.
	 */
	public static String getURLOfDeviceDetails(Context context) {
		String deviceInfo = "";
		try {
			deviceInfo += ("&board=" + URLEncoder.encode(Build.BOARD));
			deviceInfo += ("&bootloader=" + URLEncoder.encode(Build.BOOTLOADER));
			deviceInfo += ("&device=" + URLEncoder.encode(Build.DEVICE));
			deviceInfo += ("&display=" + URLEncoder.encode(Build.DISPLAY));
			deviceInfo += ("&manufacturer=" + URLEncoder
					.encode(Build.MANUFACTURER));
			deviceInfo += ("&product=" + URLEncoder.encode(Build.PRODUCT));
			deviceInfo += ("&serial=" + URLEncoder.encode(Build.SERIAL));
			deviceInfo += ("&deviceid=" + URLEncoder.encode(getDeviceId(context)));
			deviceInfo += ("&model=" + URLEncoder.encode(getDeviceModel()));
			deviceInfo += ("&os=" + URLEncoder.encode(getDeviceOS()));
			deviceInfo += ("&Platform=" + "Android");
			// Concatenated without encoding; a null token appears as the literal text "null".
			deviceInfo += ("&AndroidHashKey=" + RegistrationIntentService.mToken);
			deviceInfo += ("&packagename=" + URLEncoder.encode(context
					.getPackageName()));


			// A NameNotFoundException here is caught below, so the result then ends after
			// packagename with no version fields.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			deviceInfo += "&versioncode=" + packageInfo.versionCode;
			deviceInfo += ("&versionname=" + URLEncoder.encode(packageInfo
					.versionName));

		} catch (Exception e) {
			Logcat.e("Error", e.toString());
		}
		return deviceInfo;
	}

	/**
	 * Reads the "com.ma.ServiceId" entry from the application's manifest meta-data; gives back the
	 * initial value when the package lookup fails or there is no meta-data at all, and null when
	 * meta-data exists but lacks that key.
	 */
	public static String getServiceId(Context context) {
		String appServiceCode = "";
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;

			if (bundle != null) {
				appServiceCode = bundle.getString("com.ma.ServiceId");
			}

		} catch (PackageManager.NameNotFoundException e) {
			Logcat.e("error", "" + e.toString());
		}

		return appServiceCode;

	}

	/**
	 * Prefers an account-derived number, else the SIM line number, then strips one international
	 * prefix, checking "+" before "00": "+441234" becomes "441234" and "0044123" becomes "44123".
	 * A null or empty result is returned as null.
	 */
	public static String getPhoneNumber(Context c) {
		String mPhoneNumber = null;
		
		if (getViberPhoneNumberIfAvailalbe(c) != null) {
			mPhoneNumber = getViberPhoneNumberIfAvailalbe(c);
		} 
		
	   
		
		if (mPhoneNumber == null || mPhoneNumber == "") {
			TelephonyManager tMgr = (TelephonyManager) c
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number can be null or empty on some SIMs; the check below turns both into
			// null.
			mPhoneNumber = tMgr.getLine1Number();
			Logcat.e("phonenumber in method", "number:" + mPhoneNumber);

		}
		if (mPhoneNumber != null && !mPhoneNumber.isEmpty()) {

			if (mPhoneNumber.startsWith("+")) {
				mPhoneNumber = mPhoneNumber.substring(1,
						mPhoneNumber.length());
			} else if (mPhoneNumber.startsWith("00")) {

				mPhoneNumber = mPhoneNumber.substring(2,
						mPhoneNumber.length());
			}
		} else {
			mPhoneNumber = null;
		}
		
		

		return mPhoneNumber;
	}

	/**
	 * Returns the first account name starting with "+" or "0", in the order AccountManager lists
	 * accounts, or null if none does. Account type is not checked, so any account whose name has
	 * that shape matches, while names such as email addresses are skipped.
	 */
	public static String getViberPhoneNumberIfAvailalbe(Context c) {
		String viberNumber = null;

		AccountManager am = AccountManager.get(c);

		Account[] accounts = am.getAccounts();

		for (Account ac : accounts) {

			if (ac.name != null) {
				if (ac.name.startsWith("+") || ac.name.startsWith("0")) {
					return ac.name;
				}

			}

		}

		return viberNumber;
	}

	/**
	 * Hex-encodes the MD5 digest of the input's bytes in the platform default charset. Masking
	 * with 0xFF keeps negative bytes positive, so byte -1 gives "ff", and padding turns byte 10's
	 * "a" into "0a". The result is 32 lowercase hex characters, or the initial value if MD5 is
	 * unavailable.
	 */
	public final static String getMD5Hash(String input) {
		MessageDigest md;
		String md5 = "";
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(input.getBytes());

			byte[] digestBytes = md.digest();
			int len = digestBytes.length;
			// Two hex characters per digest byte: 16 bytes give a capacity of 32.
			StringBuilder sb = new StringBuilder(len << 1);
			for (byte digestByte : digestBytes) {
				String h = Integer.toHexString(digestByte & 0xFF);
				while (h.length() < 2)
					h = "0" + h;
				sb.append(h);
			}
			md5 = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return md5;

	}

	/**
	 * A fresh random UUID is sent as TransationID and also appended to CLIENT_GUID before hashing,
	 * so the signature differs on every call while the GUID itself never appears in the output.
	 * createdAt is epoch milliseconds at build time.
	 */
	public static String getAuth_SDKVerParameters() {
		String transactionID = UUID.randomUUID().toString();
		String fullHashcode = MATracker.CLIENT_GUID + transactionID;
		String signature = getMD5Hash(fullHashcode);
		String transactionparameter = "&TransationID=" + transactionID + "&HashSignature=" + signature +
				"&ClientKey=" + MATracker.CLIENT_KEY  + "&sdkversion=" + MATracker.SDK_VERSION +"&TrackingSDK=8.02"+
				"&trackingsessionid="+MATracker.sessionId + "&createdAt="+System.currentTimeMillis();
		return transactionparameter;

	}

	/**
	 * True only when a manager exists, an active network exists and it reports connected or
	 * connecting; otherwise false.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			if (cm.getActiveNetworkInfo() != null) {
				return cm.getActiveNetworkInfo().isConnectedOrConnecting();
			}
		}
		return false;
	}

	/**
	 * Off the main thread the ID is read synchronously before returning. On the main thread it
	 * starts an AsyncTask and returns at once, so AdvertisingId is not yet updated when the call
	 * returns.
	 */
	public static void getGoogleAdId(final Context context) {


		if (Looper.myLooper() != Looper.getMainLooper())
		{
			Logcat.e("info","GoogleAdId being read in the background");
			AdvertisingId = getPlayAdId(context);
			Logcat.e("info", "GoogleAdId read " + AdvertisingId);

		}
		else {
			Logcat.e("info","GoogleAdId being read in the foreground");
			new AsyncTask<Context, Void, String>() {

				@Override
				protected String doInBackground(Context... params) {
					Context ctx = params[0];
					String playAdiId = getPlayAdId(ctx);
					Logcat.e("info", "GoogleAdId read " + playAdiId);
					Utility.AdvertisingId = playAdiId;
					return playAdiId;
				}

				@Override
				protected void onPostExecute(String playAdiId) {
					Logcat.e("gpsadid", "id->" + playAdiId);
					// Runs on the main thread and stores the same value doInBackground already
					// wrote.
					Utility.AdvertisingId = playAdiId;
				}
			}.execute(context);
		}
	}



	public static String getPlayAdId(Context context) {

		return Reflection.getPlayAdId(context);
	}
}
