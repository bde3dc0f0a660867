/* Replacement for the LiteHttp library (not served): the builder/config of a LiteHttp client; only the client,
   user agent and timeouts are used, the other setters are accepted and ignored. */
package com.litesuits.http;

import com.litesuits.http.data.GsonImpl;
import com.litesuits.http.impl.huc.HttpUrlClient;

public class HttpConfig {

    private HttpUrlClient httpClient;
    private String userAgent;
    /**
     * Timeouts start at 0 in this stub, and HttpURLConnection takes 0 as no limit, unlike
     * LiteHttp, which starts them at a nonzero default.
     */
    private int socketTimeout;
    private int connectTimeout;

    public HttpConfig setHttpClient(HttpUrlClient httpClient) {
        this.httpClient = httpClient;
        return this;
    }

    public HttpConfig setJsonConvertor(GsonImpl json) {
        return this;
    }

    public HttpConfig setBaseUrl(String baseUrl) {
        return this;
    }

    public HttpConfig setDebugged(boolean debugged) {
        return this;
    }

    public HttpConfig setDoStatistics(boolean doStatistics) {
        return this;
    }

    public HttpConfig setDetectNetwork(boolean detectNetwork) {
        return this;
    }

    public HttpConfig setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public HttpConfig setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
        return this;
    }

    public HttpConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public LiteHttp create() {
        return new LiteHttp(this);
    }

    public HttpUrlClient getHttpClient() {
        return httpClient;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }
}
