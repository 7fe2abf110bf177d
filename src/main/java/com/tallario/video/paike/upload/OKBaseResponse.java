/*
 * Exposes the raw server response text as a string.
 */
package com.tallario.video.paike.upload;

public interface OKBaseResponse {
    /**
     * 直接返回服务器响应的消息
     */
    public String getData();
}
