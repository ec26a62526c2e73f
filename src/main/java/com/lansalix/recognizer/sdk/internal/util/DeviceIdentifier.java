/*
 * Produces a device identifier once and caches it in a static field. Resolution tries the
 * telephony device id, then the Wi-Fi MAC address, then Settings.Secure ANDROID_ID, and finally a
 * random 64-bit hex value, taking the first candidate that passes the length and value checks.
 * getDeviceId returns null for a null context, and because even a random fallback is cached, later
 * calls return the same value for the life of the process.
 */
package com.lansalix.recognizer.sdk.internal.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;


import java.math.BigInteger;
import java.security.SecureRandom;

public class DeviceIdentifier {
    private static String cachedId = null;

    public static String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        // The cache is static, so the context passed on the first successful call decides the id
        // for every later caller.
        if (TextUtils.isEmpty(cachedId)) {
            cachedId = resolveId(context);
        }
        return cachedId;
    }

    /**
     * Values shorter than 10 characters count as missing, e.g. a 9-character id falls through to
     * the next source, while a 17-character colon-separated MAC passes.
     */
    private static boolean isInvalid(String str) {
        return TextUtils.isEmpty(str) || str.length() < 10;
    }

    public static String getWifiMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wm == null) {
                return null;
            }
            WifiInfo wi = wm.getConnectionInfo();
            if (wi == null) {
                return null;
            }
            return wi.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getPhoneImei(Context context) {
        if (context == null) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        try {
            // TelephonyManager.getDeviceId throws SecurityException without the phone-state
            // permission; that is caught below and yields null.
            return telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String resolveId(Context context) {
        return resolveFallbackId(context);
    }

    private static String resolveFallbackId(Context context) {
        String id = getPhoneImei(context);
        if (isInvalid(id)) {
            id = getWifiMacAddress(context);
        }
        // newer Android answers every app with the same placeholder MAC
        if (isInvalid(id) || "02:00:00:00:00:00".equals(id)) {
            return getAndroidIdOrRandom(context);
        }
        return id;
    }

    private static String getAndroidIdOrRandom(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Known shared emulator/broken-device value and short ids are replaced by a random id
        if (TextUtils.isEmpty(androidId) || androidId.equals("9774d56d682e549c") || androidId.length() < 15) {
            // 64 random bits printed in hex without leading zeros, so the result can be shorter
            // than 16 characters.
            androidId = new BigInteger(64, new SecureRandom()).toString(16);
        }
        return androidId;
    }
}
