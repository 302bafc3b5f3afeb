/*
 * Stand-in for the map SDK (a renderer and a map service: not rebuilt here): a search result (no field is read).
 */
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
