/*
 * Callback through which ComReq reports each request's outcome.
 */
package com.netease.npsdk.utils;

/**
 * The answer of a ComReq request, on the main thread. On success the reader stands at the body
 * of the reply chunk asked for; on failure it is null and notes tells why ("networkerror" when
 * the server could not be reached).
 */
public interface IHttpListener {
    /**
     * result is true exactly when read is non-null.
     */
    void response(boolean result, IPR read, String notes);
}
