/*
 * Runtime permission check for SDK code.
 */
package com.alrebex.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtil {

    /**
     * False without a context.
     */
    public static boolean hasPermission(Context context, String permission) {
        // Short-circuits on null so ContextCompat is never given a null context; only
        // PERMISSION_GRANTED counts as true.
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
