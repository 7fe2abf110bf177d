// Stand-in for Baidu search SDK's GeoCodeResult (com.baidu.mapapi.search.geocode), not served here.
// The stand-in does no forward geocoding, so none is ever made.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
