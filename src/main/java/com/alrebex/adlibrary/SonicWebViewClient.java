/*
 * Adapts a WebView to Sonic's session client, so Sonic can load a URL or HTML it has already
 * fetched into it. setWebView must come before any load call, and destroyWebView releases the
 * view.
 */
package com.alrebex.adlibrary;

import android.os.Bundle;
import android.webkit.WebView;

import com.alrebex.thrlibrary.tencent.sonic.sdk.SonicSessionClient;

import java.util.HashMap;

public class SonicWebViewClient extends SonicSessionClient {

    private WebView webView;

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void destroyWebView() {
        if (null != webView) {
            webView.destroy();
            // Clearing the field means a later load call fails until setWebView is called again.
            webView = null;
        }
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void loadUrl(String url, Bundle extraData) {
        // extraData is ignored; only the URL reaches the WebView.
        webView.loadUrl(url);
    }

    @Override
    public void loadDataWithBaseUrl(String url, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(url, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadDataWithBaseUrlAndHeader(String url, String data, String mimeType, String encoding, String historyUrl, HashMap<String, String> headers) {
        // The headers are dropped; the data loads exactly as in loadDataWithBaseUrl.
        loadDataWithBaseUrl(url, data, mimeType, encoding, historyUrl);
    }

}
