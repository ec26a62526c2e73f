/*
 * Receives a poster's callbacks: onBegin and onEnd, and text or error results, each with an
 * integer flag and a string id.
 */
package com.lansalix.recognizer.sdk.internal.poster;

import com.lansalix.recognizer.sdk.result.ErrorResult;
import com.lansalix.recognizer.sdk.result.TextResult;

public interface ResultListener {
    void onBegin();

    void onEnd();

    void onResult(TextResult result, int flag, String id);

    void onResult(ErrorResult result, int flag, String id);
}
