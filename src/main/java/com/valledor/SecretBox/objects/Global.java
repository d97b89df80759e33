/*
 * Holds app-wide constants and a few shared mutable fields. The constants cover backend endpoint
 * URLs built from one base, folder names for hidden files, byte-size limits and locale codes. They
 * also include plain integer codes for log types, call directions, upload state and handling
 * modes, which other classes store in the database and compare against. Because the codes are ints
 * rather than enums, separate sets reuse the same values, so a code only has meaning in the field
 * it was saved to.
 */
package com.valledor.SecretBox.objects;

import android.os.Environment;

import com.ma.trackingsdk.MATracker;

public class Global {

    public static final String EVENT_UPGRADE = "upgrade";
    public static final String EVENT_VALUE_OK = "Ok";
    /**
     * Base for every backend endpoint below. The constants ending in "?" expect query parameters
     * to be appended, while ACCEPT_PHONE_LOGS_API has no "?" and is the URL PhoneLog.backupLogs
     * posts its JSON body to.
     */
    public static final String SERVER_PATH = "https://backend.example/secretbox/Apis/";
    public static final String SIGNIN_SIGNUP_API = SERVER_PATH + "apis/Login?";
    public static final String GET_S3_SIZE_API = SERVER_PATH + "apis/gets3size?";
    public static final String UPDATE_USER_API = SERVER_PATH + "Main/UpdateUser?";
    public static final String CHECK_USER_API = SERVER_PATH + "Main/CheckUser?";
    public static final String REGISTER_USER_API = SERVER_PATH + "Main/RegisterUser?";
    public static final String RESTORE_PIN_CODE_API = SERVER_PATH + "Main/restorepincode?";
    public static final String ACCEPT_PHONE_LOGS_API = SERVER_PATH + "Main/AcceptPhoneLogs";
    public static final String GET_PHONE_LOGS_API = SERVER_PATH + "Main/GetPhoneLogs/";
    public static final String ACCEPT_CONTACTS_API = SERVER_PATH + "Main/AcceptContacts";
    public static final String DELETE_CONTACTS_API = SERVER_PATH + "Main/DeleteContacts";
    public static final String GET_CONTACTS_API = SERVER_PATH + "Main/GetContacts/";
    /**
     * Evaluated once, when the class is first loaded, so it keeps the external storage directory
     * returned at that moment for the life of the process.
     */
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Every folder constant here starts with a slash. The .temp variants sit in a dot-prefixed
     * subfolder, and the thumbnail folder is built by appending to the temp image folder.
     */
    public static final String KEY_PATH = "/SecretBox/";
    public static final String HIDE_DOCUMENT_PATH = "/SecretBox/Documents";
    public static final String HIDE_AUDIO_PATH = "/SecretBox/Audios";
    public static final String HIDE_VIDEO_PATH = "/SecretBox/Videos";
    public static final String HIDE_IMAGE_PATH = "/SecretBox/Images";
    public static final String HIDE_TEMP_AUDIO_PATH = "/SecretBox/.temp/Audios";
    public static final String HIDE_TEMP_VIDEO_PATH = "/SecretBox/.temp/Videos";
    public static final String HIDE_TEMP_DOCUMENT_PATH = "/SecretBox/.temp/Documents";
    public static final String HIDE_TEMP_IMAGE_PATH = "/SecretBox/.temp/Images";
    public static final String HIDE_TEMP_IMAGE_THUMBNAIL_PATH = HIDE_TEMP_IMAGE_PATH + "/Thumbnails";
    public static final String CHECK_VERSION_PATH = "http://updates.example/API/CheckVersion.aspx?";
    public static final String SBE_FILE_NAME = "SBE_";
    public static final String ADJUST_SUBSCRIPTION_EVENT = "ADJUST_EVENT_TOKEN";
    public static final String RELATED_TO_ADJUST_SUBSCRIPTION_EVENT = "AdjustDump";
    public static final String version = "1";
    /**
     * The L suffix makes this whole product long. ONE_GB's plain int product, 1024*1024*1024 =
     * 1073741824, still fits in an int before it is widened to long.
     */
    public static final long TEN_MB_IN_BYTES = 1024L * 1024 * 10;
    public static final long ONE_GB_IN_BYTES = 1024 * 1024 * 1024;
    /**
     * This is a decimal count of 5,000,000,000, unlike the power-of-1024 sizes around it;
     * ONE_TERABYTE_IN_BYTES is 1024^4.
     */
    public static final long FIVE_GB_IN_BYTES = 5000000000L;
    public static final long ONE_TERABYTE_IN_BYTES = 1099511627776l;
    public static final String LOCALE_SPANISH = "es";
    public static final String LOCALE_FRENCH = "fr";
    public static final String LOCALE_ARABIC = "ar";
    public static final String LOCALE_ENGLISH = "en";
    public static final String LOCALE_POLISH = "pl";
    public static final String LOCALE_PORTUGUESE = "pt";
    public static final String LOCALE_PERSIAN = "fa";
    public static final String PASSWORD = "password";
    /**
     * Log type codes: PhoneLog saves CALL for hidden call entries and SMS for hidden messages as a
     * log's type.
     */
    public static final int CALL = 0;
    public static final int SMS = 1;
    public static final int AUDIO = 2;
    public static final int DOCUMENT = 3;
    public static final int CONTACTS = 4;
    public static final int LOGS = 5;
    /**
     * VIDEO and IMAGE reuse the values of SMS and CALL, so these codes must never be compared
     * across fields.
     */
    public static final int VIDEO = 1;
    public static final int IMAGE = 0;
    /**
     * Log status codes. PhoneLog maps system call and SMS types onto INCOMMING, OUTGOING and
     * MISSCALL when hiding entries, and maps them back when restoring.
     */
    public static final int INCOMMING = 0;
    public static final int OUTGOING = 1;
    public static final int MISSCALL = 2;
    public static final int HUNG_UP = 3;
    /**
     * Upload state of a saved log: newly hidden logs are saved with NOT_UPLOADED, and logs
     * restored from the backend are saved with UPLOADED.
     */
    public static final int UPLOADED = 1;
    public static final int NOT_UPLOADED = 0;
    public static final int AUTO_REPLAY_WITH_MESSAGE = 2;
    public static final int ALLOW = 0;
    public static final int MUTE = 1;
    public static final int TRUE = 1;
    public static final int FALSE = 0;

    /**
     * The mutable statics below start as null, false or 0 and are meant to be read and written
     * from other classes; nothing here synchronises access to them.
     */
    public static MATracker maTracker;

    public static boolean IS_HIDE_IMAGE_EDITING = false;
    public static boolean IS_HIDE_VIDEO_EDITING = false;
    public static boolean IS_HIDE_AUDIO_EDITING = false;
    public static boolean IS_HIDE_DOCUMENT_EDITING = false;

    public static String[] imageTypes;

    public static int IMAGE_CURRENT_POSITION;

    public enum CLOUD_TYPE {
        UPLOAD, DOWNLOAD;
    }

}
