/*
 * Receives the result of HttpUtils' background GET, paired with the caller's tag.
 */
package com.elrevik.diypi.plugin.http;

public interface HttpCallback {

    /**
     * response 为响应内容，失败时为 null
     */
    void onResponse(Object tag, String response);
}
