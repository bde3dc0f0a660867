/* Replacement for the LiteHttp library (not served): a GET request whose body is delivered as text. */
package com.litesuits.http.request;

import com.litesuits.http.listener.HttpListener;

public class StringRequest {

    private final String url;
    private HttpListener<String> httpListener;

    public StringRequest(String url) {
        this.url = url;
    }

    public StringRequest setHttpListener(HttpListener<String> httpListener) {
        this.httpListener = httpListener;
        return this;
    }

    public HttpListener<String> getHttpListener() {
        return httpListener;
    }

    public String getUrl() {
        return url;
    }
}
