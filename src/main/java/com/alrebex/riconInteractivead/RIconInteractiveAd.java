/*
 * Loads and shows an icon-style interactive ad for one placement. request() checks SDK
 * initialization, any request already in flight and the placement id. It then either reports
 * success straight from the place and URL caches, or fetches unit settings over HTTP, hands the
 * body to PreloadManager and stamps the fetch time in the place cache. show() needs isReady(),
 * which requires both caches unexpired and primary state 1; it then opens the cached URL in the
 * SDK browser and maps browser callbacks to listener calls and secondary-state changes. reset()
 * invalidates both caches and zeroes both states.
 */
package com.alrebex.riconInteractivead;

import android.app.Activity;
import android.text.TextUtils;

import com.alrebex.Constants;
import com.alrebex.ContextHolder;
import com.alrebex.KeyedState;
import com.alrebex.RError;
import com.alrebex.RSDK;
import com.alrebex.cache.CacheProvider;
import com.alrebex.adlibrary.RsdkBrowserManager;
import com.alrebex.constants.ErrorCodes;
import com.alrebex.core.PreloadManager;
import com.alrebex.rcommonlib.HttpClient;
import com.alrebex.rcommonlib.nohttp.listener.HttpCallback;
import com.alrebex.rcommonlib.nohttp.rest.Response;
import com.alrebex.tools.CommonParams;
import com.alrebex.tools.Logger2;
import com.alrebex.tools.NetworkType;
import com.alrebex.tools.eventagent.EventAgent;
import com.alrebex.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * icon 互动广告
 */
public class RIconInteractiveAd extends KeyedState{

    /**
     * Event payload shared by every tracking call in this class; it holds unit_id from
     * construction, and trackEvent adds msg only for the length of one call.
     */
    private final Map<String, Object> params = new HashMap<>();
    
    public interface RIconInteractiveAdListener {
        /**
         * 广告点击事件
         */
        void onClickAd();
        /**
         * 广告下载完成
         */
        void onLoadSuccess();
        /**
         * 广告最终失败
         */
        void onLoadFailed(RError error);
        /**
         * 广告最终展示失败
         */
        void onShowFailed(RError error);
        /**
         * 广告展示
         */
        void onShowSuccess();
        
        /***
         * 广告关闭
         */
        void onClose();

        /**
         * 互动广告-展示失败
         */
        void onInteractiveShowFailed(RError error);

        /**
         * 互动广告-展示成功
         */
        void onInteractiveShowSuccess();

        /**
         * 互动广告-点击事件
         */
        void onClickInteractive();
    }

    /**
     * Read at the moment each callback fires, so a listener set or replaced after request() or
     * show() still receives that call's outcome; every call site null-checks it.
     */
    protected volatile RIconInteractiveAdListener listener;

    /**
     * 当前的状态 0-初始化状态 1-广告可用状态 2-获取广告失败状态 3-正在获取广告
     */
    protected volatile int state = 0;

    /**
     * ad unit id
     */
    protected volatile String placeId;
    
    /**
     * The id goes both to KeyedState and into params, so every event names the unit; a null or
     * empty id is accepted here and rejected only when request() runs.
     */
    public RIconInteractiveAd(String placeid) {
        super(placeid);
        placeId = placeid;
        params.put("unit_id", placeId);
    }

    /**
     * 获取当前请求的监听器
     *
     * @return 监听器
     */
    public RIconInteractiveAdListener getRIconInteractiveAdListener() {
        return this.listener;
    }

    /***
     * 广告位是否准备好
     * 
     * @return true->准备好   false->未准备好
     */
    public synchronized boolean isReady() {
        // All three conditions must hold: for example, a fresh place entry with state 1 but an
        // expired URL entry gives false. Each call also sends a 110000 event carrying the result.
        final boolean result = !CacheProvider.getPlaceCache().isExpired(placeId)
                && getPrimaryState() == 1
                && !CacheProvider.getUrlCache().isExpired(placeId);
        trackEvent(ErrorCodes.ERROR_CODE_110000, "RIconInteractive ad ready status: " + result, true);
        return result;
    }

    /***
     * 请求广告
     */
    public void request() {
        // The start event is sent before any check, so attempts that fail below are counted as
        // well.
        EventAgent.trackEvent(ErrorCodes.ERROR_CODE_100004, params, true);
        if (!RSDK.getInstance().isInitialized()) {
            // State 2 marks the load as failed; onLoadFailed is called synchronously from inside
            // request().
            setPrimaryState(2);
            RError error = RError.build("未初始化","ad_error_ad_not_init","未初始化");
            Logger2.error(this, "初始化错误", "未初始化，请先调用RSDK.init()方法初始化SDK", error);
            if (null != listener) {
                listener.onLoadFailed(error);
            }
            trackEvent(ErrorCodes.ERROR_CODE_100006, error.getMessage(), true);
            return;
        }
        // State 3 means a network request is still running; the state is left untouched so that
        // request's callbacks still settle it to 1 or 2.
        if (getPrimaryState() == 3) {
            RError error = RError.build("正在请求中","ad_error_ad_in_requestprogress","正在请求中");
            Logger2.error(this, "重复请求", "重复请求了，请求过快", error);
            if (null != listener) {
                listener.onLoadFailed(error);
            }
            trackEvent(ErrorCodes.ERROR_CODE_100006, error.getMessage(), true);
            return;
        }

        // The empty-id check runs after the in-flight check, so a duplicate call is reported as a
        // duplicate even when the id is empty.
        if (TextUtils.isEmpty(placeId)) {
            setPrimaryState(2);
            RError error = RError.build("广告位为空", "code_param_error", "广告位为空");
            Logger2.error(this, "广告位为空", "mPlaceid:" + placeId, error);
            if (null != listener) {
                listener.onLoadFailed(error);
            }
            trackEvent(ErrorCodes.ERROR_CODE_100006, error.getMessage(), true);
            return;
        }

        if (null == listener) {
            Logger2.info(this, "RIconInteractiveAdListener 为空", "确定不设置一个？");
        }

        // When both cache entries are still fresh, no network call is made and success is reported
        // at once; this path tracks 100005 with a msg, while the network path tracks it without
        // one.
        if (!CacheProvider.getPlaceCache().isExpired(placeId)
                && !CacheProvider.getUrlCache().isExpired(placeId)) {
            // 已经加载好素材，则直接返回
            setPrimaryState(1);
            if (Constants.DebugFlags.debug) {
                Logger2.info(this, "RIonInteractiveAd cache return success", "");
            }
            if (null != listener) {
                listener.onLoadSuccess();
            }
            trackEvent(ErrorCodes.ERROR_CODE_100005, "RIonInteractiveAd cache return success", true);
            return;
        }
        // State 3 is set before the HTTP call so that repeat calls are rejected until one of the
        // callbacks sets 1 or 2.
        setPrimaryState(3);
        HttpClient.request("https://setting.adsdk.example/sdk_app", CommonParams.paramsWithUnitId(placeId), new HttpCallback<String>() {
            @Override
            public void onCodeError(int code, Response<String> response) {
                // A non-success HTTP code sets state 2, which lets a later request() try again.
                setPrimaryState(2);
                Logger2.error(this, "响应失败!", "看看错误码-httpcode: [" + response.getResponseCode() + "] --> ：\n " + response, null);
                RError error = RError.build("广告请求失败", "ad_error_ad_in_server_request", "广告请求失败");
                if(null != listener){
                    listener.onLoadFailed(error);
                }
                trackEvent(ErrorCodes.ERROR_CODE_100006, error.getMessage(), true);
            }

            @Override
            public void onRequestFailed(int code, Response<String> response) {
                Exception exception = response.getException();
                // The transport failure ends the same way as a code error, differing only in the
                // error code reported.
                setPrimaryState(2);
                RError error = RError.build("广告请求失败", "ad_error_ad_in_http_request", "广告请求失败");
                Logger2.error(this, "请求失败!", "看看网络原因还是服务器原因？请求:[https://setting.adsdk.example/sdk_app]" + response + " \n ---> " + exception.getMessage(), exception);
                if(null != listener){
                    listener.onLoadFailed(error);
                }
                trackEvent(ErrorCodes.ERROR_CODE_100006, error.getMessage(), true);
            }

            @Override
            public void onRequestSucceed(int code, Response<String> response) {
                // State 1 is set before the body is parsed. A JSONException is printed only when
                // debug is on; without a cached URL for the place the load fails.
                setPrimaryState(1);
                String body = response.get();
                // 缓存数据
                PreloadManager preloadManager = new PreloadManager();
                try {
                    preloadManager.cacheUnits(body);
                } catch (JSONException e) {
                    if (Constants.DebugFlags.debug) {
                        e.printStackTrace();
                    }
                }
                // Only the URL cache decides the outcome here; a fresh URL entry left from an
                // earlier load also passes, even if this body added nothing.
                if (CacheProvider.getUrlCache().isExpired(placeId)) {
                    setPrimaryState(2);
                    RError error = RError.build("广告请求失败", "ad_error_ad_in_server_request", "广告请求失败");
                    Logger2.error(this, "响应失败!", "没有广告位的url --> ：\n " + body, error);
                    if (null != listener) {
                        listener.onLoadFailed(error);
                    }
                    trackEvent(ErrorCodes.ERROR_CODE_100006, error.getMessage(), true);
                    return;
                }

                // The place entry is stamped only after a URL is confirmed; both isReady() and the
                // cache shortcut in request() need this entry unexpired.
                CacheProvider.getPlaceCache().store(placeId, System.currentTimeMillis());
                if (null != listener) {
                    listener.onLoadSuccess();
                }
                EventAgent.trackEvent(ErrorCodes.ERROR_CODE_100005, params, true);
            }
        });
    }

    /***
     * 设置广告事件监听器
     * 
     * @param listener
     *            监听器
     */
    public void setRIconInteractiveAdListener(RIconInteractiveAdListener listener) {
        this.listener = listener;
    }

    /**
     * 展示广告
     * 
     * @param act
     *            activity对象
     */
    public void show(Activity act) {
        EventAgent.trackEvent(ErrorCodes.ERROR_CODE_100007, params, true);
        trackEvent(ErrorCodes.ERROR_CODE_200000, "network: " + NetworkType.getNetworkType(ContextHolder.getInstance().getContext()), true);
        // Secondary state 20 is set when the H5 page starts loading; a second show() during that
        // time is dropped without any listener call, unlike the other failures below.
        if (getSecondaryState() == 20) {
            RError error = RError.build("广告位正在展示","ad_error_ad_in_show","广告位正在展示");
            Logger2.error(this, "广告位正在展示", "mPlaceid:" + placeId, error);
            trackEvent(ErrorCodes.ERROR_CODE_110001, error.getMessage(), true);
            return;
        }
        // isReady() sends its own 110000 event before this branch can send 110001.
        if (!isReady()) {
            RError error = RError.build("广告位没准备好，请先请求广告","ad_error_ad_in_uncached","广告位没准备好，请先请求广告");
            Logger2.error(this, "广告没准备好，请重新请求", "mPlaceid:" + placeId, error);
            if (null != listener) {
                listener.onShowFailed(error);
            }
            trackEvent(ErrorCodes.ERROR_CODE_110001, error.getMessage(), true);
            return;
        }
        // The Activity is checked after readiness, so a not-ready ad reports the uncached error
        // even when act is also null.
        if (null == act) {
            RError error = RError.build("广告展示失败", "ad_error_ad_activity", "广告展示失败");
            Logger2.error(this, "RIconInteractive AD show Failure", "Activity is null. Please check RSDKInitializer is exist in AndroidManifest", error);
            if (null != listener) {
                listener.onShowFailed(error);
            }
            trackEvent(ErrorCodes.ERROR_CODE_110001, error.getMessage(), true);
            return;
        }
        EventAgent.trackEvent(ErrorCodes.ERROR_CODE_110002, params, true);
        String url = CacheProvider.getUrlCache().get(placeId);
        // The common parameters are appended on every show; the result goes only to the browser
        // and is not written back to the URL cache.
        url = UrlUtils.appendParams(url, CommonParams.commonParams());
        RsdkBrowserManager.openBrowser(act, placeId, url, new RsdkBrowserManager.WebBrowserListener() {
            @Override
            public void onH5PageLoadStart() {
                System.out.println("--onH5PageLoadStart--");
                // From here until a load result, close or interactive event changes it, further
                // show() calls are rejected.
                setSecondaryState(20);
            }

            @Override
            public void onH5PageLoadSuccess() {
                System.out.println("--onH5PageLoadSuccess--");
                setSecondaryState(1);
                if (null != listener) {
                    // onLoadSuccess can therefore reach the listener twice per ad: once from
                    // request() and again when the page loads.
                    listener.onLoadSuccess();
                }
            }

            @Override
            public void onH5PageLoadFailed(String msg) {
                System.out.println("--onH5PageLoadFailed--");
                // State 2 releases the show guard; the failure reaches the listener through
                // onLoadFailed, not onShowFailed.
                setSecondaryState(2);
                if (null != listener) {
                    RError error = RError.build("模板素材加载失败", "ad_error_ad_in_show", msg);
                    listener.onLoadFailed(error);
                }
            }

            @Override
            public void onAdSelected(String clickUrl, String deeplink, String packageName, int dealType) {
                System.out.println("--onAdSelected--");
                if (null != listener) {
                    listener.onClickAd();
                }
            }

            @Override
            public void onAdClosed() {
                // State 21 is not 20, so show() may open the ad again while the caches remain
                // fresh.
                setSecondaryState(21);
                if (null != listener) {
                    listener.onClose();
                }
            }

            @Override
            public void onAdSelectShowSuccess(int type) {
                System.out.println("--onAdSelectShowSuccess--");
                if (null != listener) {
                    // The type argument is ignored; every selected-ad display maps to
                    // onShowSuccess.
                    listener.onShowSuccess();
                }
            }

            @Override
            public void onJump2OutSideBrowser(String clickUrl, String deeplink, String packageName, int dealType) {
                // The outside-browser jump is only printed; no state changes and no listener call
                // is made.
                System.out.println("--onJump2OutideBrowser--");
            }

            /**
             * 互动广告-展示失败
             */
            @Override
            public void onInteractiveShowFailed(String msg) {
                System.out.println("--onInteractiveShowFailed--");
                if (null != listener) {
                    RError error = RError.build("模板素材展示失败", "ad_error_ad_in_show", msg);
                    listener.onInteractiveShowFailed(error);
                }
            }

            /***
             * 互动广告-展示成功
             */
            @Override
            public void onInteractiveShowSuccess() {
                System.out.println("--onInteractiveShowSuccess--");
                setSecondaryState(1);
                if (null != listener) {
                    listener.onInteractiveShowSuccess();
                }
            }

            /**
             * 互动广告-点击事件
             */
            @Override
            public void onClickInteractive() {
                System.out.println("--onClickInteractive--");
                // State 22 records the interactive click and, like other non-20 values, allows
                // show() again.
                setSecondaryState(22);
                if (null != listener) {
                    listener.onClickInteractive();
                }
            }
        });
    }

    /**
     * 恢复默认数据
     */
    protected synchronized void reset() {
        // Invalidating both entries makes isReady() false and forces the next request() onto the
        // network.
        CacheProvider.getPlaceCache().invalidate(placeId);
        CacheProvider.getUrlCache().invalidate(placeId);
        setPrimaryState(0);
        setSecondaryState(0);
    }

    /**
     * With msg "x", the event goes out as {unit_id, msg:"x"} and msg is removed afterwards; with
     * an empty msg, only unit_id is sent and the map is left as it was.
     */
    private void trackEvent(String eventId, String msg, boolean immediate) {
        if (!TextUtils.isEmpty(msg)) {
            params.put("msg", msg);
        }
        EventAgent.trackEvent(eventId, params, immediate);
        if (!TextUtils.isEmpty(msg)) {
            params.remove("msg");
        }
    }

}
