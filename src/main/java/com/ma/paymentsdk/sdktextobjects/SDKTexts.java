package com.ma.paymentsdk.sdktextobjects;

import org.json.JSONObject;

/**
 * Texts the billing screens show, as the settings answer sends them. The billing screens are not
 * part of this app, so no text is kept.
 */
public class SDKTexts {

	public SDKTexts getSDKTextFromJson(JSONObject json) {
		return this;
	}
}
