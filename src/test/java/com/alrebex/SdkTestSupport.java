/*
 * Gives each Robolectric test a fresh SDK. startApp clears the SDK's static state by reflection
 * and then runs RSDKInitializer for the new app, so it must be called before any init in a test.
 * await polls a condition while draining the main looper. Recorder captures every bridge callback
 * as a string for assertions.
 */
package com.alrebex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alrebex.bridge.RIconInteractiveBridgeListener;
import com.alrebex.bridge.RSDKBridge;
import com.alrebex.bridge.RSDKBridgeListener;
import com.alrebex.tools.NetworkType;
import com.alrebex.tools.eventagent.EventAgent;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests: Android starts RSDKInitializer with each new app. The SDK keeps
 * its state in statics, which outlive one Robolectric app, so each test starts from a fresh SDK.
 */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /**
     * Resets happen before the provider runs, so the new app's context and lifecycle callbacks
     * land on cleared state; the context is not reset here because the provider overwrites it.
     */
    public static void startApp() throws Exception {
        // Without this, isInitialized would still report a previous test's success.
        field(RSDK.class, "initialized").set(RSDK.getInstance(), false);
        ((Map<?, ?>) field(RSDKBridge.class, "adCache").get(null)).clear();
        field(EventAgent.class, "currentLogFile").set(null, null);
        // Back to no connection and no stored callback, so no network state carries over from the
        // previous app.
        field(NetworkType.class, "networkType").set(null, NetworkType.NetworkTypeConstants.NET_NO_CONNECT);
        field(NetworkType.class, "networkCallback").set(null, null);
        // Drops an activity left over from the previous app.
        ContextHolder.getInstance().setCurrentActivity(null);
        Robolectric.setupContentProvider(RSDKInitializer.class, "com.alrebex.rsdkinitializer");
    }

    /** Waits up to 10 s for the condition, running what was posted to the main thread meanwhile. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 200 passes of 50 ms, about 10 s, idling the main looper each time so tasks posted
        // to it run while the test thread waits.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop so a timeout fails with the name of what was awaited.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    public static Field field(Class<?> type, String name) throws Exception {
        // Private fields need setAccessible; for static fields callers pass null as the target
        // object.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Records every callback as "name" or "name error". */
    public static class Recorder implements RSDKBridgeListener, RIconInteractiveBridgeListener {
        /**
         * A thread-safe list, since callbacks can arrive on other threads while the test reads it.
         */
        public final List<String> calls = new CopyOnWriteArrayList<>();

        /** Whether a call starts with the text, e.g. "onLoadFailed ad_error_ad_not_init". */
        public boolean has(String call) {
            // Prefix match, so "onLoadFailed ad_error_ad_not_init" matches the full entry that has
            // the error text after the code.
            for (String c : calls) {
                if (c.startsWith(call)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onSDKInitSuccess() {
            calls.add("onSDKInitSuccess");
        }

        @Override
        public void onSDKInitFailure(String error) {
            calls.add("onSDKInitFailure " + error);
        }

        @Override
        public void onLoadSuccess() {
            calls.add("onLoadSuccess");
        }

        @Override
        public void onLoadFailed(String error) {
            calls.add("onLoadFailed " + error);
        }

        @Override
        public void onShowSuccess() {
            calls.add("onShowSuccess");
        }

        @Override
        public void onShowFailed(String error) {
            calls.add("onShowFailed " + error);
        }

        @Override
        public void onInteractiveShowSuccess() {
            calls.add("onInteractiveShowSuccess");
        }

        @Override
        public void onInteractiveShowFailed(String error) {
            calls.add("onInteractiveShowFailed " + error);
        }

        @Override
        public void onClickInteractive() {
            calls.add("onClickInteractive");
        }

        @Override
        public void onClickAd() {
            calls.add("onClickAd");
        }

        @Override
        public void onClose() {
            calls.add("onClose");
        }
    }
}
