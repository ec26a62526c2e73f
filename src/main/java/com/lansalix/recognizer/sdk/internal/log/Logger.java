package com.lansalix.recognizer.sdk.internal.log;

import android.util.Log;

/**
 * The recognizer's log.
 */
public class Logger {
    private static final String TAG = "Recognizer";

    public static void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
