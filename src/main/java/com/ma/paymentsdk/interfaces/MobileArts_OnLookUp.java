package com.ma.paymentsdk.interfaces;

public interface MobileArts_OnLookUp {

	// status 0: the subscriber is active, 1: inactive
	void lookupResult(int status, String description);
}
