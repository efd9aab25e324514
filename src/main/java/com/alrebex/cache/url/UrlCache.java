/*
 * Stores one URL string per place id in the "rsdk_url_cache" preferences file, using the bare id
 * as the key. An empty string stands for no entry.
 */
package com.alrebex.cache.url;

import android.content.Context;
import android.text.TextUtils;

import com.alrebex.ContextHolder;
import com.alrebex.cache.Cache;
import com.alrebex.tools.PrefsUtil;

public class UrlCache implements Cache<String, String> {

    @Override
    public boolean isExpired(String placeId) {

        Context context = ContextHolder.getInstance().getContext();

        String url = PrefsUtil.getString(context, "rsdk_url_cache", placeId, "");

        // A place counts as expired only when no URL is stored or the stored URL is empty, so no
        // time limit applies.
        return TextUtils.isEmpty(url);
    }

    @Override
    public void save(String placeId, String url) {

        Context context = ContextHolder.getInstance().getContext();

        PrefsUtil.putString(context, "rsdk_url_cache", placeId, url);
    }

    @Override
    public void store(String placeId, String url) {

        Context context = ContextHolder.getInstance().getContext();

        // Does the same as save: both overwrite the URL.
        PrefsUtil.putString(context, "rsdk_url_cache", placeId, url);
    }

    @Override
    public void invalidate(String placeId) {

        Context context = ContextHolder.getInstance().getContext();

        // Invalidation writes an empty string, which isExpired and get then treat as absent.
        PrefsUtil.putString(context, "rsdk_url_cache", placeId, "");
    }

    @Override
    public String get(String placeId) {

        Context context = ContextHolder.getInstance().getContext();

        // Returns "" rather than null when nothing is stored.
        return PrefsUtil.getString(context, "rsdk_url_cache", placeId, "");
    }
}
