/*
 * Holds billing settings in one shared instance that is filled from server JSON and mirrored in
 * shared preferences. getInstance creates the instance on first use and reloads several fields
 * from preferences on every call. getPaymentInfo and the JSON parsers work on that instance and
 * need it created first, while saveSharedPreferences does nothing when it is absent. Parsed values
 * pass through setSettingsToObject and the per-field setters, then saveSharedPreferences writes
 * them back to preferences. The static preference getters read stored values directly and do not
 * consult the instance.
 */
package com.ma.paymentsdk.objects;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.ma.paymentsdk.sdktextobjects.SDKTexts;
import com.ma.paymentsdk.themeobjects.ThemeNew;
import com.ma.paymentsdk.utilities.Logcat;
import com.ma.paymentsdk.utilities.MobileArts_JSONParser;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;
import com.ma.paymentsdk.utilities.MobileArts_Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing Information is retrieved and stored in this class
 * 
 */

public class MobileArts_Billing {
	/**
	 * Static, so the instance setter and getter below share one value across every instance, not
	 * just the singleton.
	 */
	public static String sessionId;
	private static final String TAG = "MobileArts_Billing";
	/**
	 * Created lazily by getInstance; every static parsing and saving method reads or writes this
	 * instance.
	 */
	private static MobileArts_Billing mBillingInfo = null;
	/**
	 * CLIENT_GUID, CLIENT_KEY, GLOBAL_CHARGE_ACCOUNT_ID, ServiceId and Base64Key are set only
	 * through their setters; none is parsed from JSON or saved to preferences here.
	 */
	private String CLIENT_GUID;
	private String CLIENT_KEY;
	private String GLOBAL_CHARGE_ACCOUNT_ID;
	private String ServiceId;
	/**
	 * Set from "PLMN" in payment details and saved under "key_plmn", but getInstance does not
	 * reload it.
	 */
	private String PLMN;
	/**
	 * Set from "Mobile" in payment details or "CorrectedNumber" in the settings JSON, and saved
	 * under "BillingNumber".
	 */
	private String billingPhoneNumber;
	private String ItemID;
	private String Base64Key;
	private boolean ConsentGateway;
	private boolean autoPincodeDetection;
	private boolean autoPincodeVerification;

	/**
	 * Parsed from "SDKTexts" only in setmBillingInfoFromSettingsJson and never saved to
	 * preferences.
	 */
	private SDKTexts sdkTexts;
	/**
	 * saveSharedPreferences reads this theme's free-link flag, so it must be set before a save for
	 * that flag to be written.
	 */
	private ThemeNew themenew;


	public void setSessionId(String sId) {
		sessionId = sId;

	}

	public String getSessionId() {
		return sessionId;

	}

	/**
	 * @return the sdkTexts
	 */
	public SDKTexts getSdkTexts() {
		return sdkTexts;
	}


	/**
	 * Reads the HTML stored under the "Unsubway" preference, not the instance field; any exception
	 * while reading or parsing is swallowed and the result is null.
	 */
	public static Spanned getUnsubway(Context context) {
		Spanned spannedtext = null;
		try {
			spannedtext = Html.fromHtml(MobileArts_PreferenceData.getStringPref("Unsubway", context));
		} catch (Exception e) {
		}

		return spannedtext;
	}

	/**
	 * @param sdkTexts
	 *            the sdkTexts to set
	 */
	public void setSdkTexts(SDKTexts sdkTexts) {
		this.sdkTexts = sdkTexts;
	}

	/**
	 * @return the themenew
	 */
	public ThemeNew getThemenew() {
		return themenew;
	}

	/**
	 * @param themenew
	 *            the themenew to set
	 */
	public void setThemenew(ThemeNew themenew) {
		this.themenew = themenew;
	}

	/**
	 * 
	 * This function returns the singleton instance of the Billing class
	 * 
	 * @param context
	 * @return Billing instance
	 */
	public static MobileArts_Billing getInstance(Context context) {

		// Only the creation is guarded; the loads below run on every call, so values set on the
		// instance but not yet saved are replaced by the stored ones.
		if (null == mBillingInfo) {
			mBillingInfo = new MobileArts_Billing();
		}

		// initialize mBillingInfo data from shared preferences
		mBillingInfo.setSMSPrefix(MobileArts_PreferenceData.getStringPref("SMSPrefix", context));
		mBillingInfo.setCountryCode(MobileArts_PreferenceData.getStringPref("CountryCode", context));
		mBillingInfo.setStartupMode(MobileArts_PreferenceData.getStringPref("StartupMode", context));
		mBillingInfo.setMode(MobileArts_PreferenceData.getStringPref("Mode", context));

		mBillingInfo.setDisclaimer(MobileArts_PreferenceData.getStringPref("Disclaimer", context));
		mBillingInfo.setChargingDisclaimer(MobileArts_PreferenceData.getStringPref("ChargingDisclaimer", context));
		mBillingInfo.setUnsubway(MobileArts_PreferenceData.getStringPref("Unsubway", context));
		// These two flags are written on every save, so after one save they always match the last
		// values the instance held.
		mBillingInfo.setAutoPincodeDetection(MobileArts_PreferenceData.getBooleanPref("autopincodedetection", context));
		mBillingInfo.setAutoPincodeVerification(MobileArts_PreferenceData.getBooleanPref("autopincodeverification",
				context));
		// PLMN, phone number, service id and the other fields are not reloaded here; they keep
		// whatever was last set in memory, which is null in a new instance.
		return mBillingInfo;
	}

	// Getter for billing status
	public static boolean getBillingStatus(Context context) {
		// getPaymentDetailsFromJson forces this flag true when
		// MobileArts_Utility.isTestFullFeature is set; nothing in this class sets it false.
		return MobileArts_PreferenceData.getBooleanPref("purchaseStatus", context);
	}

	public static String getCorrectedPLMN(Context context) {
		// Returns the last non-empty PLMN saved, which may differ from the instance's PLMN field.
		return MobileArts_PreferenceData.getStringPref("key_plmn", context);
	}

	public static String getCorrectedPhoneNumber(Context context) {
		return MobileArts_PreferenceData.getStringPref("BillingNumber", context);
	}

	/**
	 * Reads the stored value, which can differ from the instance's CountryCode until the next save
	 * or getInstance call.
	 */
	public static String getCountryCode(Context context) {
		return MobileArts_PreferenceData.getStringPref("CountryCode", context);
	}

	// Getter for Billing Mode
	public static String getBillingMode(Context context) {
		return MobileArts_PreferenceData.getStringPref("Mode", context);

	}

	// Getter for already subscribed flag
	public static boolean getIsAlreadySubscribed(Context context) {
		// The key is spelled as stored; no method in this class writes it.
		return MobileArts_PreferenceData.getBooleanPref("alrady_subscribed", context);

	}

	public static boolean getIsFreelink(Context context) {
		// Written by saveSharedPreferences from the theme's free-link show flag.
		return MobileArts_PreferenceData.getBooleanPref("isfreelink", context);
	}

	/**
	 * Set from "CGURL" in settings and reset to empty when that key is absent.
	 */
	private String CGURL;

	private String ID_SMS_OptIn_Short_code;
	private String ID_SMS_OptOut_Short_code;

	public String getCGURL() {
		return CGURL;
	}

	public void setCGURL(String cGURL) {
		CGURL = cGURL;
	}

	public String getSMS_OptIn_Short_code() {
		return ID_SMS_OptIn_Short_code;
	}

	public void setSMS_OptIn_Short_code(String sms_OptIn_Short_code) {
		ID_SMS_OptIn_Short_code = sms_OptIn_Short_code;
	}

	public int getCG_TYPE() {
		return ID_CG_TYPE;
	}

	public void setCG_TYPE(int cG_TYPE) {
		ID_CG_TYPE = cG_TYPE;
	}

	public int getID_SDK_VERSION() {
		return ID_SDK_VERSION;
	}

	public void setID_SDK_VERSION(int iD_SDK_VERSION) {
		ID_SDK_VERSION = iD_SDK_VERSION;
	}

	public String getSMS_OptOut_Short_code() {
		return ID_SMS_OptOut_Short_code;
	}

	public void setSMS_OptOut_Short_code(String sms_OptOut_Short_code) {
		ID_SMS_OptOut_Short_code = sms_OptOut_Short_code;
	}

	/**
	 * Set from "CGType" in payment details, defaulting to 1 when the key is absent.
	 */
	private int ID_CG_TYPE;

	/**
	 * Filled from the "IDSDKVendor" settings key, defaulting to 1 when absent.
	 */
	private int ID_SDK_VERSION;

	// Getter for Language Code
	public String getLanguage() {
		// Set only through setLanguage; getPaymentInfo sends it as the langcode parameter.
		return Language;

	}

	private String JsonMessage;

	public String getJsonMessage() {
		return JsonMessage;
	}

	public void setJsonMessage(String jsonMessage) {
		JsonMessage = jsonMessage;
	}

	private String FromWhere;

	public String getFromWhere() {
		return FromWhere;
	}

	public void setFromWhere(String fromWhere) {
		FromWhere = fromWhere;
	}

	private int ErrorCode;

	public int getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(int errorCode) {
		ErrorCode = errorCode;
	}

	private String Language;

	public String getCLIENT_GUID() {
		return CLIENT_GUID;
	}

	public void setCLIENT_GUID(String cLIENT_GUID) {
		CLIENT_GUID = cLIENT_GUID;
	}

	public String getCLIENT_KEY() {
		return CLIENT_KEY;
	}

	public void setCLIENT_KEY(String cLIENT_KEY) {
		CLIENT_KEY = cLIENT_KEY;
	}

	public String getGLOBAL_CHARGE_ACCOUNT_ID() {
		return GLOBAL_CHARGE_ACCOUNT_ID;
	}

	public void setGLOBAL_CHARGE_ACCOUNT_ID(String gLOBAL_CHARGE_ACCOUNT_ID) {
		GLOBAL_CHARGE_ACCOUNT_ID = gLOBAL_CHARGE_ACCOUNT_ID;
	}

	public String getServiceId() {
		return ServiceId;
	}

	public void setServiceId(String serviceId) {
		ServiceId = serviceId;
	}

	public String getPLMN() {
		return PLMN;
	}

	public void setPLMN(String pLMN) {
		PLMN = pLMN;
	}

	public String getBillingPhoneNumber() {
		return billingPhoneNumber;
	}

	public void setBillingPhoneNumber(String billingPhoneNumber) {
		this.billingPhoneNumber = billingPhoneNumber;
	}

	public String getItemID() {
		return ItemID;
	}

	public void setItemID(String itemID) {
		ItemID = itemID;
	}

	public boolean isAutoPincodeDetection() {
		return autoPincodeDetection;
	}

	public void setAutoPincodeDetection(boolean autoPincodeDetection) {
		this.autoPincodeDetection = autoPincodeDetection;
	}

	public boolean isAutoPincodeVerification() {
		return autoPincodeVerification;
	}

	public void setAutoPincodeVerification(boolean autoPincodeVerification) {
		this.autoPincodeVerification = autoPincodeVerification;
	}

	public boolean getConsentGateway() {
		return ConsentGateway;
	}

	/**
	 * Set from payment details, defaulting to false when absent, and never saved to preferences.
	 */
	public void setConsentGateway(boolean consentGateway) {
		ConsentGateway = consentGateway;
	}

	public String getBase64Key() {
		return Base64Key;
	}

	public void setBase64Key(String base64Key) {
		Base64Key = base64Key;
	}

	/**
	 * Differs from the static getUnsubway(Context), which reads the preference; this field reaches
	 * that preference only when it is non-empty at save time.
	 */
	private String unsubway;

	public String getUnsubway() {
		return unsubway;
	}

	public void setUnsubway(String unsubway) {
		this.unsubway = unsubway;
	}

	/**
	 * Saved under the "SMSNumber" preference key; reset to empty when payment details lack it.
	 */
	private String PINCODE_SenderID;

	public String getPINCODE_SenderID() {
		return PINCODE_SenderID;
	}

	public void setPINCODE_SenderID(String sMSNumber) {
		this.PINCODE_SenderID = sMSNumber;
	}

	/**
	 * @return the sMSPrefix
	 */
	public String getSMSPrefix() {
		return SMSPrefix;
	}

	/**
	 * @param sMSPrefix
	 *            the sMSPrefix to set
	 */
	public void setSMSPrefix(String sMSPrefix) {
		SMSPrefix = sMSPrefix;
	}

	/**
	 * @return the mode
	 */
	public String getMode() {
		return Mode;
	}

	/**
	 * @param mode
	 *            the mode to set
	 */
	public void setMode(String mode) {
		Mode = mode;
	}

	/**
	 * @return the disclaimer
	 */
	public String getDisclaimer() {
		return Disclaimer;
	}

	/**
	 * @param disclaimer
	 *            the disclaimer to set
	 */
	public void setDisclaimer(String disclaimer) {
		Disclaimer = disclaimer;
	}

	/**
	 * @return the chargingDisclaimer
	 */
	public String getChargingDisclaimer() {
		return ChargingDisclaimer;
	}

	/**
	 * @param chargingDisclaimer
	 *            the chargingDisclaimer to set
	 */
	public void setChargingDisclaimer(String chargingDisclaimer) {
		ChargingDisclaimer = chargingDisclaimer;
	}

	/**
	 * @return the middleDisclaimer
	 */
	public String getMiddleDisclaimer() {
		return MiddleDisclaimer;
	}

	/**
	 * @param middleDisclaimer
	 *            the middleDisclaimer to set
	 */
	public void setMiddleDisclaimer(String middleDisclaimer) {
		MiddleDisclaimer = middleDisclaimer;
	}

	/**
	 * @return the vcodeDisclaimer
	 */
	public String getVcodeDisclaimer() {
		return VcodeDisclaimer;
	}

	/**
	 * @param vcodeDisclaimer
	 *            the vcodeDisclaimer to set
	 */
	public void setVcodeDisclaimer(String vcodeDisclaimer) {
		VcodeDisclaimer = vcodeDisclaimer;
	}

	/**
	 * @return the vcodeChargingDisclaimer
	 */
	public String getVcodeChargingDisclaimer() {
		return VcodeChargingDisclaimer;
	}

	/**
	 * @param vcodeChargingDisclaimer
	 *            the vcodeChargingDisclaimer to set
	 */
	public void setVcodeChargingDisclaimer(String vcodeChargingDisclaimer) {
		VcodeChargingDisclaimer = vcodeChargingDisclaimer;
	}

	// SMS Prefix
	private String SMSPrefix;

	// Billing mode
	private String Mode;

	/**
	 * Disclaimer and ChargingDisclaimer are saved and reloaded through preferences, while the
	 * Middle and two Vcode disclaimers live only in memory; all five keep their old values when
	 * settings omit them.
	 */
	private String Disclaimer;

	private String ChargingDisclaimer;
	private String MiddleDisclaimer;

	private String VcodeDisclaimer;
	private String VcodeChargingDisclaimer;

	// User's country
	private String CountryCode;
	/**
	 * Reset to empty when settings lack "StartupMode"; saved only when non-empty.
	 */
	private String StartupMode;

	/**
	 * @return the countryCode
	 */
	public String getCountryCode() {
		return CountryCode;
	}

	/**
	 * @param countryCode
	 *            the countryCode to set
	 */
	public void setCountryCode(String countryCode) {
		CountryCode = countryCode;
	}

	public String getStartupMode() {
		return StartupMode;
	}

	public void setStartupMode(String startupMode) {
		StartupMode = startupMode;
	}

	public void setLanguage(String language) {
		Language = language;
	}

	/**
	 * Needs getInstance to have run first: with no instance the URL build throws inside the try,
	 * and the method returns null, as it does for any request or parse failure.
	 */
	public static JSONObject getPaymentInfo(String num, Context context) {
		JSONObject jsonPaymentInfo = null;
		try {

			MobileArts_JSONParser jsonParser = null;
			jsonParser = MobileArts_JSONParser.getInstance();
			// Country, service id, PLMN and language come from the instance; device details and
			// SDK version parameters from MobileArts_Utility are appended after the number.
			String url = "https://billing-api.example/API/Auth/Payment/GetPaymentInfo.aspx?country="
					+ mBillingInfo.getCountryCode() + "&serviceid=" + mBillingInfo.getServiceId() + "&PLMN="
					+ mBillingInfo.getPLMN() + "&langcode=" + mBillingInfo.getLanguage() + "&Mobile=" + num
					+ MobileArts_Utility.getURLOfDeviceDetails(context)
					+ MobileArts_Utility.getAuthSDKVerParameters(context);

			Logcat.e(TAG, "getPaymentInfo Url: " + url);
			jsonPaymentInfo = jsonParser.getJSONFromUrl(url);
		} catch (Exception ex) {
			Logcat.e(TAG, "GetPaymentInfo Error: " + ex.toString());
		}
		return jsonPaymentInfo;
	}

	/**
	 * Applies a settings response whose outer JSON must hold "Settings", "ThemeNew" and "SDKTexts"
	 * objects; if any is missing the exception is logged and every later step, including the save,
	 * is skipped.
	 */
	public static void setmBillingInfoFromSettingsJson(JSONObject json, Context context) {
		JSONObject settingsJSONObject;
		try {
			settingsJSONObject = json.getJSONObject("Settings");
			// Forced before the settings are applied; setSettingsToObject never touches Mode, so
			// this value reaches the save.
			mBillingInfo.setMode("DCB");

			if (json.has("CorrectedNumber")) {
				// Assigned to the field directly rather than through the setter; the save below
				// stores it as "BillingNumber".
				mBillingInfo.billingPhoneNumber = json.getString("CorrectedNumber");
			}

			// The theme is set before the save because saveSharedPreferences reads its free-link
			// flag; without it that final write throws and is logged.
			mBillingInfo.setThemenew(new ThemeNew().getThemeFromJson(json.getJSONObject("ThemeNew")));

			mBillingInfo.setSdkTexts(new SDKTexts().getSDKTextFromJson(json.getJSONObject("SDKTexts")));

			MobileArts_Billing.setSettingsToObject(settingsJSONObject);
			MobileArts_Billing.saveSharedPreferences(context);
			// The raw theme JSON is stored last, only when every earlier step succeeded.
			MobileArts_PreferenceData.setStringPref("themejson", context, json.getJSONObject("ThemeNew").toString());
		} catch (Exception ex) {
			Logcat.e(TAG, ex.toString());
		}
	}

	/**
	 * Some absent keys reset their field (country, startup mode, Unsubway, CGURL, and the SDK
	 * version to 1) while absent disclaimers keep their previous value. An exception such as a
	 * non-integer "IDSDKVendor" stops the remaining keys but keeps those already set.
	 */
	public static void setSettingsToObject(JSONObject jsonObject) {
		try {
			if (jsonObject.has("UserCountryCode")) {
				mBillingInfo.setCountryCode(jsonObject.getString("UserCountryCode"));
			} else {
				mBillingInfo.setCountryCode("");
			}
			// Applied after UserCountryCode, so when both keys exist UserCountry wins;
			// {"UserCountryCode":"X","UserCountry":"Y"} leaves Y.
			if (jsonObject.has("UserCountry")) {
				mBillingInfo.setCountryCode(jsonObject.getString("UserCountry"));
			}

			if (jsonObject.has("StartupMode")) {
				mBillingInfo.setStartupMode(jsonObject.getString("StartupMode"));
			} else {
				mBillingInfo.setStartupMode("");
			}

			if (jsonObject.has("Disclaimer")) {
				mBillingInfo.setDisclaimer(jsonObject.getString("Disclaimer"));
			}

			if (jsonObject.has("ChargingDisclaimer")) {
				mBillingInfo.setChargingDisclaimer(jsonObject.getString("ChargingDisclaimer"));
			}

			if (jsonObject.has("MiddleDisclaimer")) {
				mBillingInfo.setMiddleDisclaimer(jsonObject.getString("MiddleDisclaimer"));
			}

			if (jsonObject.has("VcodeDisclaimer")) {
				mBillingInfo.setVcodeDisclaimer(jsonObject.getString("VcodeDisclaimer"));
			}

			if (jsonObject.has("VcodeChargingDisclaimer")) {
				mBillingInfo.setVcodeChargingDisclaimer(jsonObject.getString("VcodeChargingDisclaimer"));
			}

			if (jsonObject.has("Unsubway")) {
				mBillingInfo.setUnsubway(jsonObject.getString("Unsubway"));
			} else {
				mBillingInfo.setUnsubway("");

			}
			if (jsonObject.has("CGURL")) {
				mBillingInfo.setCGURL(jsonObject.getString("CGURL"));

			} else {
				mBillingInfo.setCGURL("");

			}

			if (jsonObject.has("IDSDKVendor")) {
				mBillingInfo.setID_SDK_VERSION(jsonObject.getInt("IDSDKVendor"));

			} else {
				mBillingInfo.setID_SDK_VERSION(1);

			}

		} catch (Exception ex) {
			Logcat.e(TAG, "settings json: " + ex.toString());

		}
	}

	// Set data from parsed JSON object
	public static MobileArts_Billing getPaymentDetailsFromJson(Context context, JSONObject json) {
		// Returns null when json is null or has no "PaymentDetails" array; otherwise it returns
		// the instance even if some elements failed to parse.
		if (json != null) {
			try {
				// get array of payment details. If received status shows none,
				// then there will be no one object. Otherwise,
				// multiple objects received.
				JSONObject jsonObject;
				JSONArray array = json.getJSONArray("PaymentDetails");
				if (array != null) {
					// Each element writes the same singleton fields, so with several elements the
					// last one's values remain; elements with PLMN "A" then "B" leave "B". A
					// failing element is logged and the loop continues.
					for (int i = 0; i < array.length(); i++) {
						jsonObject = array.getJSONObject(i);

						setSettingsToObject(jsonObject);

						try {
							// PLMN and Mobile keep their previous values when absent, unlike the
							// keys below, which reset to empty, false or 1.
							if (jsonObject.has("PLMN")) {
								mBillingInfo.setPLMN(jsonObject.getString("PLMN"));
							}

							if (jsonObject.has("Mobile")) {
								mBillingInfo.setBillingPhoneNumber(jsonObject.getString("Mobile"));
							}

							if (jsonObject.has("PINCODE_SenderID")) {
								mBillingInfo.setPINCODE_SenderID(jsonObject.getString("PINCODE_SenderID"));
							} else {
								mBillingInfo.setPINCODE_SenderID("");
							}

							if (jsonObject.has("SMS_OptIn_Short_code")) {
								mBillingInfo.setSMS_OptIn_Short_code(jsonObject.getString("SMS_OptIn_Short_code"));
							} else {
								mBillingInfo.setSMS_OptIn_Short_code("");
							}

							if (jsonObject.has("SMS_OptOut_Short_code")) {
								mBillingInfo.setSMS_OptOut_Short_code(jsonObject.getString("SMS_OptOut_Short_code"));
							} else {
								mBillingInfo.setSMS_OptOut_Short_code("");
							}

							if (jsonObject.has("Keyword")) {
								mBillingInfo.setSMSPrefix(jsonObject.getString("Keyword"));
							} else {
								mBillingInfo.setSMSPrefix("");
							}

							if (jsonObject.has("BillingMode")) {
								mBillingInfo.setMode(jsonObject.getString("BillingMode"));
							} else {
								mBillingInfo.setMode("");
							}

							if (jsonObject.has("CGType")) {
								mBillingInfo.setCG_TYPE(jsonObject.getInt("CGType"));
							} else {
								mBillingInfo.setCG_TYPE(1);
							}

							if (jsonObject.has("ConsentGateway")) {
								mBillingInfo.setConsentGateway(jsonObject.getBoolean("ConsentGateway"));
							} else {
								mBillingInfo.setConsentGateway(false);
							}

							if (jsonObject.has("AutoPinCodeDetection")) {
								mBillingInfo.setAutoPincodeDetection(jsonObject.getBoolean("AutoPinCodeDetection"));
							} else {
								mBillingInfo.setAutoPincodeDetection(false);
							}

							if (jsonObject.has("AutoPinCodeVerification")) {
								mBillingInfo.setAutoPincodeVerification(jsonObject
										.getBoolean("AutoPinCodeVerification"));
							} else {
								mBillingInfo.setAutoPincodeVerification(false);
							}

							if (jsonObject.has("ItemID")) {
								mBillingInfo.setItemID(jsonObject.getString("ItemID"));
							} else {
								mBillingInfo.setItemID("");
							}

							// Replaces any country taken from this element's settings with the
							// stored preference, so the save writes the old country back;
							// UserCountry "Y" with stored "X" ends as "X".
							String country = MobileArts_PreferenceData.getStringPref("CountryCode", context);
							mBillingInfo.setCountryCode(country);

							// if testfullfeature flag is true, then billing
							// status will always be true
							if (MobileArts_Utility.isTestFullFeature == true) {
								// This can only set the flag true; it never clears it.
								MobileArts_PreferenceData.setBooleanPref("purchaseStatus", context, true);

							}

						} catch (Exception json_ex) {
							Logcat.e(TAG, "jsonObject Exception: " + json_ex.toString());
						}
					}
				}

				// The theme is optional here; if none was ever set, the free-link write in
				// saveSharedPreferences throws and is logged.
				if (json.has("ThemeNew")) {

					mBillingInfo.setThemenew(new ThemeNew().getThemeFromJson(json.getJSONObject("ThemeNew")));

				}
				MobileArts_Billing.saveSharedPreferences(context);

				return mBillingInfo;
			} catch (JSONException json_ex) {
				Logcat.e(TAG, "JSONException Exception: " + json_ex.toString());
				return null;
			}
		} else {
			return null;
		}
	}

	// Saves the current billing info into shared preferences
	public static void saveSharedPreferences(Context context) {

		// Writes nothing when the instance was never created.
		if (mBillingInfo != null) {
			try {
				Logcat.e(TAG, "saveSharedPreferences KEY_SMS_NUMBER: " + mBillingInfo.getPINCODE_SenderID());
				// Strings are stored only when non-empty, so an empty or null field never clears a
				// saved value; a response without Keyword sets SMSPrefix to "" and the old
				// "SMSPrefix" preference stays.
				if (mBillingInfo.getPINCODE_SenderID() != null && mBillingInfo.getPINCODE_SenderID().length() > 0) {
					MobileArts_PreferenceData.setStringPref("SMSNumber", context, mBillingInfo.getPINCODE_SenderID());
				}

				if (mBillingInfo.getBillingPhoneNumber() != null && mBillingInfo.getBillingPhoneNumber().length() > 0) {
					MobileArts_PreferenceData.setStringPref("BillingNumber", context,
							mBillingInfo.getBillingPhoneNumber());
				}

				if (mBillingInfo.getMode() != null && mBillingInfo.getMode().length() > 0) {
					MobileArts_PreferenceData.setStringPref("Mode", context, mBillingInfo.getMode());
				}

				if (mBillingInfo.getPLMN() != null && mBillingInfo.getPLMN().length() > 0) {
					MobileArts_PreferenceData.setStringPref("key_plmn", context, mBillingInfo.getPLMN());
				}

				if (mBillingInfo.getCountryCode() != null && mBillingInfo.getCountryCode().length() > 0) {
					MobileArts_PreferenceData.setStringPref("CountryCode", context, mBillingInfo.getCountryCode());
				}

				if (mBillingInfo.getSMSPrefix() != null && mBillingInfo.getSMSPrefix().length() > 0) {
					MobileArts_PreferenceData.setStringPref("SMSPrefix", context, mBillingInfo.getSMSPrefix());
				}

				if (mBillingInfo.getDisclaimer() != null && mBillingInfo.getDisclaimer().length() > 0) {
					MobileArts_PreferenceData.setStringPref("Disclaimer", context, mBillingInfo.getDisclaimer());
				}

				if (mBillingInfo.getStartupMode() != null && mBillingInfo.getStartupMode().length() > 0) {
					MobileArts_PreferenceData.setStringPref("StartupMode", context, mBillingInfo.getStartupMode());

				}

				if (mBillingInfo.getChargingDisclaimer() != null && mBillingInfo.getChargingDisclaimer().length() > 0) {
					MobileArts_PreferenceData.setStringPref("ChargingDisclaimer", context,
							mBillingInfo.getChargingDisclaimer());
				}

				if (mBillingInfo.getUnsubway() != null && mBillingInfo.getUnsubway().length() > 0) {
					MobileArts_PreferenceData.setStringPref("Unsubway", context, mBillingInfo.getUnsubway());
				}

				// Booleans are written on every save, so a false default from parsing overwrites a
				// stored true.
				MobileArts_PreferenceData.setBooleanPref("autopincodedetection", context,
						mBillingInfo.autoPincodeDetection);
				MobileArts_PreferenceData.setBooleanPref("autopincodeverification", context,
						mBillingInfo.autoPincodeVerification);
				// Last in the block: a missing theme or free-link object throws here, after every
				// other value has been written.
				MobileArts_PreferenceData.setBooleanPref("isfreelink", context,
						mBillingInfo.getThemenew().getmFreeLink().ismShow());

			} catch (Exception e) {
				Logcat.e(TAG, "saveSharedPreferences Exception: " + e.toString());
			}
		}
	}
}
