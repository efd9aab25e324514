/*
 * Checks RSDKBridge.init against a local ad server, with a fresh SDK for each test. It covers
 * success with the unit URLs preloaded into the URL cache, rejected parameters reported through
 * the listener, and a missing context reported without any server request.
 */
package com.alrebex.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrebex.ContextHolder;
import com.alrebex.SdkTestSupport;
import com.alrebex.SdkTestSupport.Recorder;
import com.alrebex.cache.CacheProvider;
import com.alrebex.tools.CommonParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class InitJobTest {

    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        SdkTestSupport.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initSucceedsAndPreloadsEveryUnitUrl() throws Exception {
        Recorder listener = new Recorder();

        RSDKBridge.init("app-1", "key-1", listener);

        // The callback has already arrived when init returns, so the list is read straight away.
        assertEquals("[onSDKInitSuccess]", listener.calls.toString());
        assertEquals("app-1", CommonParams.commonParams().get("appid"));
        // Waits for unit 1002's cache entry to stop being expired before reading both URLs.
        SdkTestSupport.await("the preload", () -> !CacheProvider.getUrlCache().isExpired("1002"));
        assertEquals("https://ads.adsdk.example/icon/1001", CacheProvider.getUrlCache().get("1001"));
        assertEquals("https://ads.adsdk.example/icon/1002", CacheProvider.getUrlCache().get("1002"));
    }

    @Test
    public void initFailsThroughTheListener() throws Exception {
        Recorder listener = new Recorder();

        RSDKBridge.init("", "key-1", listener);
        RSDKBridge.init("app-1", null, listener);
        // Null listener: this call must not throw, and it adds nothing to the record.
        RSDKBridge.init("", "key-1", null);

        // Two entries, one for each call that had a listener.
        assertEquals(2, listener.calls.size());
        assertTrue(listener.calls.toString(), listener.calls.get(0).startsWith("onSDKInitFailure code_param_error"));
        assertTrue(listener.calls.get(1).startsWith("onSDKInitFailure code_param_error"));
    }

    @Test
    public void initFailsWithoutContext() throws Exception {
        Recorder listener = new Recorder();
        // Clears the context startApp just set, as if RSDKInitializer never ran.
        SdkTestSupport.field(ContextHolder.class, "context").set(ContextHolder.getInstance(), null);

        RSDKBridge.init("app-1", "key-1", listener);

        assertTrue(listener.calls.toString(), listener.has("onSDKInitFailure ad_error_sdk_no_context"));
        // Zero hits on the settings path: an init that fails early sends no request.
        assertEquals(0, server.hits("/sdk_app"));
    }
}
