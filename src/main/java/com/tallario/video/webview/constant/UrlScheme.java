/*
 * Scheme prefixes for http and https, each including the "://" separator.
 */
package com.tallario.video.webview.constant;

public class UrlScheme {
    public static final String HTTP_SCHEME="http://";
    public static final String HTTPS_SCHEME="https://";
}
