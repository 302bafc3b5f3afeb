/*
 * Stand-in for the map SDK (a renderer and a map service: not rebuilt here): a city found by name.
 */
package com.baidu.mapapi;

public class MKOLSearchRecord {
    public int cityID;
}
