/*
 * Writes to android.util.Log under the tag "RSDK", formatting each entry through one of two
 * templates chosen by Constants.DebugFlags. When debug or onlineDebug is set, the longer template
 * adds the extra text and the throwable message; otherwise only info and message are printed.
 */
package com.alrebex.tools;

import android.util.Log;

import com.alrebex.Constants;

public class Logger2 {

    static String ONLINE_FORMAT = " \n log_Online -->:\n [ \n  info --> {%s} \n  message --> {%s} \n ]";
    static String ONLINE_DEBUG_FORMAT = " \n log_OnlineDebug -->:\n [ \n  info --> {%s} \n  message --> {%s} \n  more --> {%s} \n  throwable --> {%s} \n ]";

    /**
     * Logs only when both debug and onlineDebug are set; either flag alone prints nothing.
     */
    public static void debugOnline(Object info, String message, String more) {
        if (Constants.DebugFlags.debug && Constants.DebugFlags.onlineDebug) {
            Log.d("RSDK", formatMessage(info, message, more, null));
        }
    }

    public static void info(Object info, String message, String more) {
        Log.i("RSDK", formatMessage(info, message, more, null));
    }

    private static String formatMessage(Object info, String message, String more, Throwable throwable) {
        return (Constants.DebugFlags.onlineDebug || Constants.DebugFlags.debug) ?
                String.format(ONLINE_DEBUG_FORMAT, stringOf(info), message, more, throwableMessage(throwable)) :
                String.format(ONLINE_FORMAT, stringOf(info), message) ;
    }

    /**
     * The stack trace is printed here when a throwable is given and debug or onlineThrowable is
     * set, in addition to any print made inside throwableMessage while formatting.
     */
    public static void error(Object info, String message, String more, Throwable throwable) {
        Log.e("RSDK", formatMessage(info, message, more, throwable));

        if ((Constants.DebugFlags.debug || Constants.DebugFlags.onlineThrowable) && throwable != null) {
            throwable.printStackTrace();
        }
    }

    private static String stringOf(Object object) {
        return object != null ? object.toString() : "";
    }

    /**
     * A null throwable gives "" so the template shows nothing; a throwable whose getMessage is
     * null is still formatted as "null".
     */
    private static String throwableMessage(Throwable throwable) {
        if (throwable == null) {
            return "";
        }

        if (Constants.DebugFlags.onlineThrowable) {
            throwable.printStackTrace();
        }
        
        return throwable.getMessage();
    }

}
