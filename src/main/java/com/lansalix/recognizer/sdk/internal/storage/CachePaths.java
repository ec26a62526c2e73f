/*
 * Stores the app's cache directory as an absolute path ending in a slash, so file names can be
 * appended. It stays null until init gets a non-null Context.
 */
package com.lansalix.recognizer.sdk.internal.storage;

import android.content.Context;

public class CachePaths {
    public static String cacheDirectory = null;

    public static void init(Context context) {
        if (context != null) {
            cacheDirectory = context.getCacheDir().getAbsolutePath() + "/";
        }
    }
}
