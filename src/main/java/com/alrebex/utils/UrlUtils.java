/*
 * Builds form and query strings, used both for HttpClient's POST bodies and for appending to URLs.
 */
package com.alrebex.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlUtils {

    /**
     * Adds the params to the URL's query, after "?" or "&" as the URL needs.
     */
    public static String appendParams(String url, Map<String, Object> params) {
        String query = encodeParams(params);
        // A null URL or no params returns the URL as given.
        if (url == null || query.isEmpty()) {
            return url;
        }
        if (!url.contains("?")) {
            return url + "?" + query;
        }
        // e.g. "p" gives "p?a=1", "p?x=2" gives "p?x=2&a=1", and "p?" gives "p?a=1".
        return url.endsWith("?") || url.endsWith("&") ? url + query : url + "&" + query;
    }

    /**
     * The params as a UTF-8 form or query string; a null value is sent empty.
     */
    public static String encodeParams(Map<String, Object> params) {
        if (params == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Pairs come in the map's iteration order; URLEncoder turns a space into "+", so
                // key "a b" with value "c&d" gives "a+b=c%26d".
                if (builder.length() > 0) {
                    builder.append('&');
                }
                Object value = entry.getValue();
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this wrap only satisfies the checked exception.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }
}
