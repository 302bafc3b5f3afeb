/*
 * Describes a media format: video size and type, plus audio type, sample rate, channel count and
 * bit depth. The no-argument constructor leaves every field at its default of 0 or null. The
 * four-argument constructor fills only the audio fields, so the video fields stay 0 and null until
 * set.
 */
package com.taltavik.rvs.viewer.bean;

import com.taltavik.rvs.viewer.codec.AudioType;
import com.taltavik.rvs.viewer.codec.VideoType;

public class MediaDataDesc {
    private int videoWidth;
    private int videoHeight;
    private VideoType videoType;
    /**
     * Audio samples per second, such as 8000.
     */
    private int sampRate;
    private AudioType audioType;
    /**
     * The number of audio channels, 1 for mono.
     */
    private int channel;
    /**
     * Bits per sample, as given to the four-argument constructor; 16 for 16-bit PCM.
     */
    private int depth;

    public MediaDataDesc() {
    }

    /**
     * An audio format: the type, sample rate, channel count and bits per sample.
     */
    public MediaDataDesc(AudioType audioType, int sampRate, int channel, int depth) {
        this.audioType = audioType;
        this.sampRate = sampRate;
        this.channel = channel;
        this.depth = depth;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public VideoType getVideoType() {
        return videoType;
    }

    public void setVideoType(VideoType videoType) {
        this.videoType = videoType;
    }

    public int getSampRate() {
        return sampRate;
    }

    public void setSampRate(int sampRate) {
        this.sampRate = sampRate;
    }

    public AudioType getAudioType() {
        return audioType;
    }

    public void setAudioType(AudioType audioType) {
        this.audioType = audioType;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }
}
