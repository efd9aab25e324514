/*
 * Keeps per-place refresh timestamps in the "rsdk_place_cache" preferences file under keys made
 * from "rpc_" plus the place id. isExpired compares a timestamp's age with an expiry window stored
 * under STRATEGY_KEY, which falls back to one day. store, get and invalidate all use the prefixed
 * key. save writes under the bare placeId instead.
 */
package com.alrebex.cache.place;

import android.content.Context;

import com.alrebex.ContextHolder;
import com.alrebex.cache.Cache;
import com.alrebex.tools.PrefsUtil;

public class PlaceCache implements Cache<String, Long> {

    private static final String KEY_PREFIX = "rpc_";
    public static final String STRATEGY_KEY = "rpc_strategy";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
     */
    private static final long DEFAULT_EXPIRE_MS = 24 * 60 * 60 * 1000L;

    @Override
    public boolean isExpired(String placeId) {

        Context context = ContextHolder.getInstance().getContext();

        long now = System.currentTimeMillis();

        long expireTime = PrefsUtil.getLong(context, "rsdk_place_cache", STRATEGY_KEY, DEFAULT_EXPIRE_MS);
        long refreshTime = PrefsUtil.getLong(context, "rsdk_place_cache", KEY_PREFIX + placeId, 0L);

        // A zero timestamp means never refreshed. Example: refreshed at 1,000,000 and now at
        // 90,000,000 gives an age of 89,000,000, which exceeds 86,400,000, so the place is
        // expired. An age exactly equal to the window is not expired.
        return refreshTime == 0 || (now - refreshTime) > expireTime;
    }

    @Override
    public void save(String placeId, Long value) {

        // A negative value is replaced by the one-day default. A null value throws
        // NullPointerException here when it is unboxed.
        if (value < 0L) {
            value = DEFAULT_EXPIRE_MS;
        }

        Context context = ContextHolder.getInstance().getContext();

        PrefsUtil.putLong(context, "rsdk_place_cache", placeId, value);
    }

    @Override
    public void store(String placeId, Long timeStamp) {

        Context context = ContextHolder.getInstance().getContext();

        PrefsUtil.putLong(context, "rsdk_place_cache",  KEY_PREFIX + placeId, timeStamp);
    }

    @Override
    public Long get(String placeId) {

        Context context = ContextHolder.getInstance().getContext();

        return PrefsUtil.getLong(context, "rsdk_place_cache", KEY_PREFIX + placeId, 0L);
    }

    @Override
    public void invalidate(String placeId) {

        Context context = ContextHolder.getInstance().getContext();

        // Writing 0 instead of removing the key makes isExpired report true at once.
        PrefsUtil.putLong(context, "rsdk_place_cache", KEY_PREFIX + placeId, 0L);
    }
}
