/*
 * Wraps Baidu's location and map-search SDKs behind static calls that report through three
 * listener interfaces. Locating uses one shared LocationClient and listener pair, and each
 * locateByBaiduMap call replaces that pair. Reverse geocoding creates a GeoCoder per request and
 * keeps it in a list until its result arrives or destroyGeoCode runs. City search reuses a single
 * PoiSearch until destroyPoiSearch. Callers should call stopAndDestroyLocate, destroyGeoCode and
 * destroyPoiSearch when their screen goes away, since these static fields otherwise keep the SDK
 * objects referenced.
 */
package com.tallario.video.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.tallario.video.bean.LocationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Baidu map helpers: locating the device, reverse geocoding a point into its address and nearby
 * places, keyword search in a city, and markers. Results come on the main thread.
 */
public class BaiduMapUtilByRacer {
    private static final String TAG = "BaiduMapUtilByRacer";

    /**
     * For locateByBaiduMap, onLocating fires once before the request starts, onLocateFiled fires
     * on each failed fix, and onLocateSucceed fires on the first good fix, which also stops the
     * client.
     */
    public interface LocateListener {
        void onLocateSucceed(LocationBean locationBean);

        void onLocateFiled();

        void onLocating();
    }

    /**
     * onGetSucceed receives a copy of the result's place list, or null when the result has none.
     */
    public interface GeoCodePoiListener {
        void onGetSucceed(LocationBean bean, List<PoiInfo> listPoiInfos);

        void onGetFailed();
    }

    /**
     * onGetSucceed receives beans only for places that have coordinates, together with the raw
     * result, for example for its paging data.
     */
    public interface PoiSearchListener {
        void onGetSucceed(List<LocationBean> listBeans, PoiResult poiResult);

        void onGetFailed();
    }

    /**
     * Shared by every locate call; stopAndDestroyLocate clears it together with the listener.
     */
    private static LocationClient sLocationClient;
    private static BDAbstractLocationListener sLocationListener;
    private static GeoCoder sGeoCoder;
    /**
     * Geocoders whose result has not arrived yet. A coder is destroyed by whichever of its
     * callback, its failed start or destroyGeoCode removes it from this list first.
     */
    private static final List<GeoCoder> sGeoCoders = new ArrayList<>();
    /**
     * Reused across searches. Each search replaces its result listener, so only the latest caller
     * is notified.
     */
    private static PoiSearch sPoiSearch;

    /**
     * Locates the device, trying again every retryMillis after a failed fix until one succeeds
     * or stopAndDestroyLocate is called. A new call stops the previous one and locates with a
     * client of the caller's context.
     */
    public static void locateByBaiduMap(Context context, int retryMillis, final LocateListener listener) {
        // Stopping first drops the previous client and listener, so an earlier caller receives no
        // further callbacks.
        stopAndDestroyLocate();
        sLocationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(retryMillis);
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        sLocationClient.setLocOption(option);
        sLocationListener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null location counts as type 0, which fails the check below.
                int type = location == null ? 0 : location.getLocType();
                LogCat.i(TAG, "onReceiveLocation type:" + type);
                // Only GPS and network fixes count as success. Any other type, including errors,
                // is reported as a failure while the client keeps scanning every retryMillis.
                if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation) {
                    listener.onLocateFiled();
                    return;
                }
                // Stopping before building the result ends the periodic scan, so onLocateSucceed
                // fires at most once per call.
                if (sLocationClient != null) {
                    sLocationClient.stop();
                }
                LocationBean bean = new LocationBean();
                bean.setLatitude(location.getLatitude());
                bean.setLongitude(location.getLongitude());
                bean.setProvince(StringUtil.formatStringNotNull(location.getProvince()));
                bean.setCity(StringUtil.formatStringNotNull(location.getCity()));
                bean.setDistrict(StringUtil.formatStringNotNull(location.getDistrict()));
                bean.setStreet(StringUtil.formatStringNotNull(location.getStreet()));
                bean.setStreetNum(StringUtil.formatStringNotNull(location.getStreetNumber()));
                bean.setAddStr(StringUtil.formatStringNotNull(location.getAddrStr()));
                // The formatted address doubles as the display name, because a fix carries no
                // place name.
                bean.setAddName(bean.getAddStr());
                bean.setLocName(StringUtil.formatStringNotNull(location.getLocationDescribe()));
                listener.onLocateSucceed(bean);
            }
        };
        sLocationClient.registerLocationListener(sLocationListener);
        listener.onLocating();
        // Chooses between asking a running client for a fresh fix and starting a stopped client.
        if (sLocationClient.isStarted()) {
            sLocationClient.requestLocation();
        } else {
            sLocationClient.start();
        }
    }

    /**
     * Does nothing when no client exists. Afterwards a new locateByBaiduMap call is needed before
     * any further fixes arrive.
     */
    public static void stopAndDestroyLocate() {
        if (sLocationClient != null) {
            sLocationClient.stop();
            if (sLocationListener != null) {
                sLocationClient.unRegisterLocationListener(sLocationListener);
            }
        }
        sLocationClient = null;
        sLocationListener = null;
    }

    /** Address of the point and the places around it. */
    public static void getPoisByGeoCode(final double latitude, final double longitude, final GeoCodePoiListener listener) {
        final GeoCoder geoCoder = GeoCoder.newInstance();
        // Tracked so that destroyGeoCode can free coders whose results never arrived.
        sGeoCoders.add(geoCoder);
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // remove returns false when destroyGeoCode has already cleared this coder, which
                // keeps it from being destroyed twice.
                if (sGeoCoders.remove(geoCoder)) {
                    geoCoder.destroy();
                }
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR
                        || result.getAddressDetail() == null) {
                    listener.onGetFailed();
                    return;
                }
                ReverseGeoCodeResult.AddressComponent address = result.getAddressDetail();
                LocationBean bean = new LocationBean();
                bean.setLatitude(latitude);
                bean.setLongitude(longitude);
                bean.setProvince(address.province);
                bean.setCity(address.city);
                bean.setDistrict(address.district);
                bean.setStreet(address.street);
                bean.setStreetNum(address.streetNumber);
                bean.setAddStr(result.getAddress());
                // The semantic description serves as both the address name and the location name.
                bean.setAddName(result.getSematicDescription());
                bean.setLocName(result.getSematicDescription());
                List<PoiInfo> pois = result.getPoiList();
                // The list is copied, so the listener holds its own list apart from the result of
                // a coder that has just been destroyed.
                listener.onGetSucceed(bean, pois == null ? null : new ArrayList<>(pois));
            }
        });
        // A false return means the request was not sent and no callback will follow, so the coder
        // is freed and the failure is reported here.
        if (!geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)))) {
            if (sGeoCoders.remove(geoCoder)) {
                geoCoder.destroy();
            }
            listener.onGetFailed();
        }
    }

    public static void destroyGeoCode() {
        if (sGeoCoder != null) {
            sGeoCoder.destroy();
            sGeoCoder = null;
        }
        // Frees every coder still awaiting a result and empties the list, so their callbacks find
        // nothing to remove.
        for (GeoCoder geoCoder : sGeoCoders) {
            geoCoder.destroy();
        }
        sGeoCoders.clear();
    }

    /** Places in the city whose name or address holds the keyword, page by page from 0. */
    public static void getPoiByPoiSearch(String city, String keyword, int pageNum, final PoiSearchListener listener) {
        if (sPoiSearch == null) {
            sPoiSearch = PoiSearch.newInstance();
        }
        // Set on every call, replacing any earlier listener, so a search still pending reports to
        // the newest listener.
        sPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getAllPoi() == null) {
                    listener.onGetFailed();
                    return;
                }
                List<LocationBean> beans = new ArrayList<>();
                for (PoiInfo info : result.getAllPoi()) {
                    // Places without coordinates are skipped, so beans can be shorter than
                    // result.getAllPoi().
                    if (info.location == null) {
                        continue;
                    }
                    LocationBean bean = new LocationBean();
                    bean.setLatitude(info.location.latitude);
                    bean.setLongitude(info.location.longitude);
                    bean.setProvince(info.province);
                    bean.setCity(info.city);
                    bean.setDistrict(info.area);
                    bean.setAddStr(info.address);
                    bean.setAddName(info.name);
                    bean.setLocName(info.name);
                    beans.add(bean);
                }
                listener.onGetSucceed(beans, result);
            }
        });
        // A false return means the search was not sent, so failure is reported at once.
        if (!sPoiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(keyword).pageNum(pageNum))) {
            listener.onGetFailed();
        }
    }

    public static void destroyPoiSearch() {
        if (sPoiSearch != null) {
            sPoiSearch.destroy();
            sPoiSearch = null;
        }
    }

    /** Hides the map's logo and/or its zoom buttons. */
    public static void goneMapViewChild(MapView mapView, boolean goneLogo, boolean goneZoomControls) {
        for (int i = 0; i < mapView.getChildCount(); i++) {
            View child = mapView.getChildAt(i);
            // The logo is matched as any ImageView child, so every ImageView among the map's
            // direct children is hidden when goneLogo is true.
            if ((goneLogo && child instanceof ImageView) || (goneZoomControls && child instanceof ZoomControls)) {
                child.setVisibility(View.GONE);
            }
        }
    }

    /** Puts a marker with the drawable resId at the point; moveTo centres the map on it. */
    public static Marker showMarkerByResource(double latitude, double longitude, int resId, BaiduMap baiduMap,
                                              int zIndex, boolean moveTo) {
        LatLng point = new LatLng(latitude, longitude);
        // Adding MarkerOptions yields a Marker, so the cast holds. zIndex decides which marker is
        // drawn on top where markers overlap.
        Marker marker = (Marker) baiduMap.addOverlay(new MarkerOptions().position(point)
                .icon(BitmapDescriptorFactory.fromResource(resId)).zIndex(zIndex));
        if (moveTo) {
            moveToTarget(latitude, longitude, baiduMap);
        }
        return marker;
    }

    public static void moveToTarget(double latitude, double longitude, BaiduMap baiduMap) {
        // Pans the map with animation to centre the point, keeping the current zoom level.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
    }
}
