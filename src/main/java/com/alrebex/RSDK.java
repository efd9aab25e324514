/*
 * Singleton whose init first checks its arguments, then needs the context RSDKInitializer put in
 * ContextHolder. Only then does it start the event agent, the network callback and the settings
 * preload, and report success. The listener is called on the caller's thread before init returns,
 * once, with either success or an RError.
 */
package com.alrebex;

import android.content.Context;
import android.text.TextUtils;

import com.alrebex.core.PreloadManager;
import com.alrebex.tools.Logger2;
import com.alrebex.tools.NetworkType;
import com.alrebex.tools.eventagent.EventAgent;

/**
 * SDK entry: init starts the event agent, network-type listening and the settings preload.
 */
public class RSDK {

    public interface RSDKListener {
        void onSDKInitSuccess();

        void onSDKInitFailure(RError error);
    }

    private static final RSDK INSTANCE = new RSDK();

    private volatile boolean initialized = false;
    private volatile String appId;

    public static RSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Fails through the listener when appId or apiKey is empty, or when RSDKInitializer has not
     * given the context yet.
     */
    public void init(String appId, String apiKey, RSDKListener listener) {
        // TextUtils.isEmpty treats null and "" alike, so both are rejected before any state
        // changes.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(apiKey)) {
            fail(listener, RError.build("appId or apiKey is empty", "code_param_error", "appId或apiKey为空"));
            return;
        }
        Context context = ContextHolder.getInstance().getContext();
        if (context == null) {
            fail(listener, RError.build("No context, check RSDKInitializer is exist in AndroidManifest",
                    "ad_error_sdk_no_context", "没有Context"));
            return;
        }
        // Stored only after both checks pass, so a failed init keeps any earlier appId.
        this.appId = appId;
        EventAgent.init(context, apiKey);
        NetworkType.registerCallback(context);
        new PreloadManager().preloadSettings();
        // Set after the three start-up calls, so isInitialized stays false while they run or if
        // one of them throws.
        initialized = true;
        Logger2.info(this, "RSDK init success", "appId:" + appId);
        listener.onSDKInitSuccess();
    }

    /**
     * Logs the error with the RError attached as the throwable, then passes it to the listener.
     */
    private void fail(RSDKListener listener, RError error) {
        Logger2.error(this, "RSDK init failure", error.getErrorString(), error);
        listener.onSDKInitFailure(error);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getAppId() {
        return appId;
    }
}
