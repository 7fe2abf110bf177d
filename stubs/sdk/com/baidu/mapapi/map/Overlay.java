// Stand-in for Baidu map SDK's Overlay (com.baidu.mapapi.map.Overlay), not served here.
package com.baidu.mapapi.map;

public abstract class Overlay {
    final BaiduMap map;

    Overlay(BaiduMap map) {
        this.map = map;
    }

    /** Takes this overlay off its map. */
    public void remove() {
        map.removeOverlay(this);
    }
}
