/*
 * Opens ad browser sessions and keeps per-session state in static maps shared with
 * RSDKJavaScriptInterface. openBrowser builds a session key from the unit id and time, stores the
 * caller's listener under it, records a session id for the unit and launches RBrowserActivity with
 * these as extras. getJsInterface then creates, once per key, the bridge wired to that stored
 * listener. If openBrowser has not run first, the bridge gets a null listener. removeSession and
 * the bridge's close path clear the entries.
 */
package com.alrebex.adlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alrebex.Constants;
import com.alrebex.activity.RBrowserActivity;
import com.alrebex.constants.ErrorCodes;
import com.alrebex.tools.CommonParams;
import com.alrebex.tools.eventagent.EventAgent;
import com.alrebex.thrlibrary.tencent.sonic.sdk.SonicConfig;
import com.alrebex.thrlibrary.tencent.sonic.sdk.SonicEngine;
import com.safedk.android.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RsdkBrowserManager {

    public interface WebBrowserListener {
        void onH5PageLoadStart();

        void onH5PageLoadSuccess();

        void onH5PageLoadFailed(String err);

        void onInteractiveShowSuccess();

        void onInteractiveShowFailed(String err);

        void onClickInteractive();

        void onAdClosed();

        void onAdSelectShowSuccess(int success);

        void onAdSelected(String clickUrl, String deeplink, String packageName, int dealType);

        void onJump2OutSideBrowser(String clickUrl, String deeplink, String packageName, int dealType);
    }

    /**
     * Keyed by the session key from openBrowser, for example "u1_1700000000000".
     */
    public static volatile Map<String, RSDKJavaScriptInterface> jsInterfaces = new ConcurrentHashMap<>();
    public static volatile Map<String, WebBrowserListener> browserListeners = new ConcurrentHashMap<>();
    /**
     * Most recent activity passed to openBrowser, held weakly so it can still be collected.
     */
    public volatile static WeakReference<Activity> topActivity = new WeakReference<>(null);

    /**
     * synchronized together with the isCreated check means only the first call's context builds
     * the engine.
     */
    public synchronized static void init(Context context) {
        if (!SonicEngine.isCreated()) {
            SonicEngine.createInstance(new SonicRuntimeImpl(context), new SonicConfig.Builder().build());
        }
    }

    public synchronized static void openBrowser(Activity activity, String unitid, String url, WebBrowserListener listener) {
        Intent intent = new Intent(activity, RBrowserActivity.class);
        if (null != activity) {
            topActivity = new WeakReference<>(activity);
        }
        // Unit "u1" at 1700000000000 ms gives "u1_1700000000000". Two opens of one unit in the
        // same millisecond share a key, and the second listener replaces the first.
        String session = unitid + "_" + System.currentTimeMillis();
        intent.putExtra(RBrowserActivity.extraUrlKey, url);
        intent.putExtra(RBrowserActivity.extraUnitIdKey, unitid);
        // Holds the plain unit id only until it is replaced below by the full session id.
        intent.putExtra(RBrowserActivity.extraSessionIdKey, unitid);
        intent.putExtra(RBrowserActivity.extraUniquelyIdKey, session);
        browserListeners.put(session, listener);
        // Adds gid from the common params, e.g. "u1_1700000000000_g7", or "..._null" when there is
        // no gid. Only one entry is kept per unit, so a newer open replaces it.
        sessionIds.put(unitid, session + "_" + CommonParams.commonParams().get("gid"));

        try {
            JSONObject json = new JSONObject();
            String curSession = sessionIds.get(unitid);
            json.put("session_id", curSession);
            intent.putExtra(RBrowserActivity.extraSessionIdKey, curSession);
            json.put("unitid", unitid);
            EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100008, json);
        } catch (JSONException e) {
            if (Constants.DebugFlags.debug) {
                e.printStackTrace();
            }
        }
        // A negative request code makes startActivityForResult behave like startActivity, so no
        // result comes back.
        startActivityForResultLogged(activity, intent, -1);
    }

    public synchronized static RSDKJavaScriptInterface getJsInterface(Activity activity, String unitid, String uniquelyId) {
        // The first call fixes the activity and unit for this key; later calls return that same
        // bridge, so a new activity must go through refreshActivity.
        if (!jsInterfaces.containsKey(uniquelyId)) {
            jsInterfaces.put(uniquelyId, new RSDKJavaScriptInterface(activity, unitid, uniquelyId, browserListeners.get(uniquelyId)));
        }
        return jsInterfaces.get(uniquelyId);
    }

    public static volatile Map<String, String> sessionIds = new ConcurrentHashMap<>();

    /**
     * Leaves sessionIds alone; closebyUser removes the unit's session id separately.
     */
    public synchronized static void removeSession(String ses_id) {
        jsInterfaces.remove(ses_id);
        browserListeners.remove(ses_id);
    }

    // Logs the call through SafeDK before starting the activity; a null intent is ignored.
    public static void startActivityForResultLogged(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
