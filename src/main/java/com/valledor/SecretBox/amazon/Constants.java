package com.valledor.SecretBox.amazon;

import android.content.Context;

import com.valledor.SecretBox.objects.PreferenceData;

public class Constants {

    // The user's folder on S3, saved at sign-in; null when signed out.
    public static String getAmazonFolder(Context context) {
        return PreferenceData.getStringPref(PreferenceData.KEY_AMAZON_FOLDER, context);
    }
}
