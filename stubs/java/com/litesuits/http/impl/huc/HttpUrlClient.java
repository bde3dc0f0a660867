/* Replacement for the LiteHttp library (not served): the HttpURLConnection client; a GET with the config's
   user agent and timeouts, the body read as UTF-8 text. */
package com.litesuits.http.impl.huc;

import com.litesuits.http.HttpConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUrlClient {

    public String get(String url, HttpConfig config) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestProperty("User-Agent", config.getUserAgent());
            connection.setConnectTimeout(config.getConnectTimeout());
            connection.setReadTimeout(config.getSocketTimeout());
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
