package com.lansalix.recognizer.sdk.internal.config;

/**
 * The recognizer's settings, handed to the posters that carry a session.
 */
public class RecognizerConfig {
}
