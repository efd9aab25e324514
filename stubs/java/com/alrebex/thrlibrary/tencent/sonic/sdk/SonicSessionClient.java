// Stand-in for an outside web-session engine that cannot be had here,
// written from its callers in this project.
package com.alrebex.thrlibrary.tencent.sonic.sdk;

import android.os.Bundle;

import java.util.HashMap;

/** The web view side of a session: loads the page the session hands it. */
public abstract class SonicSessionClient {

    volatile SonicSession session;

    /** Loads the URL itself (the session has no page data). */
    public abstract void loadUrl(String url, Bundle extraData);

    public abstract void loadDataWithBaseUrl(String url, String data, String mimeType, String encoding, String historyUrl);

    /** Loads the page data the session fetched. */
    public abstract void loadDataWithBaseUrlAndHeader(String url, String data, String mimeType, String encoding, String historyUrl, HashMap<String, String> headers);

    /** Tells the bound session that this client can take the page now. */
    public void clientReady() {
        SonicSession current = session;
        if (null != current) {
            current.onClientReady();
        }
    }

    public void pageFinish(String url) {
        SonicSession current = session;
        if (null != current) {
            current.onPageFinish(url);
        }
    }

    /** A web resource response for the session's page, or null. */
    public Object requestResource(String url) {
        SonicSession current = session;
        return null == current ? null : current.onRequestResource(url);
    }
}
