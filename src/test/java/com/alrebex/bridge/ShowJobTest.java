/*
 * Takes a loaded icon ad through showing. show starts RBrowserActivity from a live game activity,
 * and the test builds that activity from the started intent. The test then checks the intent's
 * extras, the web view's page and settings, the close path through the back button, and the events
 * the AdServer logs. It also calls the page's JavaScript interface directly to see which listener
 * callbacks each page step brings. Finally it checks the failure codes when no ad is loaded or no
 * activity is up. setUp clears the event log before init, so only this test's events are counted.
 */
package com.alrebex.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alrebex.Constants;
import com.alrebex.SdkTestSupport;
import com.alrebex.SdkTestSupport.Recorder;
import com.alrebex.activity.RBrowserActivity;
import com.alrebex.adlibrary.RSDKJavaScriptInterface;
import com.alrebex.adlibrary.RsdkBrowserManager;
import com.alrebex.open.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ShowJobTest {

    /**
     * The unit page that the shown URL must start with, before its query, and that the page's
     * click jump is expected to open.
     */
    private static final String UNIT_URL = "https://ads.adsdk.example/icon/1001";

    private AdServer server;
    private final Recorder listener = new Recorder();

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        server.clearEvents();
        SdkTestSupport.startApp();
        RSDKBridge.init("app-1", "key-1", listener);
        RSDKBridge.setRIconInteractiveAdListener("1001", listener);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void requestAd() throws InterruptedException {
        RSDKBridge.requestRIconInteractiveAd("1001");
        // Loading is asynchronous, so every show in these tests waits for onLoadSuccess first.
        SdkTestSupport.await("onLoadSuccess", () -> listener.has("onLoadSuccess"));
    }

    /** Shows the ad on a new game activity and launches what show started, as Android would. */
    private ActivityController<RBrowserActivity> showAd(Activity game) {
        RSDKBridge.showRIconInteractiveAd("1001");
        // The intent is read from the game activity's shadow, so this expects show to start the
        // browser from that very activity.
        Intent intent = shadowOf(game).getNextStartedActivity();
        // setup runs create, start and resume, so the web view and buttons exist when the helper
        // returns.
        return Robolectric.buildActivity(RBrowserActivity.class, intent).setup();
    }

    @Test
    public void showOpensTheAdBrowserOnTheAdsOwnPage() throws Exception {
        requestAd();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        ActivityController<RBrowserActivity> browser = showAd(game);

        Intent intent = browser.getIntent();
        String url = intent.getStringExtra(RBrowserActivity.extraUrlKey);
        // The URL itself is the failure message; it must be the unit page plus a query carrying
        // the app id and sdkversion=1014.
        assertTrue(url, url.startsWith(UNIT_URL + "?") && url.contains("appid=app-1") && url.contains("sdkversion=1014"));
        assertEquals("1001", intent.getStringExtra(RBrowserActivity.extraUnitIdKey));
        // Both ids are expected to begin with the unit id and an underscore.
        assertTrue(intent.getStringExtra(RBrowserActivity.extraUniquelyIdKey).startsWith("1001_"));
        assertTrue(intent.getStringExtra(RBrowserActivity.extraSessionIdKey).startsWith("1001_"));
        WebView view = browser.get().findViewById(R.id.ic_rsdk_webview);
        ShadowWebView webView = shadowOf(view);
        // The page may be loaded only some time after the activity comes up, so the test waits for
        // a loaded URL before comparing.
        SdkTestSupport.await("the page", () -> webView.getLastLoadedUrl() != null);
        assertEquals(url, webView.getLastLoadedUrl());
        // Null shows the page was loaded by its address, not from HTML handed to the view.
        assertNull(webView.getLastLoadDataWithBaseURL());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());

        // The back button finishes the activity, but onClose is checked only after the controller
        // has run pause, stop and destroy.
        browser.get().findViewById(R.id.ic_rsdk_webview_back).performClick();
        assertTrue(browser.get().isFinishing());
        browser.pause().stop().destroy();
        assertTrue(listener.calls.toString(), listener.has("onClose"));
        SdkTestSupport.await("the request's and the show's events", () -> {
            Set<String> keys = new HashSet<>();
            for (JSONObject event : server.events()) {
                // The value field holds JSON as text, so a plain substring match picks out this
                // unit's events without parsing them.
                if (event.optString("value").contains("\"unit_id\":\"1001\"")) {
                    keys.add(event.optString("key"));
                }
            }
            // All four keys must have arrived for unit 1001; containsAll lets other keys be
            // present too.
            return keys.containsAll(Arrays.asList("100004", "100005", "110000", "100007"));
        });
    }

    @Test
    public void pageBridgeReachesTheGame() throws Exception {
        requestAd();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<RBrowserActivity> browser = showAd(game);
        ShadowWebView webView = shadowOf((WebView) browser.get().findViewById(R.id.ic_rsdk_webview));
        // The object registered on the web view under the kit name is the one the page itself
        // would call.
        RSDKJavaScriptInterface page = (RSDKJavaScriptInterface) webView.getJavascriptInterface(Constants.WebConfig.RJS_ON_KIT_NAME);
        String uniquelyId = browser.getIntent().getStringExtra(RBrowserActivity.extraUniquelyIdKey);
        // The browser manager must hand back this very instance for the activity, unit and session
        // id.
        assertSame(page, RsdkBrowserManager.getJsInterface(browser.get(), "1001", uniquelyId));
        // Cleared so the expected list below holds only what the page calls and the second show
        // bring.
        listener.calls.clear();

        page.onH5Init();
        page.onH5PageLoadStart();
        RSDKBridge.showRIconInteractiveAd("1001");
        // The ad is loaded, yet a show while the page loads starts nothing and, as the list below
        // shows, adds no onShowFailed either.
        assertNull("show while the page loads is dropped", shadowOf(browser.get()).getNextStartedActivity());
        page.onH5PageLoadSuccess();
        page.onInteractiveShowSuccess();
        page.onAdSelectShowSuccess(1);
        page.onClickInteractive();
        page.onAdSelected(UNIT_URL, "", UNIT_URL, 1);

        // Eight page calls give exactly these five callbacks in this order; onLoadSuccess here
        // comes from a page step, since the earlier entries were cleared.
        assertEquals("[onLoadSuccess, onInteractiveShowSuccess, onShowSuccess, onClickInteractive, onClickAd]",
                listener.calls.toString());
        // The click jump is expected as a VIEW intent for the unit URL, started from the browser
        // activity.
        Intent jump = shadowOf(browser.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, jump.getAction());
        assertEquals(UNIT_URL, jump.getDataString());
        assertEquals("1001", page.getBaseInof("unit_id"));
        // The back button may become visible only later, so its visibility is awaited rather than
        // asserted.
        SdkTestSupport.await("the back button", () ->
                browser.get().findViewById(R.id.ic_rsdk_webview_back).getVisibility() == View.VISIBLE);
    }

    @Test
    public void showFailsWhenNotReadyOrWithoutActivity() throws Exception {
        // Nothing has been requested yet, so show reports the ad as uncached.
        RSDKBridge.showRIconInteractiveAd("1001");
        assertTrue(listener.calls.toString(), listener.has("onShowFailed ad_error_ad_in_uncached"));

        requestAd();
        // The ad is loaded now, but this test built no activity, so show fails for lack of one.
        RSDKBridge.showRIconInteractiveAd("1001");
        assertTrue(listener.calls.toString(), listener.has("onShowFailed ad_error_ad_activity"));
    }
}
