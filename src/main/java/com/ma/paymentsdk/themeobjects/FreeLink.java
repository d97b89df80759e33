package com.ma.paymentsdk.themeobjects;

/**
 * Whether the billing screen offers the free link (use the app without paying).
 */
public class FreeLink {

	boolean mShow;

	public boolean ismShow() {
		return mShow;
	}
}
