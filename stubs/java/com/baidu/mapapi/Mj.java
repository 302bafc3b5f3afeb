/*
 * Stand-in for the map SDK (a renderer and a map service: not rebuilt here): the engine's global state.
 */
package com.baidu.mapapi;

public class Mj {
    public static int g;
    public static int h;
    public static MapView d;

    /** 1: the map control is ready. */
    public static int InitMapControlCC(int a, int b) {
        return 1;
    }
}
