package com.alrebex.adlibrary;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;

import com.alrebex.Constants;
import com.alrebex.thrlibrary.tencent.sonic.sdk.k;
import com.alrebex.thrlibrary.tencent.sonic.sdk.o;
import com.alrebex.tools.Logger2;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class SonicRuntimeImpl extends k {

    public SonicRuntimeImpl(Context context) {
        super(context);
    }

    @Override
    public void a(String tag, int level, String message) {
        // Android log levels: 6 = ERROR, 4 = INFO
        switch (level) {
            case 6:
                Logger2.error(this, message, "level:" + level + " tag:" + tag, null);
                break;
            case 4:
                Logger2.info(this, message, "level:" + level + " tag:" + tag);
                break;
            default:
                Logger2.debugOnline(this, message, "level:" + level + " tag:" + tag);
        }
    }

    @Override
    public void b(final Runnable task, final long delayMillis) {
        new Thread(() -> {
            SystemClock.sleep(delayMillis);
            task.run();
        }, "Rsdk-SonicThread").start();
    }

    @Override
    public String a(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    @Override
    public boolean a(String url, List<String> cookies) {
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
    public Object a(String mimeType, String encoding, InputStream data, Map<String, String> headers) {
        WebResourceResponse resourceResponse = new WebResourceResponse(mimeType, encoding, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            resourceResponse.setResponseHeaders(headers);
        }
        return resourceResponse;
    }

    @Override
    public File d() {
        if (Constants.DebugFlags.debug) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "sonic/";
            File sonicCacheDirectory = new File(path.trim());
            if (!sonicCacheDirectory.exists()) {
                sonicCacheDirectory.mkdir();
            }
            return sonicCacheDirectory;
        } else {
            return super.d();
        }
    }

    @Override
    public boolean c(String url) {
        return true;
    }

    @Override
    public void a(CharSequence message, int level) {

    }

    @Override
    public String b() {
        return "rsdk-random-user";
    }

    @Override
    public String g() {
        return Constants.WebConfig.userAgent;
    }

    @Override
    public String b(String key) {
        return null;
    }

    @Override
    public boolean h() {
        return true;
    }

    @Override
    public void a(o session, String eventName, int eventId) {

    }
}
