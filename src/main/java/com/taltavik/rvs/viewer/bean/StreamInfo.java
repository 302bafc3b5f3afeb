/*
 * Holds a streamer's cid, whether it is a new streamer, two decoder values stored as long, and a
 * MediaDataDesc. The constructor sets only the cid and the new-streamer flag. The decoder values
 * stay 0 and the description stays null until set.
 */
package com.taltavik.rvs.viewer.bean;

public class StreamInfo {
    private long avscid;
    private boolean newStreamer;
    private long videoDecoder;
    private long audioDecoder;
    private MediaDataDesc desc;

    public StreamInfo(long avscid, boolean newStreamer) {
        this.avscid = avscid;
        this.newStreamer = newStreamer;
    }

    public void setAvscid(long avscid) {
        this.avscid = avscid;
    }

    public boolean isNewStreamer() {
        return newStreamer;
    }

    public long getVideoDecoder() {
        return videoDecoder;
    }

    public void setVideoDecoder(long videoDecoder) {
        this.videoDecoder = videoDecoder;
    }

    public long getAudioDecoder() {
        return audioDecoder;
    }

    public void setAudioDecoder(long audioDecoder) {
        this.audioDecoder = audioDecoder;
    }

    public MediaDataDesc getDesc() {
        return desc;
    }

    public void setDesc(MediaDataDesc desc) {
        this.desc = desc;
    }
}
