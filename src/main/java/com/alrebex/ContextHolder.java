/*
 * Process-wide singleton from which other SDK code reads the context and the foreground activity.
 * Only classes in this package can set them, because the setters are package-private.
 */
package com.alrebex;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Holds the application context and the activity in front, both filled by RSDKInitializer.
 */
public class ContextHolder {

    private static final ContextHolder INSTANCE = new ContextHolder();

    private volatile Context context;
    /**
     * Starts as an empty reference so getCurrentActivity returns null, rather than throwing,
     * before any activity exists; weak so a finished activity can still be collected.
     */
    private volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static ContextHolder getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    void setContext(Context context) {
        this.context = context;
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }
}
