/*
 * Base for posters that hand recognition events to a ResultListener on the main thread. Each post
 * method packs a TYPE code (2 for a result, 3 for finish), plus FLAG, ID and a serializable
 * CONTENT for results, into a Bundle and sends it with the current listener as msg.obj.
 * ResultHandler unpacks the Bundle on the main looper and calls the matching listener method.
 * Nothing is posted while the listener is null.
 */
package com.lansalix.recognizer.sdk.internal.poster;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lansalix.recognizer.sdk.internal.config.RecognizerConfig;
import com.lansalix.recognizer.sdk.result.ErrorResult;
import com.lansalix.recognizer.sdk.result.TextResult;

public abstract class BasePoster implements Poster {
    protected Context context;
    protected ResultListener listener;
    protected RecognizerConfig config;
    protected ResultHandler handler;
    protected boolean running;

    /**
     * The handler is built from the context's main looper here, so context must be non-null and
     * the post methods may be called from any thread.
     */
    public BasePoster(Context context, RecognizerConfig config) {
        this.handler = new ResultHandler(context.getMainLooper());
        this.config = config;
        this.context = context;
    }

    @Override
    public void release() {
    }

    @Override
    public void stop() {
        // Order matters: both posts must run before the listener is cleared, since each post
        // method returns early when the listener is null.
        postResult((TextResult)null, -2, (String)null);
        postFinish();
        this.listener = null;
    }

    @Override
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * CONTENT goes through putSerializable, and the handler reads it back as a TextResult for
     * every flag except 2, so a null result is delivered as a null TextResult.
     */
    protected void postResult(TextResult result, int flag, String id) {
        if (this.listener != null) {
            Message msg = this.handler.obtainMessage();
            msg.obj = this.listener;
            Bundle data = new Bundle();
            data.putInt("TYPE", 2);
            data.putInt("FLAG", flag);
            data.putString("ID", id);
            data.putSerializable("CONTENT", result);
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    /**
     * Same message layout as the TextResult overload; the handler casts CONTENT to ErrorResult
     * only when flag is 2, so error results must be posted with flag 2.
     */
    protected void postResult(ErrorResult result, int flag, String id) {
        if (this.listener != null) {
            Message msg = this.handler.obtainMessage();
            msg.obj = this.listener;
            Bundle data = new Bundle();
            data.putInt("TYPE", 2);
            data.putInt("FLAG", flag);
            data.putString("ID", id);
            data.putSerializable("CONTENT", result);
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    /**
     * A TYPE 3 message carries no flag, id or content; the handler turns it into onEnd.
     */
    protected void postFinish() {
        if (this.listener != null) {
            Message msg = this.handler.obtainMessage();
            msg.obj = this.listener;
            Bundle data = new Bundle();
            data.putInt("TYPE", 3);
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    // Delivers results to the listener on the main thread
    protected class ResultHandler extends Handler {
        public ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // the listener the message was posted for, so what stop() posts still arrives
            ResultListener listener = (ResultListener) msg.obj;
            if (listener != null) {
                Bundle data = msg.getData();
                int type = data.getInt("TYPE");
                if (type == 2) {
                    int flag = data.getInt("FLAG");
                    String id = data.getString("ID");
                    // Flag 2 marks an error result; any other flag, including the -2 that stop()
                    // sends, is delivered as a TextResult, which may be null.
                    if (flag != 2) {
                        listener.onResult((TextResult)data.getSerializable("CONTENT"), flag, id);
                    } else {
                        listener.onResult((ErrorResult)data.getSerializable("CONTENT"), flag, id);
                    }
                } else if (type == 1) {
                    listener.onBegin();
                } else if (type == 3) {
                    listener.onEnd();
                }
            }
        }
    }
}
