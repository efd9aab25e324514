/*
 * Drives RSDKBridge's icon-ad request path against the local AdServer and checks what reaches the
 * Recorder listener. It covers a load that succeeds and is then answered from cache, and the
 * refusals before init, while a request is in flight and for an empty unit. It also covers the
 * failure codes for an unlisted unit, an unreachable server and an HTTP error status. Each test
 * gets a fresh server and app in setUp. tearDown stops whichever server the field holds when the
 * test ends.
 */
package com.alrebex.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrebex.SdkTestSupport;
import com.alrebex.SdkTestSupport.Recorder;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class RequestJobTest {

    private AdServer server;
    /**
     * One Recorder takes both the SDK init callbacks and the ad callbacks, so calls holds them in
     * a single order, beginning with onSDKInitSuccess once init has run.
     */
    private final Recorder listener = new Recorder();

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        SdkTestSupport.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void init() {
        RSDKBridge.init("app-1", "key-1", listener);
    }

    @Test
    public void requestLoadsTheAdThenTheCachesAnswer() throws Exception {
        init();
        RSDKBridge.setRIconInteractiveAdListener("1001", listener);

        RSDKBridge.requestRIconInteractiveAd("1001");
        SdkTestSupport.await("onLoadSuccess", () -> listener.has("onLoadSuccess"));
        assertTrue(RSDKBridge.isReadyRIconInteractiveAd("1001"));

        // Counts /sdk_app requests so far; the repeated request must add none, which shows the
        // ready ad is answered without another fetch.
        int fetches = server.hits("/sdk_app");
        RSDKBridge.requestRIconInteractiveAd("1001");
        // Checked without await: the second onLoadSuccess must already be recorded by the time the
        // request call returns.
        assertEquals("[onSDKInitSuccess, onLoadSuccess, onLoadSuccess]", listener.calls.toString());
        assertEquals(fetches, server.hits("/sdk_app"));
    }

    @Test
    public void requestRefusedBeforeInitWhileInFlightAndWithoutUnit() throws Exception {
        RSDKBridge.setRIconInteractiveAdListener("1001", listener);
        RSDKBridge.requestRIconInteractiveAd("1001");
        assertTrue(listener.calls.toString(), listener.has("onLoadFailed ad_error_ad_not_init"));

        init();
        RSDKBridge.requestRIconInteractiveAd("1001");
        // This call comes straight after the first, before its answer can arrive, so it meets that
        // request still in flight.
        RSDKBridge.requestRIconInteractiveAd("1001");
        assertTrue(listener.calls.toString(), listener.has("onLoadFailed ad_error_ad_in_requestprogress"));

        RSDKBridge.setRIconInteractiveAdListener("", listener);
        RSDKBridge.requestRIconInteractiveAd("");
        assertTrue(listener.calls.toString(), listener.has("onLoadFailed code_param_error"));
        assertFalse(RSDKBridge.isReadyRIconInteractiveAd(""));
    }

    @Test
    public void unitTheServerDoesNotListFailsToLoad() throws Exception {
        init();
        RSDKBridge.setRIconInteractiveAdListener("9999", listener);

        RSDKBridge.requestRIconInteractiveAd("9999");
        // Two entries means onSDKInitSuccess plus the single answer to this request, which then
        // sits at index 1.
        SdkTestSupport.await("the answer", () -> listener.calls.size() == 2);

        // The AdServer answers status 0 when no listed unit has id 9999, and that is expected to
        // come back as a server-request error with its own text after the colon.
        assertEquals("onLoadFailed ad_error_ad_in_server_request:广告请求失败", listener.calls.get(1));
        assertFalse(RSDKBridge.isReadyRIconInteractiveAd("9999"));
    }

    @Test
    public void requestFailsWhenTheServerIsDown() throws Exception {
        init();
        // Stopped after init so that init itself is not the failing step; only the request then
        // finds nothing listening.
        server.stop();
        RSDKBridge.setRIconInteractiveAdListener("1001", listener);

        RSDKBridge.requestRIconInteractiveAd("1001");

        SdkTestSupport.await("onLoadFailed", () -> listener.has("onLoadFailed ad_error_ad_in_http_request"));
        assertFalse(RSDKBridge.isReadyRIconInteractiveAd("1001"));
    }

    @Test
    public void requestFailsOnAnHttpErrorCode() throws Exception {
        server.stop();
        // Same address and TLS key as AdServer, but every path answers 500 with no body (length
        // -1), so the failure comes from the status code, not from the connection.
        HttpsServer failing = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        failing.setHttpsConfigurator(new HttpsConfigurator(AdServer.sslContext()));
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            init();
            RSDKBridge.setRIconInteractiveAdListener("1001", listener);

            RSDKBridge.requestRIconInteractiveAd("1001");

            // The expected code differs from the down-server case: a reachable server with a bad
            // status counts as a server-request error, not an http-request one.
            SdkTestSupport.await("onLoadFailed", () -> listener.has("onLoadFailed ad_error_ad_in_server_request"));
        } finally {
            failing.stop(0);
            // Restarts the usual server so tearDown has a running one to stop.
            server = AdServer.start();
        }
    }
}
