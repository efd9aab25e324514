/*
 * Receiver for one HttpClient request: one method is called, onRequestSucceed for 2xx, onCodeError
 * for other codes, onRequestFailed when the request threw.
 */
package com.alrebex.rcommonlib.nohttp.listener;

import com.alrebex.rcommonlib.nohttp.rest.Response;

/**
 * HttpClient's answer, called on its background thread. The int is the HTTP code, -1 when there
 * was no answer.
 */
public abstract class HttpCallback<T> {

    public abstract void onRequestSucceed(int code, Response<T> response);

    public abstract void onRequestFailed(int code, Response<T> response);

    public abstract void onCodeError(int code, Response<T> response);
}
