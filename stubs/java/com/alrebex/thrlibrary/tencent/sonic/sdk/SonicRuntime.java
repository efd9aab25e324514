// Stand-in for an outside web-session engine that cannot be had here,
// written from its callers in this project.
package com.alrebex.thrlibrary.tencent.sonic.sdk;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/** The host's runtime: logging, threads, cookies, and making web responses. */
public abstract class SonicRuntime {

    protected final Context context;

    public SonicRuntime(Context context) {
        this.context = context;
    }

    /** Logs a message; level is an Android log level (Log.ERROR, Log.INFO). */
    public abstract void log(String tag, int level, String message);

    /** Runs a task off the caller's thread. */
    public abstract void postTaskToThread(Runnable task, long delayMillis);

    /** Cookie for a URL. */
    public abstract String getCookie(String url);

    /** Stores cookies for a URL. */
    public abstract boolean setCookie(String url, List<String> cookies);

    /** Makes a web resource response from the given data. */
    public abstract Object createWebResourceResponse(String mimeType, String encoding, InputStream data, Map<String, String> headers);

    /** Cache folder. */
    public File getSonicCacheDir() {
        return new File(context.getFilesDir(), "sonic");
    }

    public abstract boolean isSonicUrl(String url);

    public abstract void showToast(CharSequence text, int duration);

    public abstract String getCurrentUserAccount();

    /** User agent. */
    public abstract String getUserAgent();

    public abstract String getHostDirectAddress(String url);

    public abstract boolean isNetworkValid();

    public abstract void notifyError(SonicSessionClient client, String url, int errorCode);
}
