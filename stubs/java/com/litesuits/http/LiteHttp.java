/* Replacement for the LiteHttp library (not served): the client that runs a request on a worker thread
   through the configured HttpUrlClient and calls the request's listener on that thread. */
package com.litesuits.http;

import android.content.Context;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.response.Response;

public class LiteHttp {

    private final HttpConfig config;

    LiteHttp(HttpConfig config) {
        this.config = config;
    }

    public static HttpConfig build(Context context) {
        return new HttpConfig();
    }

    public HttpConfig getConfig() {
        return config;
    }

    public void executeAsync(final StringRequest request) {
        new Thread() {
            public void run() {
                HttpListener<String> listener = request.getHttpListener();
                Response<String> response = new Response<String>();
                String body;
                try {
                    body = config.getHttpClient().get(request.getUrl(), config);
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailure(new HttpException(e), response);
                    }
                    return;
                }
                // Runs on the worker thread; LiteHttp by default posts to the UI thread.
                if (listener != null) {
                    listener.onSuccess(body, response);
                }
            }
        }.start();
    }
}
