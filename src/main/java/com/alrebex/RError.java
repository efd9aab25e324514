/*
 * Checked exception created only through build, carrying a log message plus a code and text that
 * getErrorString joins for the game side.
 */
package com.alrebex;

/**
 * An SDK error: a message for the log, and a code and text for the game.
 */
public class RError extends Exception {

    private final String code;
    private final String text;

    private RError(String message, String code, String text) {
        super(message);
        this.code = code;
        this.text = text;
    }

    public static RError build(String message, String code, String text) {
        return new RError(message, code, text);
    }

    /**
     * What the bridge hands to the game, e.g. "ad_error_ad_not_init:未初始化".
     */
    public String getErrorString() {
        // e.g. code "code_param_error" gives "code_param_error:" followed by its text.
        return code + ":" + text;
    }
}
