/*
 * Null-tolerant lookup of the app's package name.
 */
package com.alrebex.utils;

import android.content.Context;

public class AppInfo {

    /**
     * "" without a context.
     */
    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }
}
