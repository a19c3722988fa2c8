package com.draderia.makemp3cut.network;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.draderia.makemp3cut.R;
import com.draderia.makemp3cut.listener.ResponseCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Sends the app's API requests. The body of a successful response goes to the callback on the
 * thread that asked; a failure shows a short toast and writes a log line.
 */
public class HttpClient {

    /**
     * Names another server, such as http://127.0.0.1:8080: when set, it replaces the scheme and
     * host of every URL, and the path and query stay.
     */
    public static final String SERVER_PROPERTY = "makemp3cut.server";

    /**
     * loopj hands every request one shared HttpContext, where each request keeps its connection;
     * requests running at once would use each other's. Each request gets a context of its own,
     * backed by the shared one.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                                                       HttpUriRequest uriRequest, String contentType,
                                                       ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
                    responseHandler, context);
        }
    };

    static {
        // URLs go out as written, their query values already encoded by the callers: loopj's own
        // encoding decodes the whole URL first, which turns %26 back into &.
        client.setURLEncodingEnabled(false);
    }

    public static void get(final Context context, String url, RequestParams params, Header[] headers,
                           final ResponseCallback callback) {
        final String target = serverUrl(url);
        client.get(context, target, headers, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                callback.onResponse(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                Log.e("HttpClient", "GET " + target + " failed with status " + statusCode, error);
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }
}
