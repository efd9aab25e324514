// Stand-in for an outside web-session engine that cannot be had here,
// written from its callers in this project.
package com.alrebex.thrlibrary.tencent.sonic.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Loads one page (cache first, then the connection) on the runtime's thread and,
 * once both the page and the bound client are ready, hands it to the client on the
 * main thread exactly once.
 */
public class SonicSession {

    private static final String TAG = "SonicSession";

    private final String url;
    private final SonicSessionConfig config;
    private final SonicRuntime runtime;

    private volatile SonicSessionClient client;

    // Guarded by this.
    private String pageData;
    private boolean pageReady;
    private boolean clientReady;
    private boolean delivered;

    SonicSession(String url, SonicSessionConfig config, SonicRuntime runtime) {
        this.url = url;
        this.config = config;
        this.runtime = runtime;
    }

    void start() {
        runtime.postTaskToThread(this::load, 0);
    }

    /**
     * Calling this again just replaces the client. The real engine's bindClient returns a boolean
     * and refuses a second client once one is bound.
     */
    public void bindClient(SonicSessionClient client) {
        this.client = client;
        client.session = this;
    }

    public SonicSessionClient getSessionClient() {
        return client;
    }

    private void load() {
        String data = null;
        try {
            if (null != config.cacheInterceptor) {
                data = config.cacheInterceptor.getCacheData(this);
            }
            if (null == data && null != config.connectionInterceptor) {
                data = fetch(config.connectionInterceptor.getConnection(this, new Intent()));
            }
        } catch (Throwable e) {
            runtime.log(TAG, Log.ERROR, "loading " + url + " failed: " + e);
        }
        synchronized (this) {
            pageData = data;
            pageReady = true;
            deliverIfReady();
        }
    }

    /**
     * The stub reads the whole body as UTF-8 and never uses the ETag or response headers. The real
     * engine compares these with its cache to decide between full, template and data-only updates.
     */
    private String fetch(SonicSessionConnection connection) throws IOException {
        if (null == connection) {
            return null;
        }
        try {
            int result = connection.internalConnect();
            if (0 != result) {
                runtime.log(TAG, Log.ERROR, "connect to " + url + " failed: " + result);
                return null;
            }
            int code = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK != code) {
                runtime.log(TAG, Log.ERROR, "response code " + code + " for " + url);
                return null;
            }
            BufferedInputStream in = connection.internalGetResponseStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    synchronized void onClientReady() {
        clientReady = true;
        deliverIfReady();
    }

    // Called holding the lock, by whichever of page and client becomes ready last.
    private void deliverIfReady() {
        if (!pageReady || !clientReady || delivered) {
            return;
        }
        delivered = true;
        final SonicSessionClient target = client;
        final String data = pageData;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (null != data) {
                target.loadDataWithBaseUrlAndHeader(url, data, "text/html", "utf-8", url, new HashMap<String, String>());
            } else {
                target.loadUrl(url, new Bundle());
            }
        });
    }

    void onPageFinish(String finishedUrl) {
        runtime.log(TAG, Log.INFO, "page finished: " + finishedUrl);
    }

    Object onRequestResource(String requestUrl) {
        String data;
        synchronized (this) {
            data = pageData;
        }
        if (null == data || !url.equals(requestUrl)) {
            return null;
        }
        return runtime.createWebResourceResponse("text/html", "utf-8",
                new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)), new HashMap<String, String>());
    }
}
