package com.tallario.video.utils;

import com.tallario.video.constant.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking GET/POST returning the response body, for the third-party sign-in calls. Run off the
 * main thread. Each returns null when the call fails or the status is not 2xx.
 */
public class HttpUrlConnectionUtils {
    private static final String TAG = "HttpUrlConnectionUtils";
    private static final int TIMEOUT = 15 * 1000;

    public static String getRespones(String url) {
        return request(url, null);
    }

    /** POSTs params form-encoded (UTF-8). */
    public static String postRespones(String url, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
            }
        } catch (Exception e) {
            return null;
        }
        return request(url, body.toString());
    }

    private static String request(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (!StringUtil.isBlank(Constants.userAgent)) {
                conn.setRequestProperty("User-Agent", Constants.userAgent);
            }
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                LogCat.e(TAG, url + " status " + code);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            LogCat.e(TAG, url + " " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
