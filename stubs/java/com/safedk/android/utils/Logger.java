// Stand-in for a monitoring SDK's logger that cannot be had here,
// written from its callers in this project.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
