/*
 * Runs once when the app process starts and stores the application context in ContextHolder. It
 * also registers activity lifecycle callbacks that keep ContextHolder's current activity pointing
 * at the most recently created or resumed activity. When that activity is destroyed, the current
 * activity is cleared. The data methods are empty stubs.
 */
package com.alrebex;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Declared in the manifest, so Android creates it at app start, before any activity. It hands the
 * application context to ContextHolder and keeps ContextHolder's current activity up to date. It
 * serves no data.
 */
public class RSDKInitializer extends ContentProvider {

    @Override
    public boolean onCreate() {
        // The application context lives as long as the process, so holding it pins no activity;
        // the cast gives access to registerActivityLifecycleCallbacks.
        Application application = (Application) getContext().getApplicationContext();
        ContextHolder.getInstance().setContext(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Set on create as well as on resume, so a new activity is current even before it
                // reaches resume.
                ContextHolder.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resume makes an earlier activity current again when the user returns to it.
                ContextHolder.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Identity check that clears only if the dying activity is still the current one;
                // e.g. A resumed, B created, then A destroyed leaves B current.
                if (ContextHolder.getInstance().getCurrentActivity() == activity) {
                    ContextHolder.getInstance().setCurrentActivity(null);
                }
            }
        });
        // True tells Android the provider loaded.
        return true;
    }

    /**
     * Nothing is stored, so queries return null and writes report zero rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
