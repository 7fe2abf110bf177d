/*
 * Holds two string keys naming the video and uploader search types.
 */
package com.tallario.video.search.constant;

public class SearchNewsTypeConstant {
    public static final String VIDEO = "searchVideo";
    public static final String ORG = "searchUper";
}
