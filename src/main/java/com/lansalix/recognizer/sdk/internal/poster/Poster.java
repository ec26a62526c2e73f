/*
 * Declares what a poster does: start and stop a connection to a URL, write audio chunks with a
 * flag marking the last one, post text content, pause, resume and flush, and report results to the
 * ResultListener given by setListener.
 */
package com.lansalix.recognizer.sdk.internal.poster;

import java.io.ByteArrayOutputStream;

public interface Poster {
    void notifyState(boolean success, String message);

    void post(String url, String appKey, String userId, String format, String content);

    void setListener(ResultListener resultListener);

    void setSessionId(String sessionId);

    boolean start(String url, String params, boolean reconnect);

    void stop();

    boolean writeAudio(ByteArrayOutputStream audio, boolean last);

    void release();

    void flush();

    boolean isRunning();

    void pause();

    void resume();
}
