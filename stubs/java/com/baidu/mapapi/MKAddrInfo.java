/*
 * Stand-in for the map SDK (a renderer and a map service: not rebuilt here): the address found for a point.
 */
package com.baidu.mapapi;

public class MKAddrInfo {
    public GeoPoint geoPt;
    public String strAddr;
}
