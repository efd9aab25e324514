/*
 * Drives the SDK end to end the way a game would. It starts a local ad server, brings up
 * RSDKInitializer and a plain activity, and initializes through RSDKBridge. It then requests an
 * icon ad for one unit, polls until PrintingListener flags the load, and shows it. Showing starts
 * RBrowserActivity from the game activity. The example builds that activity from the captured
 * intent, idles the main looper until its WebView has loaded a URL, and taps back. Every callback
 * is printed with a "[game]" prefix, and the server is stopped however the run ends.
 */
package com.alrebex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alrebex.RSDKInitializer;
import com.alrebex.activity.RBrowserActivity;
import com.alrebex.bridge.RIconInteractiveBridgeListener;
import com.alrebex.bridge.RSDKBridge;
import com.alrebex.bridge.RSDKBridgeListener;
import com.alrebex.open.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import adserver.AdServer;

/**
 * Plays the game's part against the ad-server stand-in: Robolectric is the Android host, and each
 * RSDKBridge call is one the game's C# makes. Run it with: mvn test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * The same unit id keys the listener, the request, the readiness check and the show.
     */
    private static final String UNIT = "1001";

    /**
     * Written by PrintingListener.onLoadSuccess and polled by the wait loop in run; volatile so
     * the write is seen whichever thread delivers the callback.
     */
    private volatile boolean loaded;

    @Test
    public void run() throws Exception {
        AdServer server = AdServer.start();
        try {
            // Android starts the SDK's initializer with the app, then the game's own activity.
            Robolectric.setupContentProvider(RSDKInitializer.class, "com.alrebex.rsdkinitializer");
            // Built after the provider, so the provider's lifecycle callbacks are already
            // registered and record this activity as the current one; the browser intent is later
            // read from this activity.
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();

            RSDKBridge.init("app-1", "key-1", new RSDKBridgeListener() {
                @Override
                public void onSDKInitSuccess() {
                    print("onSDKInitSuccess");
                }

                @Override
                public void onSDKInitFailure(String error) {
                    print("onSDKInitFailure " + error);
                }
            });
            RSDKBridge.setRIconInteractiveAdListener(UNIT, new PrintingListener());
            RSDKBridge.requestRIconInteractiveAd(UNIT);
            // Waits at most 100 × 100 ms = 10 s; on timeout it just moves on, so ready may print
            // false.
            for (int i = 0; i < 100 && !loaded; i++) {
                Thread.sleep(100);
            }
            print("ready = " + RSDKBridge.isReadyRIconInteractiveAd(UNIT));
            RSDKBridge.showRIconInteractiveAd(UNIT);

            // Android launches the activity that show started.
            Intent browserIntent = shadowOf(game).getNextStartedActivity();
            print("ad browser opened with " + browserIntent.getStringExtra(RBrowserActivity.extraUrlKey));
            ActivityController<RBrowserActivity> browser =
                    Robolectric.buildActivity(RBrowserActivity.class, browserIntent).setup();
            ShadowWebView webView = shadowOf((WebView) browser.get().findViewById(R.id.ic_rsdk_webview));
            // Up to 100 × 50 ms = 5 s, idling the main looper on each pass so work posted to it
            // gets to run.
            for (int i = 0; i < 100 && webView.getLastLoadedUrl() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            print("ad browser loaded " + webView.getLastLoadedUrl());

            // The player taps the back button; the activity ends.
            browser.get().findViewById(R.id.ic_rsdk_webview_back).performClick();
            // Drives the remaining lifecycle steps so the activity is destroyed, which also clears
            // it from ContextHolder if it is still the current one.
            browser.pause().stop().destroy();
        } finally {
            // In finally so the server shuts down even when a step above throws.
            server.stop();
        }
    }

    private static void print(String line) {
        System.out.println("[game] " + line);
    }

    /**
     * An inner class, not a static one, so onLoadSuccess can set the enclosing instance's loaded
     * flag.
     */
    private class PrintingListener implements RIconInteractiveBridgeListener {
        @Override
        public void onLoadSuccess() {
            print("onLoadSuccess");
            loaded = true;
        }

        @Override
        public void onLoadFailed(String error) {
            print("onLoadFailed " + error);
        }

        @Override
        public void onShowSuccess() {
            print("onShowSuccess");
        }

        @Override
        public void onShowFailed(String error) {
            print("onShowFailed " + error);
        }

        @Override
        public void onInteractiveShowSuccess() {
            print("onInteractiveShowSuccess");
        }

        @Override
        public void onInteractiveShowFailed(String error) {
            print("onInteractiveShowFailed " + error);
        }

        @Override
        public void onClickInteractive() {
            print("onClickInteractive");
        }

        @Override
        public void onClickAd() {
            print("onClickAd");
        }

        @Override
        public void onClose() {
            print("onClose");
        }
    }
}
