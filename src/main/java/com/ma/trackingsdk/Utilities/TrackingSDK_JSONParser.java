package com.ma.trackingsdk.Utilities;

import com.ma.paymentsdk.utilities.MobileArts_JSONParser;

/**
 * The tracking SDK's GET-and-parse: the same request as the payment SDK's parser.
 */
public class TrackingSDK_JSONParser extends MobileArts_JSONParser {
}
