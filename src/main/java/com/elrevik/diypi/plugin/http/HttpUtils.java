/*
 * Performs a blocking HTTP GET that returns the body as UTF-8 text, and a background variant that
 * runs it through AsyncTask and passes the result to an HttpCallback.
 */
package com.elrevik.diypi.plugin.http;

import com.elrevik.diypi.task.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

    private static final int TIMEOUT = 10000;

    /**
     * GET 请求，返回 UTF-8 响应内容；失败或非 2xx 时返回 null
     */
    public static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Integer division groups status codes by hundreds: 204/100 is 2 and reads on, while
            // 301/100 is 3 and returns null before the body is read; finally still disconnects.
            if (connection.getResponseCode() / 100 != 2) return null;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1, then decodes all bytes at once, so
                // a multibyte character split across chunks stays whole.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * 在后台线程 GET，完成后在该线程回调
     */
    public static void get(final Object tag, final String url, final HttpCallback callback) {
        AsyncTask.execute(() -> callback.onResponse(tag, get(url)));
    }
}
