/*
 * Callbacks for a RequestHandler request: the parsed JSON body on success, or the error details on
 * failure.
 */
package com.galvinor.services;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public interface RequestListener {
    void onSuccess(int statusCode, Header[] headers, JSONObject res);
    void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse);

}
