package com.ma.paymentsdk.themeobjects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The billing screen's theme as the settings answer sends it; only the free link is kept.
 */
public class ThemeNew {

	private FreeLink mFreeLink = new FreeLink();

	public FreeLink getmFreeLink() {
		return mFreeLink;
	}

	// A theme without "FreeLink" does not show it
	public ThemeNew getThemeFromJson(JSONObject json) throws JSONException {
		JSONObject freeLink = json.optJSONObject("FreeLink");
		if (freeLink != null) {
			mFreeLink.mShow = freeLink.getBoolean("Show");
		}
		return this;
	}
}
