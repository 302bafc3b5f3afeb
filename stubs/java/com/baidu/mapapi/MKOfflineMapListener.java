/*
 * Stand-in for the map SDK (a renderer and a map service: not rebuilt here): the offline map listener (type 0: progress of the city id in state).
 */
package com.baidu.mapapi;

public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}
