// Stand-in for Baidu location SDK's LocationClient (com.baidu.location.LocationClient), not served here:
// takes the device's newest last-known fix from the platform LocationManager (GPS and/or network, by
// the option's mode), adds the address of the nearest of the stand-in's places when asked, and hands it
// to the listeners on the main thread, again every scanSpan ms until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    /** The nearest place within this many metres gives a located point its address. */
    private static final double ADDRESS_RANGE = 50000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            deliver();
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(scan);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    public boolean isStarted() {
        return started;
    }

    /** One more location for a started client; 0 when it will come, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(this::deliver);
        return 0;
    }

    private void deliver() {
        BDLocation location = locate();
        for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
            l.onReceiveLocation(location);
        }
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                boolean gps = LocationManager.GPS_PROVIDER.equals(provider);
                boolean wanted = gps ? option.openGps && option.mode != LocationClientOption.LocationMode.Battery_Saving
                        : LocationManager.NETWORK_PROVIDER.equals(provider) && option.mode != LocationClientOption.LocationMode.Device_Sensors;
                Location l = wanted ? lm.getLastKnownLocation(provider) : null;
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        if (best == null) {
            return result;
        }
        result.locType = LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        result.latitude = best.getLatitude();
        result.longitude = best.getLongitude();
        int i = Places.nearest(new LatLng(result.latitude, result.longitude), ADDRESS_RANGE);
        if (i >= 0 && option.needAddress) {
            result.province = Places.field(i, 2);
            result.city = Places.field(i, 3);
            result.district = Places.field(i, 4);
            result.street = Places.field(i, 5);
            result.streetNumber = Places.field(i, 6);
            result.addrStr = "中国" + Places.fullAddress(i);
        }
        if (i >= 0 && option.needLocationDescribe) {
            result.locationDescribe = "在" + Places.field(i, 0) + "附近";
        }
        return result;
    }
}
