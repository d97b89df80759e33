/*
 * Sends a JSON body by HTTP POST over HttpURLConnection and turns the reply into a JSONObject.
 * Network errors and any status other than 200 give null. The connection is disconnected in
 * finally whenever it was opened, and the reply text is parsed only after that.
 */
package com.valledor.SecretBox.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostClient {

    private static final String TAG = "HttpPostClient";

    /**
     * POSTs body as JSON and parses the reply as a JSON object; null when the request fails. A
     * reply that is not JSON throws JSONException.
     */
    public static JSONObject sendHttpPost(String url, JSONObject body) throws JSONException {
        String reply;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 30 s per read; a timeout is an IOException and so yields null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Even other 2xx codes such as 201 are treated as failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logcat.e(TAG, "HTTP " + connection.getResponseCode() + " for " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            in.close();
            // Decoded only after the whole body is buffered, so a multi-byte UTF-8 character split
            // across two 4 KB chunks still decodes correctly.
            reply = buffer.toString("UTF-8");
        } catch (IOException e) {
            Logcat.e(TAG, "sendHttpPost Exception for " + url + ": " + e.toString());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        Logcat.e(TAG, "reply: " + reply);
        // Outside the try, so a JSONException, including the one for an empty reply, reaches the
        // caller.
        return new JSONObject(reply);
    }
}
