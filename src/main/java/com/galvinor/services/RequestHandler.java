package com.galvinor.services;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import java.net.URI;

/**
 * Sends every request of the app through one AsyncHttpClient. When the system property
 * "graph.url" is set, the leading https://graph.facebook.com or https://facebook.com of a url is
 * replaced by its value, so that runs and tests reach the Graph API stand-in on this machine.
 */
public class RequestHandler {

    public static final String GRAPH_URL_PROPERTY = "graph.url";
    private static final String[] HOSTS = {"https://graph.facebook.com", "https://facebook.com"};
    private static RequestHandler instance;
    private final AsyncHttpClient client = new AsyncHttpClient();

    public static synchronized RequestHandler getInstance() {
        if (instance == null) {
            instance = new RequestHandler();
        }
        return instance;
    }

    public void makeRequest(Context context, String url, RequestParams params, RequestListener listener) {
        client.get(context, local(url), params, handler(listener));
    }

    public void makePostRequest(String url, RequestParams params, RequestListener listener) {
        client.post(local(url), params, handler(listener));
    }

    public void makeDeleteRequest(String url, RequestParams params, RequestListener listener) {
        client.delete(local(url), params, handler(listener));
    }

    public void makeRequest(String url, AsyncHttpResponseHandler responseHandler) {
        client.get(local(url), responseHandler);
    }

    /** The host that the app's requests go to: that of the "graph.url" setting when it is set. */
    public static String host() {
        String base = System.getProperty(GRAPH_URL_PROPERTY);
        return base != null ? URI.create(base).getHost() : "graph.facebook.com";
    }

    static String local(String url) {
        String base = System.getProperty(GRAPH_URL_PROPERTY);
        if (base != null) {
            for (String host : HOSTS) {
                if (url.startsWith(host)) {
                    return base + url.substring(host.length());
                }
            }
        }
        return url;
    }

    /**
     * Hands a parsed JSON object to onSuccess, and the error body (null when it is not a JSON
     * object) to onFailure.
     */
    private static JsonHttpResponseHandler handler(final RequestListener listener) {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                listener.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                listener.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                listener.onFailure(statusCode, headers, throwable, null);
            }
        };
    }
}
