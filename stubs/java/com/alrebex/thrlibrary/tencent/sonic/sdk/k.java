// Stand-in for an outside web-session engine that cannot be had here,
// written from its callers in this project.
package com.alrebex.thrlibrary.tencent.sonic.sdk;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/** The host's runtime: logging, threads, cookies, and making web responses. */
public abstract class k {

    protected final Context context;

    public k(Context context) {
        this.context = context;
    }

    /** Logs a message; level is an Android log level (6 error, 4 info). */
    public abstract void a(String tag, int level, String message);

    /** Runs a task off the caller's thread. */
    public abstract void b(Runnable task, long delayMillis);

    /** Cookie for a URL. */
    public abstract String a(String url);

    /** Stores cookies for a URL. */
    public abstract boolean a(String url, List<String> cookies);

    /** Makes a web resource response from the given data. */
    public abstract Object a(String mimeType, String encoding, InputStream data, Map<String, String> headers);

    /** Cache folder. */
    public File d() {
        return new File(context.getFilesDir(), "sonic");
    }

    public abstract boolean c(String url);

    public abstract void a(CharSequence message, int level);

    public abstract String b();

    /** User agent. */
    public abstract String g();

    public abstract String b(String key);

    public abstract boolean h();

    public abstract void a(o session, String eventName, int eventId);
}
