/*
 * Fetches app settings from the settings endpoint with the common request parameters. On success,
 * cacheUnits parses the body and saves each valid unit's jump URL into the shared UrlCache, keyed
 * by the unit id as text. HTTP errors, error codes and parse failures are only logged, and nothing
 * is retried. The expected shape is {"status":1,"data":{"ul":[{"id":12,"url":"..."}]}}.
 */
package com.alrebex.core;

import android.text.TextUtils;

import com.alrebex.Constants;
import com.alrebex.cache.CacheProvider;
import com.alrebex.constants.JsonKeys;
import com.alrebex.rcommonlib.HttpClient;
import com.alrebex.rcommonlib.nohttp.listener.HttpCallback;
import com.alrebex.rcommonlib.nohttp.rest.Response;
import com.alrebex.tools.CommonParams;
import com.alrebex.tools.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreloadManager {

    public void preloadSettings() {

        HttpClient.request("https://setting.adsdk.example/sdk_app", CommonParams.defaultParams(), new HttpCallback<String>() {
            @Override
            public void onRequestSucceed(int code, Response<String> httpResponse) {

                Logger2.info(this, "Preload success!", "");

                // A malformed body is swallowed, and its stack trace is printed only when the
                // debug flag is set.
                try {
                    cacheUnits(httpResponse.get());
                } catch (JSONException e) {
                    if (Constants.DebugFlags.debug) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestFailed(int code, Response<String> httpResponse) {
                Exception e = httpResponse.getException();
                Logger2.error(this, "Preload error!", e.getMessage(), e);
            }

            @Override
            public void onCodeError(int code, Response<String> httpResponse) {
                Logger2.error(this, "Preload error!", "Error code: " + httpResponse.getResponseCode() + ", Error msg: " + httpResponse, null);
            }
        });
    }

    /**
     * Throws JSONException only when the top-level text is not a JSON object. Every later missing
     * piece is logged and skipped instead.
     */
    public void cacheUnits(String result) throws JSONException {

        JSONObject jsonObject = new JSONObject(result);

        final int status = jsonObject.optInt(JsonKeys.KEY_STATUS);
        // A missing or non-numeric status reads as 0 and is treated as a failure, just like any
        // value other than 1.
        if (status != 1) {

            final String errorMsg = jsonObject.optString(JsonKeys.KEY_MSG);

            Logger2.error(this, "Cache failure!", "Error code: " + status + ", Error msg: " + errorMsg, null);
            return;
        }

        final JSONObject data = jsonObject.optJSONObject(JsonKeys.KEY_DATA);
        if (data == null) {
            Logger2.error(this, "Cache failure!", "Json parse has no data", null);
            return;
        }

        final JSONArray unitArray = data.optJSONArray(JsonKeys.KEY_UL);
        if (unitArray == null) {
            Logger2.error(this, "Cache failure!", "Json parse has no unit list", null);
            return;
        }

        final int adUnitCount = unitArray.length();

        // A bad entry is skipped without stopping the loop, so the valid units around it are still
        // cached.
        for (int i = 0; i < adUnitCount; i++)  {

            final JSONObject unitObject = unitArray.optJSONObject(i);
            if (unitObject == null) {
                continue;
            }

            // A missing or non-numeric id becomes 0, which gives "0" and skips the unit. An id of
            // 12 is stored under the key "12".
            final String unitId = String.valueOf(unitObject.optInt(JsonKeys.KEY_ID, 0));
            final String jumpUrl = unitObject.optString(JsonKeys.KEY_URL);
            if (TextUtils.isEmpty(unitId) || "0".equals(unitId) || TextUtils.isEmpty(jumpUrl)) {
                continue;
            }

            // A later entry with the same id overwrites an earlier one. URLs already cached for
            // ids that are absent from this response are left in place.
            CacheProvider.getUrlCache().save(unitId, jumpUrl);
        }
    }
}
