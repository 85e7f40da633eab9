package com.galvinor.services;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import org.json.JSONObject;

import java.io.IOException;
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
    private final AsyncHttpClient client = new AsyncHttpClient() {
        /**
         * Gives each request a context of its own. In the one the client shares, requests that
         * overlap read each other's connection and fail with "Connection has been shut down".
         */
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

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

    /**
     * Sends one ping to host() and waits a second at most for its reply. Exit status 0 means a
     * reply came back. The process is ended, and its streams closed, either way.
     */
    public static boolean ping() throws InterruptedException, IOException {
        Process ping = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-W", "1", host()});
        try {
            return ping.waitFor() == 0;
        } finally {
            ping.destroy();
        }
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
     * Hands a parsed JSON object to onSuccess, and the error body to onFailure: an empty object
     * when there is none or it is not a JSON object, as on a timeout.
     */
    private static JsonHttpResponseHandler handler(final RequestListener listener) {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                listener.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                listener.onFailure(statusCode, headers, throwable, errorResponse != null ? errorResponse : new JSONObject());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                listener.onFailure(statusCode, headers, throwable, new JSONObject());
            }
        };
    }
}
