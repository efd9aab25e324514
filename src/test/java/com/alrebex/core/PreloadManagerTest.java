/*
 * Checks which units PreloadManager.cacheUnits puts into the shared URL cache from answers shaped
 * like /sdk_app's. Only a status 1 answer with a data.ul list caches anything. Within that list,
 * entries lacking an id or a url are skipped.
 */
package com.alrebex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrebex.SdkTestSupport;
import com.alrebex.cache.Cache;
import com.alrebex.cache.CacheProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreloadManagerTest {

    private final PreloadManager preloadManager = new PreloadManager();
    /**
     * This cache comes from CacheProvider and is shared, so unit 7 being absent after the first
     * three answers shows that its later value comes from the fourth.
     */
    private final Cache<String, String> urls = CacheProvider.getUrlCache();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.startApp();
    }

    @Test
    public void cacheUnitsKeepsOnlyGoodUnitsOfASuccessfulAnswer() throws Exception {
        String unit = "{\"id\":7,\"url\":\"https://a.example/7\"}";
        preloadManager.cacheUnits("{\"status\":0,\"msg\":\"no\",\"data\":{\"ul\":[" + unit + "]}}");
        preloadManager.cacheUnits("{\"status\":1}");
        preloadManager.cacheUnits("{\"status\":1,\"data\":{}}");
        assertTrue("nothing cached", urls.isExpired("7"));

        // Mixes a bare number, an entry with no id, one with a non-numeric id, one with no url and
        // one good unit; the no-id entry is checked under key 0, where an id defaulting to zero
        // would land.
        preloadManager.cacheUnits("{\"status\":1,\"data\":{\"ul\":[5,{\"url\":\"https://a.example/0\"},"
                + "{\"id\":\"x\",\"url\":\"https://a.example/x\"},{\"id\":8}," + unit + "]}}");

        assertEquals("https://a.example/7", urls.get("7"));
        assertTrue(urls.isExpired("0"));
        assertTrue(urls.isExpired("8"));
    }
}
