// Stand-in for Baidu map SDK's BaiduMap (com.baidu.mapapi.map.BaiduMap), not served here: the state
// behind a MapView (centre and zoom, markers) and its listeners.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int REASON_GESTURE = 1;
    public static final int REASON_API_ANIMATION = 2;
    public static final int REASON_DEVELOPER_ANIMATION = 3;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    final MapView view;
    final List<Marker> markers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Starts over Tiananmen at zoom 12, as a fresh map does. */
    private MapStatus status = new MapStatus(new LatLng(39.9087, 116.3975), 12f);
    private OnMapStatusChangeListener statusListener;
    OnMapClickListener clickListener;
    private OnMapLoadedCallback loadedCallback;
    private boolean myLocationEnabled;
    private boolean loaded;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        moveTo(update.apply(status), REASON_DEVELOPER_ANIMATION);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        moveTo(update.apply(status), REASON_DEVELOPER_ANIMATION);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create(this);
        markers.add((Marker) overlay);
        view.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        markers.remove(overlay);
        view.invalidate();
    }

    /** Removes every overlay. */
    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /** Called once the map has its size; at once (posted) when it already has. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded) {
            postLoaded();
        }
    }

    void onLaidOut() {
        if (!loaded) {
            loaded = true;
            postLoaded();
        }
    }

    private void postLoaded() {
        final OnMapLoadedCallback callback = loadedCallback;
        if (callback != null) {
            handler.post(callback::onMapLoaded);
        }
    }

    /** A move by code: the listener set at this moment hears the whole change after the call returns. */
    void moveTo(final MapStatus newStatus, final int reason) {
        status = newStatus;
        view.invalidate();
        final OnMapStatusChangeListener l = statusListener;
        if (l != null) {
            handler.post(() -> {
                l.onMapStatusChangeStart(newStatus);
                l.onMapStatusChangeStart(newStatus, reason);
                l.onMapStatusChange(newStatus);
                l.onMapStatusChangeFinish(newStatus);
            });
        }
    }

    void gestureStart() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status);
            statusListener.onMapStatusChangeStart(status, REASON_GESTURE);
        }
    }

    void gestureMove(MapStatus newStatus) {
        status = newStatus;
        view.invalidate();
        if (statusListener != null) {
            statusListener.onMapStatusChange(status);
        }
    }

    void gestureEnd() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(status);
        }
    }
}
