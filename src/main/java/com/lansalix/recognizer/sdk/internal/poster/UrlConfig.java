/*
 * Keeps static server URL lists, one per poster type, and shows the current one through
 * activeUrls. PosterFactory.create sets it by calling selectUrls.
 */
package com.lansalix.recognizer.sdk.internal.poster;

import java.util.ArrayList;

public class UrlConfig {
    private static String primaryHost = "";
    private static String servletPath = "/speechtrans/servlet?";
    private static String secondaryHost = "";
    private static String tertiaryHost = "";
    private static ArrayList<String> websocketUrls = new ArrayList<>();
    private static ArrayList<String> httpUrls = new ArrayList<>();
    /**
     * Refers to one of the two lists itself, not a copy, so later changes to that list show
     * through it. It starts as the websocket list.
     */
    public static ArrayList<String> activeUrls;

    static {
        httpUrls.add("");
        httpUrls.add("");
        activeUrls = websocketUrls;
    }

    /**
     * A null type makes the switch throw NullPointerException.
     */
    public static void selectUrls(PosterFactory.PosterType type) {
        switch (type) {
            case HTTP_POSTER:
                activeUrls = httpUrls;
                break;
            case WEBSOCKET_POSTER:
                activeUrls = websocketUrls;
                break;
        }
    }
}
