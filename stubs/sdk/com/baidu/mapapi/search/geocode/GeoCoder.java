// Stand-in for Baidu search SDK's GeoCoder (com.baidu.mapapi.search.geocode.GeoCoder), not served here:
// reverse geocoding over the stand-in's place list (Places), answered on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    /** The closest place within this many metres gives a point its address. */
    private static final double ADDRESS_RANGE = 50000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        int i = Places.nearest(option.location, ADDRESS_RANGE);
        if (i < 0) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            ReverseGeoCodeResult.AddressComponent c = new ReverseGeoCodeResult.AddressComponent();
            c.province = Places.field(i, 2);
            c.city = Places.field(i, 3);
            c.district = Places.field(i, 4);
            c.street = Places.field(i, 5);
            c.streetNumber = Places.field(i, 6);
            result.addressDetail = c;
            result.address = Places.fullAddress(i);
            result.sematicDescription = Places.field(i, 0) + "附近";
            result.poiList = Places.around(option.location, option.radius);
        }
        handler.post(() -> {
            if (!destroyed && listener != null) {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
