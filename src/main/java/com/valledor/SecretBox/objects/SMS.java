/*
 * Static helpers that hand a text message to the platform's default SmsManager and report only
 * whether that call threw.
 */
package com.valledor.SecretBox.objects;

import android.telephony.SmsManager;

import java.util.ArrayList;

public class SMS {

    /**
     * Sends SMS
     */
    public static boolean sendSMS(String strNumber, String strMessage) {
        boolean flag = false;
        try {
            SmsManager manager = SmsManager.getDefault();
            // No sent or delivery intents are passed, so true means the request was accepted
            // without an exception, not that the message was delivered.
            manager.sendTextMessage(strNumber, null, strMessage, null, null);
            flag = true;
        } catch (Exception ex) {
            flag = false;
        }
        return flag;
    }

    /**
     * Sends SMS split into multiple parts
     */
    public static boolean sendLongSMS(String strNumber, String strMessage) {
        boolean flag = false;
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // divideMessage splits the text into parts that each fit one SMS, and the parts are
            // sent together as one multipart message.
            ArrayList<String> parts = smsManager.divideMessage(strMessage);
            smsManager.sendMultipartTextMessage(strNumber, null, parts, null, null);
            flag = true;
        } catch (Exception ex) {
            flag = false;
        }
        return flag;
    }
}
