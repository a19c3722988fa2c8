package com.draderia.makemp3cut.network;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.draderia.makemp3cut.R;
import com.draderia.makemp3cut.listener.ResponseCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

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

    private static final AsyncHttpClient client = new AsyncHttpClient();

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
