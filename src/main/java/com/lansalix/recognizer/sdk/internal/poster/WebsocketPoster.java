package com.lansalix.recognizer.sdk.internal.poster;

import android.content.Context;

import com.lansalix.recognizer.sdk.internal.config.RecognizerConfig;
import com.lansalix.recognizer.sdk.internal.log.Logger;
import com.lansalix.recognizer.sdk.result.ErrorResult;
import com.lansalix.recognizer.sdk.result.TextResult;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URI;

/**
 * Carries a recognition session over a websocket: start() opens it to the server's URL and
 * sends the session's parameters, writeAudio() sends the audio as binary frames ("END" after
 * the last one), and the server's answers ({"status":"partial"|"final"|"error", "text",
 * "code", "message", "id"}) go to the listener through postResult/postFinish: partial text
 * with flag 0, final text with flag 1, errors with flag 2.
 */
public class WebsocketPoster extends BasePoster {
    private WebSocketClient socket;
    private String sessionId;
    private boolean paused;

    public WebsocketPoster(Context context, RecognizerConfig config) {
        super(context, config);
    }

    @Override
    public boolean start(String url, final String params, boolean reconnect) {
        if (running && !reconnect) {
            return false;
        }
        release();
        try {
            socket = new WebSocketClient(new URI(url)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    send(params == null ? "" : params);
                }

                @Override
                public void onMessage(String message) {
                    answer(message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // a socket replaced by a reconnect no longer speaks for the session
                    if (WebsocketPoster.this.socket == this) {
                        running = false;
                    }
                }

                @Override
                public void onError(Exception e) {
                    Logger.error("websocket error", e);
                    if (WebsocketPoster.this.socket == this) {
                        fail(-1, String.valueOf(e.getMessage()));
                    }
                }
            };
            running = socket.connectBlocking();
            return running;
        } catch (Exception e) {
            Logger.error("websocket start error", e);
            running = false;
            return false;
        }
    }

    private void answer(String message) {
        try {
            JSONObject answer = new JSONObject(message);
            String id = answer.optString("id", sessionId);
            switch (answer.optString("status")) {
                case "partial":
                    postResult(new TextResult(answer.optString("text")), 0, id);
                    break;
                case "final":
                    postResult(new TextResult(answer.optString("text")), 1, id);
                    postFinish();
                    break;
                default:
                    postResult(new ErrorResult(answer.optInt("code", -1), answer.optString("message")), 2, id);
                    postFinish();
            }
        } catch (JSONException e) {
            Logger.error("bad answer: " + message, e);
        }
    }

    private void fail(int code, String message) {
        postResult(new ErrorResult(code, message), 2, sessionId);
        postFinish();
    }

    @Override
    public boolean writeAudio(ByteArrayOutputStream audio, boolean last) {
        if (!running || paused) {
            return false;
        }
        socket.send(audio.toByteArray());
        if (last) {
            socket.send("END");
        }
        return true;
    }

    @Override
    public void post(String url, String appKey, String userId, String format, String content) {
        if (running) {
            try {
                socket.send(new JSONObject().put("appKey", appKey).put("userId", userId).put("format", format)
                        .put("content", content).toString());
            } catch (JSONException e) {
                Logger.error("bad content", e);
            }
        }
    }

    @Override
    public void notifyState(boolean success, String message) {
        if (!success) {
            fail(-1, message);
        }
    }

    @Override
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /** audio is sent as it is written; nothing waits in a buffer */
    @Override
    public void flush() {
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void stop() {
        super.stop();
        release();
    }

    @Override
    public void release() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        running = false;
    }
}
