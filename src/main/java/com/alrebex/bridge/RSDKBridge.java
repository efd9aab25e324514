/*
 * Exposes static entry points that take plain unit-id strings and report results through
 * string-based listener interfaces. init hands the app credentials to RSDK and turns its callbacks
 * into RSDKBridgeListener calls. Every per-unit method goes through getOrCreateAd, so isReady,
 * request, the listener and show all act on one shared RIconInteractiveAd for a given unit id.
 * Each adapter checks for a null bridge listener, so passing null keeps the ad working but drops
 * its events.
 */
package com.alrebex.bridge;

import android.util.Log;

import com.alrebex.ContextHolder;
import com.alrebex.Constants;
import com.alrebex.RError;
import com.alrebex.RSDK;
import com.alrebex.riconInteractivead.RIconInteractiveAd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RSDKBridge {

    private static final String LOG_TAG = "RSDKBridge";

    /**
     * One ad object per unit id for the life of the process; nothing here ever removes an entry.
     */
    private static final Map<String, RIconInteractiveAd> adCache = new ConcurrentHashMap<>();

    /**
     * The first call for an id builds the ad, and later calls return that same instance. A null
     * unitId throws NullPointerException, because ConcurrentHashMap rejects null keys.
     */
    private static RIconInteractiveAd getOrCreateAd(String unitId) {
        if (!adCache.containsKey(unitId)) {
            adCache.put(unitId, new RIconInteractiveAd(unitId));
        }
        return adCache.get(unitId);
    }

    /**
     * Both outcomes reach bridgeListener, if it is non-null, on whatever thread RSDK uses to
     * invoke its own listener.
     */
    public static void init(String appId, String apiKey, final RSDKBridgeListener bridgeListener) {
        RSDK.getInstance().init(appId, apiKey, new RSDK.RSDKListener() {
            @Override
            public void onSDKInitFailure(RError adError) {
                // The log uses getMessage only when onlineDebug is set, while the caller always
                // receives getErrorString.
                if (Constants.DebugFlags.onlineDebug) {
                    Log.e(LOG_TAG, "RSDK init failure==>" + adError.getMessage());
                }
                if (bridgeListener != null) {
                    bridgeListener.onSDKInitFailure(adError.getErrorString());
                }
            }

            @Override
            public void onSDKInitSuccess() {
                if (Constants.DebugFlags.onlineDebug) {
                    Log.i(LOG_TAG, "RSDK init success");
                }
                if (bridgeListener != null) {
                    bridgeListener.onSDKInitSuccess();
                }
            }
        });
    }

    /**
     * Asking about a never-requested unit still creates and caches an ad, and returns what that
     * fresh instance reports.
     */
    public static boolean isReadyRIconInteractiveAd(String unitId) {
        return getOrCreateAd(unitId).isReady();
    }

    public static void requestRIconInteractiveAd(String unitId) {
        getOrCreateAd(unitId).request();
    }

    /**
     * Each event is forwarded one-to-one, and every RError is turned into its string form.
     */
    public static void setRIconInteractiveAdListener(String unitId, final RIconInteractiveBridgeListener bridgeListener) {
        getOrCreateAd(unitId).setRIconInteractiveAdListener(new RIconInteractiveAd.RIconInteractiveAdListener() {

            @Override
            public void onLoadSuccess() {
                if (bridgeListener != null) {
                    bridgeListener.onLoadSuccess();
                }
            }

            @Override
            public void onLoadFailed(RError adError) {
                if (bridgeListener != null) {
                    bridgeListener.onLoadFailed(adError.getErrorString());
                }
            }

            @Override
            public void onShowSuccess() {
                if (bridgeListener != null) {
                    bridgeListener.onShowSuccess();
                }
            }

            @Override
            public void onShowFailed(RError adError) {
                if (bridgeListener != null) {
                    bridgeListener.onShowFailed(adError.getErrorString());
                }
            }

            @Override
            public void onInteractiveShowSuccess() {
                if (bridgeListener != null) {
                    bridgeListener.onInteractiveShowSuccess();
                }
            }

            @Override
            public void onInteractiveShowFailed(RError adError) {
                if (bridgeListener != null) {
                    bridgeListener.onInteractiveShowFailed(adError.getErrorString());
                }
            }

            @Override
            public void onClickInteractive() {
                if (bridgeListener != null) {
                    bridgeListener.onClickInteractive();
                }
            }

            @Override
            public void onClickAd() {
                if (bridgeListener != null) {
                    bridgeListener.onClickAd();
                }
            }

            @Override
            public void onClose() {
                if (bridgeListener != null) {
                    bridgeListener.onClose();
                }
            }
        });
    }

    /**
     * The ad is shown on the activity that ContextHolder currently holds as current.
     */
    public static void showRIconInteractiveAd(String unitId) {
        getOrCreateAd(unitId).show(ContextHolder.getInstance().getCurrentActivity());
    }

}
