/*
 * Exposed to the ad page's JavaScript; its one method reads a timestamp from the intent that
 * opened the browser.
 */
package com.alrebex.adlibrary;

import android.content.Intent;
import android.webkit.JavascriptInterface;

/**
 * The ad page's "sonic" object: gives the page the time RBrowserActivity started loading it.
 */
public class RSSDKJavaScriptInterface {

    private final Intent intent;

    public RSSDKJavaScriptInterface(SonicWebViewClient sessionClient, Intent intent) {
        this.intent = intent;
    }

    /**
     * Milliseconds since the epoch, -1 when the intent has none.
     */
    @JavascriptInterface
    public long getLoadUrlTime() {
        // Only methods marked @JavascriptInterface are callable from the page; the extra is read
        // at call time, not when the object is built.
        return intent.getLongExtra("loadUrlTime", -1);
    }
}
