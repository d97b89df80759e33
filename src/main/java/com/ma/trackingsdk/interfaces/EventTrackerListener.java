/*
 * Receives the outcome of a sent tracker event: the JSON answer or an error text.
 */
package com.ma.trackingsdk.interfaces;

import org.json.JSONObject;

public interface EventTrackerListener {

	void onSendEventComplete(JSONObject result);

	void onSendEventError(String errorMessage);
}
