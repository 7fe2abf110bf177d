// Part of the Baidu map/search/location stand-in (com.baidu.*), not served here: the small list of
// places that the stand-in's reverse geocoding, keyword search, located addresses and map labels use,
// and the distance between two points.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class Places {
    /** name, address, province, city, district, street, street number, latitude, longitude */
    private static final String[][] DATA = {
            {"广州塔", "阅江西路222号", "广东省", "广州市", "海珠区", "阅江西路", "222号", "23.1066", "113.3245"},
            {"花城广场", "珠江新城花城大道", "广东省", "广州市", "天河区", "花城大道", "", "23.1192", "113.3270"},
            {"广东省博物馆", "珠江东路2号", "广东省", "广州市", "天河区", "珠江东路", "2号", "23.1146", "113.3268"},
            {"天河城", "天河路208号", "广东省", "广州市", "天河区", "天河路", "208号", "23.1325", "113.3268"},
            {"广州东站", "东站路1号", "广东省", "广州市", "天河区", "东站路", "1号", "23.1505", "113.3250"},
            {"北京路步行街", "北京路", "广东省", "广州市", "越秀区", "北京路", "", "23.1255", "113.2690"},
            {"越秀公园", "解放北路988号", "广东省", "广州市", "越秀区", "解放北路", "988号", "23.1400", "113.2640"},
            {"中山大学南校区", "新港西路135号", "广东省", "广州市", "海珠区", "新港西路", "135号", "23.0960", "113.2980"},
            {"白云山风景区", "广园中路801号", "广东省", "广州市", "白云区", "广园中路", "801号", "23.1800", "113.2970"},
            {"深圳湾公园", "滨海大道", "广东省", "深圳市", "南山区", "滨海大道", "", "22.5160", "113.9530"},
            {"世界之窗", "深南大道9037号", "广东省", "深圳市", "南山区", "深南大道", "9037号", "22.5370", "113.9730"},
            {"华强北商业街", "华强北路", "广东省", "深圳市", "福田区", "华强北路", "", "22.5440", "114.0820"},
            {"深圳北站", "致远中路28号", "广东省", "深圳市", "龙华区", "致远中路", "28号", "22.6090", "114.0290"},
            {"天安门", "东长安街", "北京市", "北京市", "东城区", "东长安街", "", "39.9087", "116.3975"},
            {"王府井大街", "王府井大街", "北京市", "北京市", "东城区", "王府井大街", "", "39.9140", "116.4110"},
            {"中关村", "中关村大街", "北京市", "北京市", "海淀区", "中关村大街", "", "39.9830", "116.3160"},
            {"北京南站", "永外大街车站路12号", "北京市", "北京市", "丰台区", "车站路", "12号", "39.8650", "116.3785"},
            {"东方明珠", "世纪大道1号", "上海市", "上海市", "浦东新区", "世纪大道", "1号", "31.2397", "121.4997"},
            {"外滩", "中山东一路", "上海市", "上海市", "黄浦区", "中山东一路", "", "31.2400", "121.4905"},
            {"人民广场", "人民大道", "上海市", "上海市", "黄浦区", "人民大道", "", "31.2317", "121.4753"},
    };

    private Places() {
    }

    public static int size() {
        return DATA.length;
    }

    public static String field(int index, int column) {
        return DATA[index][column];
    }

    public static PoiInfo poi(int index) {
        String[] row = DATA[index];
        PoiInfo info = new PoiInfo();
        info.name = row[0];
        info.address = row[1];
        info.province = row[2];
        info.city = row[3];
        info.area = row[4];
        info.location = new LatLng(Double.parseDouble(row[7]), Double.parseDouble(row[8]));
        return info;
    }

    /** Province, city (when not the same), district and street address of a place. */
    public static String fullAddress(int index) {
        String[] row = DATA[index];
        return row[2] + (row[3].equals(row[2]) ? "" : row[3]) + row[4] + row[1];
    }

    /** Whether the place is in the city (when one is given) and its name or address holds the keyword. */
    public static boolean matches(int index, String city, String keyword) {
        String[] row = DATA[index];
        if (city != null && !city.trim().isEmpty() && !row[3].startsWith(city.trim().replaceAll("市$", ""))) {
            return false;
        }
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        return !k.isEmpty() && (row[0].toLowerCase(Locale.ROOT).contains(k) || fullAddress(index).toLowerCase(Locale.ROOT).contains(k));
    }

    /** Index of the place closest to the point, or -1 when none lies within maxMetres. */
    public static int nearest(LatLng point, double maxMetres) {
        int best = -1;
        double bestDistance = maxMetres;
        for (int i = 0; i < DATA.length; i++) {
            double d = distance(point, poi(i).location);
            if (d <= bestDistance) {
                best = i;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Places within radiusMetres of the point, nearest first, each with its distance. */
    public static List<PoiInfo> around(LatLng point, double radiusMetres) {
        List<PoiInfo> list = new ArrayList<>();
        for (int i = 0; i < DATA.length; i++) {
            PoiInfo info = poi(i);
            double d = distance(point, info.location);
            if (d <= radiusMetres) {
                info.distance = (int) Math.round(d);
                list.add(info);
            }
        }
        Collections.sort(list, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return a.distance - b.distance;
            }
        });
        return list;
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
