// Stand-in for Baidu search SDK's PoiResult (com.baidu.mapapi.search.poi.PoiResult), not served here.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    List<PoiInfo> allPoi;

    /** The places of this page. */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
