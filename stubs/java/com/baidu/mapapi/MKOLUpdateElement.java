/*
 * Stand-in for the map SDK (a renderer and a map service: not rebuilt here): an offline map on the device, downloaded or downloading.
 */
package com.baidu.mapapi;

public class MKOLUpdateElement {
    public static final int DOWNLOADING = 1;
    public static final int SUSPENDED = 3;
    public static final int FINISHED = 4;

    public int cityID;
    public String cityName;
    public int size;
    public int ratio;
    public int status;
}
