// Stand-in for Baidu map SDK's OverlayOptions (com.baidu.mapapi.map.OverlayOptions), not served here.
package com.baidu.mapapi.map;

/** Describes an overlay for BaiduMap.addOverlay; MarkerOptions is the only kind. */
public abstract class OverlayOptions {
    abstract Overlay create(BaiduMap map);
}
