/*
 * Builds HTTP requests for the app. createConnection first checks connectivity through the
 * injected NetworkUtils. It then encodes the name-value params into the url's query string, sets
 * the method and headers, writes any payload as a UTF-8 body and returns the open connection.
 * isHttpSuccessful sorts response codes into success or not.
 */
package com.rallelio.walsworth.utils;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

@Singleton
public class HttpUtils {

    private final NetworkUtils _networkUtils;

    @Inject
    public HttpUtils(NetworkUtils networkUtils) {
        _networkUtils = networkUtils;
    }

    /**
     * Opens a connection to the url with the params as its query string and the payload, if any, as
     * its body. Returns null when the device is offline.
     */
    public HttpURLConnection createConnection(String url, List<NameValuePair> params, String payload, List<Header> headers,
            String contentType, String method, long ifModifiedSince) throws IOException {
        // Checked before any url work, so an offline device gets null instead of an exception, and
        // every caller has to handle a null connection.
        if (!_networkUtils.isOnline()) {
            return null;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (NameValuePair param : params) {
                builder.appendQueryParameter(param.getName(), param.getValue());
            }
        }
        // Going through Uri.Builder percent-encodes each param name and value; e.g. a value "a b"
        // ends up as "a%20b" in the query.
        HttpURLConnection connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
        connection.setRequestMethod(method);
        if (headers != null) {
            for (Header header : headers) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }
        }
        // Opening the output stream starts the request, so the method, every header and
        // Content-Type must be set before it; setting a request property after the stream is open
        // throws.
        if (payload != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    /**
     * Only 2xx counts: 200 and 299 pass, while 199 and 300, a redirect, fail.
     */
    public static boolean isHttpSuccessful(int code) {
        return code >= 200 && code < 300;
    }
}
