/*
 * Wrappers over android.util.Log that write only while the public flag SB_ALLOW_LOG is true,
 * passing msg through String.valueOf so a null message logs as "null".
 */
package com.valledor.SecretBox.utils;

import android.util.Log;

public class Logcat {

    /**
     * Public and mutable: any code can switch every level off at once.
     */
    public static boolean SB_ALLOW_LOG = true;

    public static void e(String tag, String msg) {
        if (SB_ALLOW_LOG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (SB_ALLOW_LOG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (SB_ALLOW_LOG) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (SB_ALLOW_LOG) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
