/* Stand-in for xUtils: a small replacement written for this app from its callers; not the original. */
package com.lidroid.xutils.util;

import android.util.Log;

/** Logging shortcut with a fixed tag. */
public final class LogUtils {

    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
