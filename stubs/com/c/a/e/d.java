/*
 * Stand-in for xUtils 2's OtherUtils (shrunk name com.c.a.e.d; xUtils is not served):
 * the user agent the HTTP client sends.
 */
package com.c.a.e;

import android.content.Context;
import android.os.Build;

public class d {
    public static String a(Context context) {
        return "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") "
                + context.getPackageName();
    }
}
