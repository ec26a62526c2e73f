/*
 * Process-wide mutable version strings and a flag for native support.
 */
package com.lansalix.recognizer.sdk.internal.util;

public class CodecConfig {
    public static String protocolVersion = "3.0";
    public static String sdkVersion = "2.0";
    public static boolean nativeEnabled = true;
}
