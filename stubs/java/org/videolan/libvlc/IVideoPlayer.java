/*
 * Stand-in for the video player library's surface owner (a player engine: not rebuilt here).
 */
package org.videolan.libvlc;

public interface IVideoPlayer {
    void setSurfaceSize(int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
}
