package com.belmetor.getTogether.web;

import com.belmetor.getTogether.utility.LogDefault;
import com.belmetor.getTogether.utility.StringHelper;
import com.belmetor.getTogether.utility.exception.FileHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP requests that return the response body as text (UTF-8). The body of an error
 * status is returned too, so a caller can read an error message sent by the server. Call it off
 * the main thread.
 */
public class HttpReqeustUtils {
    private final int timeout;
    private final boolean enableLog;

    /**
     * @param timeout   connect and read timeout in milliseconds
     * @param enableLog log each request's description, URL and status (not the bodies)
     */
    public HttpReqeustUtils(int timeout, boolean enableLog) {
        this.timeout = timeout;
        this.enableLog = enableLog;
    }

    /**
     * Sends body as the request body; headers may be null.
     */
    public String doPostQueryCmd(String url, String body, String description,
                                 Map<String, String> headers) throws IOException {
        return request("POST", url, body, description, headers);
    }

    /**
     * query ("a=1&b=2"), when given, is appended to the URL.
     */
    public String doGetQueryCmd(String url, String query, String description,
                                Map<String, String> headers) throws IOException {
        if (!StringHelper.isNullOrEmpty(query)) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        return request("GET", url, null, description, headers);
    }

    private String request(String method, String url, String body, String description,
                           Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            if (enableLog) {
                LogDefault.infoFormat("%s: %s %s -> %d", description, method, url, status);
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return in == null ? "" : FileHelper.readText(in);
        } finally {
            connection.disconnect();
        }
    }
}
