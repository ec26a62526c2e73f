/*
 * Stand-in for xUtils 2's LogUtils (shrunk name com.c.a.e.c; xUtils is not served).
 */
package com.c.a.e;

import android.util.Log;

public class c {
    private static final String TAG = "xUtils";

    public static void b(String msg) {
        Log.d(TAG, msg);
    }

    public static void a(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
