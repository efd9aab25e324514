/*
 * Lazily builds a single shared PlaceCache and a single UrlCache using double-checked locking. The
 * volatile fields make sure other threads see each instance only after it is fully constructed.
 * Both getters share the class lock, which is taken only while a field is still null.
 */
package com.alrebex.cache;

import com.alrebex.cache.place.PlaceCache;
import com.alrebex.cache.url.UrlCache;

public class CacheProvider {

    private static volatile Cache<String, Long> placeCache;
    private static volatile Cache<String, String> urlCache;

    public static Cache<String, Long> getPlaceCache() {
        if (placeCache == null) {
            synchronized (CacheProvider.class) {
                if (placeCache == null) {
                    placeCache = new PlaceCache();
                }
            }
        }
        return placeCache;
    }

    public static Cache<String, String> getUrlCache() {
        if (urlCache == null) {
            synchronized (CacheProvider.class) {
                if (urlCache == null) {
                    urlCache = new UrlCache();
                }
            }
        }
        return urlCache;
    }
}
