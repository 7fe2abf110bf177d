/*
 * Lets search code run a keyword search or set the keyword.
 */
package com.tallario.video.search.interFace;

/**
 * 搜索过程中的交互接口
 */
public interface SearchInteface {

    void searchKeyword(String key, boolean isEncode);

    void setKeyword(String key);
}
