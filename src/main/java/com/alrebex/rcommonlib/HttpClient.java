/*
 * Sends one form-encoded POST per call on the TaskExecutor pool, so request returns at once. The
 * body comes from UrlUtils.encodeParams. The reply is read as UTF-8 from the input stream, or from
 * the error stream for codes of 400 and up. One callback method fires, on the pool thread:
 * onRequestFailed with -1 and the exception when any step throws, onRequestSucceed for 2xx, and
 * onCodeError otherwise.
 */
package com.alrebex.rcommonlib;

import com.alrebex.rcommonlib.nohttp.listener.HttpCallback;
import com.alrebex.rcommonlib.nohttp.rest.Response;
import com.alrebex.tools.TaskExecutor;
import com.alrebex.utils.UrlUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts params as a UTF-8 form, off the main thread.
 */
public class HttpClient {

    /**
     * Applied separately to connecting and to each read, so a slow reply can take longer than 10 s
     * in total.
     */
    private static final int TIMEOUT_MS = 10000;

    public static void request(final String url, final Map<String, Object> params, final HttpCallback<String> callback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Filled inside the try and used after it, so an exception thrown by a callback is
                // not turned into onRequestFailed.
                int code;
                String body;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // Closing the stream completes the request body before the response code is
                    // asked for.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(UrlUtils.encodeParams(params).getBytes(StandardCharsets.UTF_8));
                    }
                    code = connection.getResponseCode();
                    // getInputStream throws for codes of 400 and up, so those bodies come from the
                    // error stream, which may be null.
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    body = readAll(in);
                    connection.disconnect();
                } catch (Exception e) {
                    callback.onRequestFailed(-1, new Response<String>(-1, null, e));
                    return;
                }
                Response<String> response = new Response<>(code, body, null);
                // e.g. 204 goes to onRequestSucceed with an empty body, while 304 or 404 go to
                // onCodeError.
                if (code >= 200 && code < 300) {
                    callback.onRequestSucceed(code, response);
                } else {
                    callback.onCodeError(code, response);
                }
            }
        });
    }

    private static String readAll(InputStream in) throws IOException {
        // A null stream gives an empty body rather than an exception.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // Decoded as UTF-8 whatever charset the response declares; the finally above closes the
        // stream even when a read fails.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
