/*
 * Supplies the Android side of the Sonic engine. Logging goes to Logger2 by level, delayed tasks
 * run on new threads, cookies go through the WebView CookieManager, and WebResourceResponse
 * objects are built here. Most policy hooks return fixed answers: every URL counts as a Sonic URL,
 * the network always counts as valid, no direct host address is given, and toasts and error
 * notices are dropped.
 */
package com.alrebex.adlibrary;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;

import com.alrebex.Constants;
import com.alrebex.thrlibrary.tencent.sonic.sdk.SonicRuntime;
import com.alrebex.thrlibrary.tencent.sonic.sdk.SonicSessionClient;
import com.alrebex.tools.Logger2;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class SonicRuntimeImpl extends SonicRuntime {

    public SonicRuntimeImpl(Context context) {
        super(context);
    }

    @Override
    public void log(String tag, int level, String message) {
        // Levels other than ERROR and INFO, such as WARN and DEBUG, go to debugOnline.
        switch (level) {
            case Log.ERROR:
                Logger2.error(this, message, "level:" + level + " tag:" + tag, null);
                break;
            case Log.INFO:
                Logger2.info(this, message, "level:" + level + " tag:" + tag);
                break;
            default:
                Logger2.debugOnline(this, message, "level:" + level + " tag:" + tag);
        }
    }

    @Override
    public void postTaskToThread(final Runnable task, final long delayMillis) {
        // Each task gets its own thread with no pool; the sleep makes the delay a minimum, and a
        // throwing task ends only its own thread.
        new Thread(() -> {
            SystemClock.sleep(delayMillis);
            task.run();
        }, "Rsdk-SonicThread").start();
    }

    @Override
    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    @Override
    public boolean setCookie(String url, List<String> cookies) {
        // An empty url or empty list sets nothing and returns false; otherwise each cookie string
        // is set one by one.
        if (!TextUtils.isEmpty(url) && null != cookies && cookies.size() > 0) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (String cookie : cookies) {
                cookieManager.setCookie(url, cookie);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Object createWebResourceResponse(String mimeType, String encoding, InputStream data, Map<String, String> headers) {
        WebResourceResponse resourceResponse = new WebResourceResponse(mimeType, encoding, data);
        // setResponseHeaders exists only from API 21, so older devices get the response without
        // headers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            resourceResponse.setResponseHeaders(headers);
        }
        return resourceResponse;
    }

    @Override
    public File getSonicCacheDir() {
        // Debug builds cache under "sonic/" on external storage, and the mkdir result is not
        // checked; other builds use the parent's default.
        if (Constants.DebugFlags.debug) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "sonic/";
            File sonicCacheDirectory = new File(path.trim());
            if (!sonicCacheDirectory.exists()) {
                sonicCacheDirectory.mkdir();
            }
            return sonicCacheDirectory;
        } else {
            return super.getSonicCacheDir();
        }
    }

    @Override
    public boolean isSonicUrl(String url) {
        return true;
    }

    @Override
    public void showToast(CharSequence text, int duration) {

    }

    @Override
    public String getCurrentUserAccount() {
        // Every install reports this same fixed account string.
        return "rsdk-random-user";
    }

    @Override
    public String getUserAgent() {
        return Constants.WebConfig.userAgent;
    }

    @Override
    public String getHostDirectAddress(String url) {
        return null;
    }

    @Override
    public boolean isNetworkValid() {
        return true;
    }

    @Override
    public void notifyError(SonicSessionClient client, String url, int errorCode) {

    }
}
