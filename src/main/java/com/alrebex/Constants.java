/*
 * Process-wide settings held in mutable static fields that other SDK classes read and assign
 * directly.
 */
package com.alrebex;

/**
 * SDK-wide switches and web settings.
 */
public class Constants {

    /**
     * debug prints stack traces and full log fields; onlineDebug logs bridge results;
     * onlineThrowable prints the traces of logged errors.
     */
    public static class DebugFlags {
        /**
         * Static and not final, so they can be switched on at runtime; all three start off.
         */
        public static boolean debug = false;
        public static boolean onlineDebug = false;
        public static boolean onlineThrowable = false;
    }

    public static class WebConfig {
        /**
         * The WebView's user agent; RBrowserActivity replaces it with the real one once it has a
         * WebView.
         */
        public static String userAgent = "";

        /**
         * The name the ad page finds RSDKJavaScriptInterface under (window.RJSOnKit).
         */
        public static final String RJS_ON_KIT_NAME = "RJSOnKit";
    }
}
