/*
 * Stand-in for the map SDK (a renderer and a map service: not rebuilt here): the search service. Reverse geocoding answers with the nearest city of the offline-map list and the distance to it.
 */
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

public class MKSearch {
    private MKSearchListener listener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
        return true;
    }

    public int reverseGeocode(final GeoPoint point) {
        final MKOfflineMap.City city = MKOfflineMap.nearestCity(point);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MKAddrInfo info = new MKAddrInfo();
                info.geoPt = point;
                info.strAddr = city.name + "市，距市中心" + Math.round(city.kilometresTo(point)) + "公里";
                listener.onGetAddrResult(info, 0);
            }
        });
        return 0;
    }
}
