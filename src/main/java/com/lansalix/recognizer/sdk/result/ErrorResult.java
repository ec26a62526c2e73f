package com.lansalix.recognizer.sdk.result;

import java.io.Serializable;

/**
 * An error of a session, with its code and message.
 */
public class ErrorResult implements Serializable {
    private final int code;
    private final String message;

    public ErrorResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
