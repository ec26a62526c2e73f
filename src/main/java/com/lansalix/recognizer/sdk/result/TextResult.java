package com.lansalix.recognizer.sdk.result;

import java.io.Serializable;

/**
 * Text the server recognized in a session.
 */
public class TextResult implements Serializable {
    private final String text;

    public TextResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
