/*
 * Wraps an array of per-stream camera details; the array is null until set.
 */
package com.taltavik.rvs.viewer.bean;

public class RvsCameraInfo {
    private RvsCameraStreamInfo[] cameraStreams;

    public RvsCameraStreamInfo[] getCameraStreams() {
        return cameraStreams;
    }

    public void setCameraStreams(RvsCameraStreamInfo[] cameraStreams) {
        this.cameraStreams = cameraStreams;
    }
}
