/*
 * Builds a Poster for the requested transport type and points UrlConfig's active URL list at the
 * matching list. The two-argument create uses defaultType, a public mutable field that starts as
 * the websocket type.
 */
package com.lansalix.recognizer.sdk.internal.poster;

import android.content.Context;

import com.lansalix.recognizer.sdk.internal.config.RecognizerConfig;

public class PosterFactory {
    public static PosterType defaultType = PosterType.WEBSOCKET_POSTER;

    public enum PosterType {
        HTTP_POSTER,
        WEBSOCKET_POSTER
    }

    public static Poster create(Context context, RecognizerConfig config) {
        Poster poster = create(context, config, defaultType);
        return poster;
    }

    public static Poster create(Context context, RecognizerConfig config, PosterType type) {
        Poster poster = null;
        switch (type) {
            case HTTP_POSTER:
                // No poster is built for the HTTP type, so create returns null here while the URL
                // list is still switched.
                break;
            case WEBSOCKET_POSTER:
                poster = new WebsocketPoster(context, config);
                break;
        }
        // Runs for every type, so UrlConfig.activeUrls follows the type of the most recent create
        // call.
        UrlConfig.selectUrls(type);
        return poster;
    }
}
