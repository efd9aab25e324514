/*
 * Bridges JavaScript calls from an ad web page into the app. Each @JavascriptInterface method
 * reports an event through EventAgent and forwards the callback to the session's
 * WebBrowserListener when one was registered. Some callbacks also change the hosting activity's
 * views on the main thread. Every event carries the same json object built in the constructor.
 * Failure paths send a copy with an added "error" field, so the shared object is not changed.
 * closebyUser, which Java calls rather than the page, ends the session by dropping it from
 * RsdkBrowserManager's maps.
 */
package com.alrebex.adlibrary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrebex.Constants;
import com.alrebex.constants.ErrorCodes;
import com.alrebex.open.R;
import com.alrebex.tools.CommonParams;
import com.alrebex.tools.Logger2;
import com.alrebex.tools.ThreadHelper;
import com.alrebex.tools.eventagent.EventAgent;
import com.alrebex.utils.IpUtil;
import com.safedk.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RSDKJavaScriptInterface {

    private String unitid = "";
    /**
     * Activity whose views are updated and which starts jump intents; refreshActivity can replace
     * it, and it may be null.
     */
    private Activity currActivity = null;
    private RsdkBrowserManager.WebBrowserListener mWebBrowserListener;
    /**
     * Session key (unitid plus open time) under which RsdkBrowserManager stores this bridge and
     * its listener; closebyUser removes both by it.
     */
    private String uniquelyid = "";

    public RSDKJavaScriptInterface(Activity activity, String unitid, String uniquelyId, RsdkBrowserManager.WebBrowserListener webBrowserListener) {
        this.unitid = unitid;
        this.mWebBrowserListener = webBrowserListener;
        this.uniquelyid = uniquelyId;
        this.currActivity = activity;
        // Field initializers run before this body, so this replaces the object made at the json
        // declaration.
        json = new JSONObject();
        try {
            // session_id is read once here, so a later openBrowser for the same unit does not
            // change it; a missing session gives null, and JSONObject.put with null leaves the key
            // out.
            json.put("session_id", RsdkBrowserManager.sessionIds.get(unitid));
            json.put("unitid", unitid);
        } catch (JSONException e) {
            if (Constants.DebugFlags.debug) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared event payload for every callback of this bridge; onAdSelected adds jumpurl to it and
     * later events keep that key.
     */
    JSONObject json = new JSONObject();

    @JavascriptInterface
    public void onAdSelected(String clickUrl, String deeplink, String packageName, int dealType) {
        try {
            // packageName is the URI actually opened below, and it stays in the shared json for
            // all later events.
            json.put("jumpurl", packageName);
        } catch (JSONException exception) {

        }
        EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100014, json);
        if (null != mWebBrowserListener) {
            mWebBrowserListener.onAdSelected(clickUrl, deeplink, packageName, dealType);
        }
        // Falls back to the last activity given to openBrowser; that reference is weak, so it can
        // be null and the jump is then reported as failed.
        Activity ac = (null != currActivity) ? currActivity : RsdkBrowserManager.topActivity.get();
        if (null != ac) {
            Logger2.debugOnline(this, "jump:" + packageName, "jumptype:" + dealType);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Only packageName becomes the ACTION_VIEW target; clickUrl and deeplink are only
            // passed on to the listener.
            Uri content_url = Uri.parse(packageName);
            intent.setData(content_url);
            if (null != mWebBrowserListener) {
                // The listener hears of the jump before the start attempt, so it is told even when
                // no app can open the URI.
                mWebBrowserListener.onJump2OutSideBrowser(clickUrl, deeplink, packageName, dealType);
            }
            try {
                // startActivity throws when nothing handles the URI; the catch reports
                // ERROR_CODE_100016 with the exception message instead of 100015.
                startActivityLogged(ac, intent);
                EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100015, json);
            } catch (Exception e) {
                JSONObject failJson = json;
                try {
                    // Copies through toString so the error field goes only into this event, not
                    // into the shared json.
                    failJson = new JSONObject(json.toString()).put("error", e.getMessage());
                } catch (JSONException exception) {

                }
                EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100016, failJson);
            }
        } else {
            // No activity to start from: the same failure code is sent, but without an error
            // field.
            EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100016, json);
        }
    }

    @JavascriptInterface
    public void onInteractiveShowSuccess() {
        EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100019, json);
        if (null != mWebBrowserListener) {
            mWebBrowserListener.onInteractiveShowSuccess();
        }
        // The back button is shown after either outcome of the interactive show, success or
        // failure.
        setBackVisible();
    }

    @JavascriptInterface
    public void onInteractiveShowFailed(String err) {
        JSONObject failJson = json;
        try {
            failJson = new JSONObject(json.toString()).put("error", err);
        } catch (JSONException exception) {

        }
        EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100020, failJson);
        if (null != mWebBrowserListener) {
            mWebBrowserListener.onInteractiveShowFailed(err);
        }
        setBackVisible();
    }

    @JavascriptInterface
    public void onClickInteractive() {
        EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100021, json);
        if (null != mWebBrowserListener) {
            mWebBrowserListener.onClickInteractive();
        }
    }

    @JavascriptInterface
    public String getBaseInof(String key) {
        String params = "";
        try {
            if (CommonParams.commonParams().containsKey(key)) {
                params = CommonParams.commonParams().get(key).toString();
            } else if ("client_ip".equalsIgnoreCase(key)) {
                params = IpUtil.getClientIp();
            } else if ("unit_id".equalsIgnoreCase(key)) {
                params = unitid;
            } else if ("session_id".equalsIgnoreCase(key)) {
                params = RsdkBrowserManager.sessionIds.get(unitid);
            }
            Logger2.debugOnline(this, "Javascript get params. key==>" + key, "  params==>" + params);
        } catch (Exception e) {
            if (Constants.DebugFlags.debug) {
                e.printStackTrace();
            }
        }
        return params;
    }

    /**
     * Replaces the activity used for jumps and view updates; the bridge itself stays the one kept
     * per session key.
     */
    public void refreshActivity(Activity ac) {
        currActivity = ac;
    }

    /**
     * Notifies the listener, sends the close event, then removes this bridge, its listener and the
     * unit's session id. A later getJsInterface with the same key builds a new bridge.
     */
    public void closebyUser() {
        if (null != mWebBrowserListener) {
            mWebBrowserListener.onAdClosed();
        }
        EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100018, json);
        RsdkBrowserManager.removeSession(uniquelyid);
        RsdkBrowserManager.sessionIds.remove(unitid);
    }

    @JavascriptInterface
    public void onH5AdLoaded(int percent) {
        // percent is only logged; the event payload does not include it.
        Logger2.info(this, "onH5Loaded: " + percent, "");
        EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100029, json);

    }

    @JavascriptInterface
    public void onH5PageLoadStart() {
        // The loading layer is hidden as soon as the page reports that loading has begun, not on
        // success.
        hideProgress();
        EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100009, json);
        EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100011, json);

        if (null != mWebBrowserListener) {
            mWebBrowserListener.onH5PageLoadStart();
        }
    }

    @JavascriptInterface
    public void onH5PageLoadFailed(String err) {
        JSONObject failJson = json;
        try {
            failJson = new JSONObject(json.toString()).put("error", err);
        } catch (JSONException exception) {

        }
        EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100010, failJson);

        if (null != mWebBrowserListener) {
            mWebBrowserListener.onH5PageLoadFailed(err);
        }
    }

    @JavascriptInterface
    public void onH5PageLoadSuccess() {
        EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100012, json);
        if (null != mWebBrowserListener) {
            mWebBrowserListener.onH5PageLoadSuccess();
        }
    }

    private void setBackVisible() {
        // JavaScript bridge methods run on a WebView background thread, so view changes are posted
        // to the main thread.
        ThreadHelper.runOnMainThread(() -> {
            if (null != currActivity) {
                ImageView backBtn = currActivity.findViewById(R.id.ic_rsdk_webview_back);
                if (null != backBtn) {
                    backBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @JavascriptInterface
    public void onPlayMaxTimes(String tplid, int times) {
        // tplid and times are only logged; the event uses the unchanged shared json.
        Logger2.info(this, "onPlayMaxTimes: " + tplid, "==>" + times);
        EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100030, json);
    }

    @JavascriptInterface
    public void onH5Init() {
        Logger2.info(this, "onH5Init", "");
        EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100031, json);
    }

    @JavascriptInterface
    public void onAdSelectShowSuccess(int success) {
        // success is only passed to the listener; the event itself carries no value for it.
        EventAgent.submitEvent(ErrorCodes.ERROR_CODE_100022, json);
        if (null != mWebBrowserListener) {
            mWebBrowserListener.onAdSelectShowSuccess(success);
        }
    }

    private void hideProgress() {
        // Sets the text to 100% and removes the loading layer; each view is skipped if the current
        // activity lacks it.
        ThreadHelper.runOnMainThread(() -> {
            if (null != currActivity) {
                TextView textView = currActivity.findViewById(R.id.ic_rskd_webview_progress_bar_text_view);
                if (null != textView) {
                    textView.setText("100%");
                }

                RelativeLayout rel = currActivity.findViewById(R.id.ic_rsdk_webview_loading_layer);
                if (null != rel) {
                    rel.setVisibility(View.GONE);
                }
            }
        });
    }

    // Logs the call through SafeDK before starting the activity; a null intent is ignored.
    public static void startActivityLogged(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
