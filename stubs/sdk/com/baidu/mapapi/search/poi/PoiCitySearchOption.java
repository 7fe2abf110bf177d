// Stand-in for Baidu search SDK's PoiCitySearchOption (com.baidu.mapapi.search.poi), not served here.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
    String city;
    String keyword;
    int pageNum;
    int pageCapacity = 10;

    public PoiCitySearchOption city(String city) {
        this.city = city;
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    /** Page index, from 0. */
    public PoiCitySearchOption pageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }
}
