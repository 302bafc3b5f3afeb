/*
 * Stand-in for the map SDK (a renderer and a map service: not rebuilt here): the search listener.
 */
package com.baidu.mapapi;

public interface MKSearchListener {
    void onGetAddrResult(MKAddrInfo result, int error);

    void onGetPoiResult(MKPoiResult result, int type, int error);

    void onGetBusDetailResult(MKBusLineResult result, int error);

    void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);

    void onGetWalkingRouteResult(MKWalkingRouteResult result, int error);

    void onGetTransitRouteResult(MKTransitRouteResult result, int error);
}
