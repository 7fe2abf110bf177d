// Stand-in for Baidu search SDK's OnGetPoiSearchResultListener (com.baidu.mapapi.search.poi), not served here.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);
}
