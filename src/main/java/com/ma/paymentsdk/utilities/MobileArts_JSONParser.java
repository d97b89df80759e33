/*
 * Gives one shared instance that runs a blocking HTTP GET on the calling thread and reads the
 * whole response body into memory before it parses it as one JSON object.
 */
package com.ma.paymentsdk.utilities;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MobileArts_JSONParser {

	private static final String TAG = "MobileArts_JSONParser";
	private static MobileArts_JSONParser sInstance;

	public static MobileArts_JSONParser getInstance() {
		if (sInstance == null) {
			sInstance = new MobileArts_JSONParser();
		}
		return sInstance;
	}

	/**
	 * GETs the url and parses the body as a JSON object; null when the request or the parse fails.
	 */
	public JSONObject getJSONFromUrl(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are in milliseconds: 15 s to connect and 30 s between reads; a timeout
			// ends in the catch block and null.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// Any status other than 200 is refused, including a 204 or an unfollowed 3xx, and the
			// body is not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logcat.e(TAG, "HTTP " + connection.getResponseCode() + " for " + url);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			// Copies in 4096-byte chunks until read returns -1; decoding as UTF-8 only after the
			// whole body is collected keeps a multibyte character split across two chunks intact.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			return new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			Logcat.e(TAG, "Error for " + url + ": " + e.toString());
			return null;
		} finally {
			// Runs on every path, including the early null return and the exception.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
