/*
 * Receives a streamer's position as latitude and longitude in degrees.
 */
package com.taltavik.rvs.viewer.callback;

public interface StreamerLocationListener {
    void onGetStreamerLocation(double latitude, double longitude);
}
