// Stand-in for Baidu search SDK's PoiSearch (com.baidu.mapapi.search.poi.PoiSearch), not served here:
// keyword search in a city over the stand-in's place list (Places), answered on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null || option.keyword == null || option.keyword.trim().isEmpty() || option.pageCapacity <= 0) {
            return false;
        }
        List<PoiInfo> found = new ArrayList<>();
        for (int i = 0; i < Places.size(); i++) {
            if (Places.matches(i, option.city, option.keyword)) {
                found.add(Places.poi(i));
            }
        }
        final PoiResult result = new PoiResult();
        int from = option.pageNum * option.pageCapacity;
        if (from >= found.size()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.allPoi = new ArrayList<>(found.subList(from, Math.min(found.size(), from + option.pageCapacity)));
        }
        handler.post(() -> {
            if (!destroyed && listener != null) {
                listener.onGetPoiResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
