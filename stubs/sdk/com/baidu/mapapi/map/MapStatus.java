// Stand-in for Baidu map SDK's MapStatus (com.baidu.mapapi.map.MapStatus), not served here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    /** Centre of the map; null in a status built without one (the map keeps its own). */
    public final LatLng target;
    /** Zoom level 4..21; NaN in a status built without one. */
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom);
        }
    }
}
