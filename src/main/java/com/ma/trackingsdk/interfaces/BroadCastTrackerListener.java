/*
 * Receives the outcome of a tracker broadcast: the JSON answer or an error text.
 */
package com.ma.trackingsdk.interfaces;

import org.json.JSONObject;

public interface BroadCastTrackerListener {

	void onBroadCastComplete(JSONObject result);

	void onBroadCastError(String errorMessage);
}
