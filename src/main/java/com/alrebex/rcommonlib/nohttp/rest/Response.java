/*
 * Immutable result holder: for an answered request the exception is null, and for a failed one the
 * body is null and the code is -1.
 */
package com.alrebex.rcommonlib.nohttp.rest;

/**
 * The outcome of one HttpClient request: the HTTP code (-1 when there was no answer), the body,
 * and the exception when the request failed.
 */
public class Response<T> {

    private final int responseCode;
    private final T body;
    private final Exception exception;

    public Response(int responseCode, T body, Exception exception) {
        this.responseCode = responseCode;
        this.body = body;
        this.exception = exception;
    }

    public T get() {
        return body;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        // Leaves out the exception, so a failed request prints as "code: -1, body: null".
        return "code: " + responseCode + ", body: " + body;
    }
}
