/*
 * Checks PlaceCache's expiry rule against stored time stamps. A unit counts as expired when it was
 * never stored or after invalidate. It also counts as expired when its stamp is older than the
 * window: 24 h by default, or the milliseconds saved under STRATEGY_KEY in the rsdk_place_cache
 * prefs.
 */
package com.alrebex.cache.place;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrebex.ContextHolder;
import com.alrebex.SdkTestSupport;
import com.alrebex.tools.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceCacheTest {

    private final PlaceCache cache = new PlaceCache();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.startApp();
    }

    @Test
    public void expiryFollowsTheWindowTheZeroStampAndInvalidate() {
        long now = System.currentTimeMillis();
        assertTrue("never stored", cache.isExpired("1001"));

        // 23 h is 82,800,000 ms, under the 86,400,000 ms of 24 h; 25 h is 90,000,000 ms, over it.
        cache.store("1001", now - 23 * 60 * 60 * 1000L);
        assertFalse("inside the default 24 h", cache.isExpired("1001"));
        cache.store("1001", now - 25 * 60 * 60 * 1000L);
        assertTrue("past the default 24 h", cache.isExpired("1001"));

        PrefsUtil.putLong(ContextHolder.getInstance().getContext(), "rsdk_place_cache", PlaceCache.STRATEGY_KEY, 1000L);
        cache.store("1001", now - 5000L);
        assertTrue("past a stored 1 s window", cache.isExpired("1001"));

        // Stored at now, the unit would pass even the 1 s window, so the expired result here comes
        // from invalidate.
        cache.store("1001", now);
        cache.invalidate("1001");
        assertTrue("invalidated", cache.isExpired("1001"));
    }
}
