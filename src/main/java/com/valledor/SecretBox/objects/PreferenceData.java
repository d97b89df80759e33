/*
 * Stores and reads app settings as key-value pairs in one private SharedPreferences file named by
 * PREFS_SETTINGS. Each static helper opens that file from the given Context. Every setter writes
 * through an editor and commits synchronously. The typed getters return false, 0 or null for a
 * missing key, except getUserFolder, which returns an empty string. All helpers share the one
 * file, so a key written by one typed setter must be read back with a getter of the same type.
 * getGlobalBooleanPref alone reads that file name from another installed package, and
 * clearPreference wipes the whole file.
 */
package com.valledor.SecretBox.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class PreferenceData {
    // Shared Preferences file name
    public static final String PREFS_SETTINGS = "SecretBoxSettings";

    // Keys used for preferences
    public static final String KEY_PASSWORD = "password";
    /**
     * Each value here is the literal key that data is stored under, so changing a value leaves
     * anything saved under the old one unreachable.
     */
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_AMAZON_FOLDER = "amazon_folder";
    public static final String KEY_LANGUAGE = "language";
    /**
     * The only key this class uses itself, through setUserFolder and getUserFolder; the generic
     * helpers accept any key string.
     */
    public static final String KEY_USER_FOLDER = "UserFolder";
    public static final String KEY_IS_PASSKEY_SET = "ispasskeyset";
    public static final String KEY_USER_EMAIL = "user_email";
    public static final String KEY_UPLOADED_FILES_SIZE = "uploaded_files_size";
    public static final String HIDE_ICON = "hide_icon";

    // functions for setting any boolean data in shared preferences
    public static void setBooleanPref(String key, Context mContext, boolean status) {
        // The platform returns the same SharedPreferences instance for the same file name, so
        // opening it on every call does not reload the file each time.
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, status);
        // commit writes to disk on the calling thread before returning, and its boolean success
        // result is not checked.
        editor.commit();
    }

    // functions for getting any boolean data from shared preferences
    public static boolean getBooleanPref(String key, Context mContext) {
        SharedPreferences settings;
        settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        // Returns false both for a key that was never set and for one stored as false. A key
        // stored under another type, for example by setIntPref, makes getBoolean throw
        // ClassCastException.
        return settings.getBoolean(key, false);
    }

    // functions for setting any boolean data in global shared preferences
    public static void setGlobalBooleanPref(String key, Context mContext, boolean status) {
        // Writes to this app's own settings file in the same way as setBooleanPref; only the
        // reading side, getGlobalBooleanPref, can target another package.
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, status);
        editor.commit();
    }

    // functions for getting any boolean data from global shared preferences
    public static boolean getGlobalBooleanPref(String packagename, String key, Context mContext) {
        boolean status = false;
        try {
            // createPackageContext with flags 0 gives a Context for the named package, and the
            // same file name is read through it. Passed this app's own package name, it reads the
            // file that setBooleanPref writes.
            status = mContext.createPackageContext(packagename, 0).getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).getBoolean(key, false);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown or uninstalled package ends up here, and the method returns false, just
            // as it does for a missing key.
            e.printStackTrace();
        }
        return status;
    }

    // functions for setting any integer data in shared preferences
    public static void setIntPref(String key, Context mContext, int value) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    // functions for getting any integer data from shared preferences
    public static int getIntPref(String key, Context mContext) {
        SharedPreferences settings;
        settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        // 0 is returned for a missing key, so a stored 0 and an unset key look the same to
        // callers.
        return settings.getInt(key, 0);
    }

    // functions for setting any string data in shared preferences
    public static void setStringPref(String key, Context mContext, String value) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    // functions for getting any string data from shared preferences
    public static String getStringPref(String key, Context mContext) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        // null, not an empty string, means the key is absent.
        return settings.getString(key, null);
    }

    // functions to set or get membership, purchase and billing data in PREFS_SETTINGS
    public static void setMemberShip(String key, Context mContext, int membershipcode) {
        // Uses the same int storage as setIntPref, so the key can also be read with getIntPref or
        // getMemberShip.
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, membershipcode);
        editor.commit();
    }

    public static int getMemberShip(String key, Context mContext) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        return settings.getInt(key, 0);
    }

    public static void setPurchaseStatus(String key, Context mContext, boolean purchaseStatus) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, purchaseStatus);
        editor.commit();
    }

    /**
     * The primitive from getBoolean is autoboxed, so the result here is never null; it is false
     * when the key is missing.
     */
    public static Boolean getPurchaseStatus(String key, Context mContext) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        return settings.getBoolean(key, false);
    }

    public static void setDayCount(String key, Context mContext, int dayCount) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, dayCount);
        editor.commit();
    }

    public static int getDayCount(String key, Context mContext) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        return settings.getInt(key, 0);
    }

    /**
     * The billing setters and getters differ only in name: each stores one string under the
     * caller's key and reads back null when it is absent.
     */
    public static void setBillingCountry(String key, Context mContext, String country) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, country);
        editor.commit();
    }

    public static String getBillingCountry(String key, Context mContext) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        return settings.getString(key, null);
    }

    public static void setBillingOpertor(String key, Context mContext, String operator) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, operator);
        editor.commit();
    }

    public static String getBillingOpertor(String key, Context mContext) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        return settings.getString(key, null);
    }

    public static void setBillingMode(String key, Context mContext, String operator) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, operator);
        editor.commit();
    }

    public static String getBillingMode(String key, Context mContext) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        return settings.getString(key, null);
    }

    // function to set the user folder path in preferences
    public static void setUserFolder(Context mContext, String path) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_USER_FOLDER, path);
        editor.commit();
    }

    // function to get the user folder path from preferences
    public static String getUserFolder(Context mContext) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        // Unlike getStringPref, this defaults to an empty string rather than null when no folder
        // has been set.
        return settings.getString(KEY_USER_FOLDER, "");
    }

    public static void clearPreference(Context mContext) {
        // Removes every key in the settings file, including the password and the user folder;
        // afterwards every getter returns its default.
        SharedPreferences sharedPrefs = mContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.clear();
        editor.commit();
    }

}
