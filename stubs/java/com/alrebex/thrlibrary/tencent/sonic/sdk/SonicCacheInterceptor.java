// Stand-in for an outside web-session engine that cannot be had here,
// written from its callers in this project.
package com.alrebex.thrlibrary.tencent.sonic.sdk;

/** Supplies a cached page for a session, or null when there is none. */
public abstract class SonicCacheInterceptor {

    /** The next interceptor in a chain; this stand-in does not walk the chain. */
    protected final SonicCacheInterceptor nextInterceptor;

    public SonicCacheInterceptor(SonicCacheInterceptor next) {
        this.nextInterceptor = next;
    }

    public abstract String getCacheData(SonicSession session);
}
