/*
 * Loads the ztcodec2 native library once, at class initialization, when CodecConfig.nativeEnabled
 * is set; isLoaded reports false only if that load threw, so it stays true when native loading is
 * disabled.
 */
package com.lansalix.recognizer.sdk.internal.util;

public class CodecLibrary {
    private static CodecLibrary instance;
    private static boolean loaded = true;

    static  {
        if (CodecConfig.nativeEnabled) {
            try {
                System.loadLibrary("ztcodec2");
            } catch (Throwable unused) {
                loaded = false;
            }
        }
    }

    public CodecLibrary() {
        instance = this;
    }

    public static CodecLibrary getInstance() {
        // Every constructor call overwrites the static instance.
        return instance != null ? instance : new CodecLibrary();
    }

    public boolean isLoaded() {
        return loaded;
    }
}
