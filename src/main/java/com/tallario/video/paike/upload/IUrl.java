/*
 * Describes a request endpoint: its URL, an int request method code, and a query string that can
 * be set before the URL is read.
 */
package com.tallario.video.paike.upload;

public interface IUrl {

    /**
     * 有些URL是动态定制的
     */
    public String getUrl();

    /**
     * 获取请求方法
     */
    public int getMethod();

    /**
     * 主要用于动态传递URL参数
     */
    public void setQuery(String query);
}
