// Stand-in for Baidu map SDK's MapStatusUpdate (com.baidu.mapapi.map.MapStatusUpdate), not served here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A change of centre and/or zoom, applied to the map's current status. */
public final class MapStatusUpdate {
    private final LatLng target;
    private final float zoom;
    private final float zoomBy;

    MapStatusUpdate(LatLng target, float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    MapStatus apply(MapStatus current) {
        float z = (Float.isNaN(zoom) ? current.zoom : zoom) + zoomBy;
        return new MapStatus(target != null ? target : current.target, Math.max(4f, Math.min(21f, z)));
    }
}
