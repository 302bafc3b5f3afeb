/*
 * Decodes H.264 frames to raw YUV through an Android MediaCodec decoder, queuing at most one input
 * and draining at most one output per call. start() picks a YUV 4:2:0 color format from the first
 * H.264 decoder listed, then configures and starts the codec. decodeH264Frame() feeds and drains
 * it synchronously, and stop() releases it. start() must come before decoding, and
 * getCurrentColorFormat tells callers how to read the copied bytes.
 */
package com.taltavik.rvs.viewer.ui;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

class HardwareDecoder {

	private final static String TAG = HardwareDecoder.class.getSimpleName();

	private static final String H264_MIME = "video/avc";

	/**
	 * Dequeue timeout in microseconds, so each call waits about 1 ms at most for input and 1 ms at
	 * most for output.
	 */
	private static final int TIME_OUT = 1000;

	private MediaCodec mVideoDecoder;

	private MediaCodec.BufferInfo mBufferInfo;
	
	private int supportColorFormat;

	/**
	 * Until start() runs, getCurrentColorFormat reports planar YUV 4:2:0.
	 */
	public HardwareDecoder() {
		// set default value.
		supportColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
	}

	public void start(int width, int height) throws IOException {
		mBufferInfo = new MediaCodec.BufferInfo();
		MediaFormat mediaFormat = MediaFormat.createVideoFormat(H264_MIME, width, height);
    	// Replaces the default with the scanned format; getSupportColorFormat returns -1 when the
    	// decoder lists none of its six formats.
    	supportColorFormat = getSupportColorFormat();
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, supportColorFormat);
		mVideoDecoder = MediaCodec.createDecoderByType(H264_MIME);
		// A null surface makes the decoder write into output ByteBuffers, which decodeH264Frame
		// copies out.
		mVideoDecoder.configure(mediaFormat, null, null, 0);
		mVideoDecoder.start();
	}

	public int decodeH264Frame(byte[] encodedDataBuffer, int encodedDataSize, long timeUs, byte[] decodedBuffer) {
		// If no input buffer frees up within the timeout, this frame's bytes are not queued, but
		// output is still drained below.
		int inputIndex = mVideoDecoder.dequeueInputBuffer(TIME_OUT);
		if (inputIndex >= 0) {
			ByteBuffer byteBuffer;
			// getInputBuffer(index) exists from API 21; older releases index into the buffer array
			// instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				byteBuffer = mVideoDecoder.getInputBuffer(inputIndex);
			} else {
				byteBuffer = mVideoDecoder.getInputBuffers()[inputIndex];
			}
			if (encodedDataSize > 0) {
				byteBuffer.clear();
				byteBuffer.put(encodedDataBuffer, 0, encodedDataSize);
				mVideoDecoder.queueInputBuffer(inputIndex, 0, encodedDataSize, timeUs, 0);
			} else {
				// An empty input buffer still goes back to the codec.
				mVideoDecoder.queueInputBuffer(inputIndex, 0, 0, timeUs, 0);
			}
		}
		int outIndex = mVideoDecoder.dequeueOutputBuffer(mBufferInfo, TIME_OUT);
		// The size is read even when no buffer was dequeued, so a negative outIndex returns
		// whatever size the info object already held.
		int yuvDataSize = mBufferInfo.size;
		if (outIndex >= 0) {
			ByteBuffer output;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				output = mVideoDecoder.getOutputBuffer(outIndex);
			} else {
				output = mVideoDecoder.getOutputBuffers()[outIndex];
			}
			// The copy is skipped when decodedBuffer is too small, yet the size is still returned,
			// e.g. 1382400 bytes for a 1280x720 frame.
			if (yuvDataSize > 0 && yuvDataSize <= decodedBuffer.length) {
				output.get(decodedBuffer, 0, yuvDataSize);
			}
			// Released without rendering so the codec can reuse the buffer for later output.
			mVideoDecoder.releaseOutputBuffer(outIndex, false);
		}
		return yuvDataSize;
	}

	public void stop() {
		mVideoDecoder.stop();
		mVideoDecoder.release();
		mVideoDecoder = null;
	}

    /**
     * Returns the first non-encoder codec whose supported types include video/avc, compared
     * ignoring case, or null if none does.
     */
    private MediaCodecInfo findCodecInfo() {
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo codecInfo = null;
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder()) {
                continue;
            }
            String[] types = info.getSupportedTypes();
            boolean found = false;
            for (String type : types) {
                if (type.equalsIgnoreCase(H264_MIME)) {
                    found = true;
                    break;
                }
            }
            if (!found)
                continue;
            codecInfo = info;
            break;
        }
        return codecInfo;
    }
	
    private int getSupportColorFormat() {
        MediaCodecInfo codecInfo = findCodecInfo();
        String name = codecInfo.getName();
        Log.e(TAG, "Found h264 decoder: " + name);
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(H264_MIME);
		
		Log.e(TAG, Arrays.toString(capabilities.colorFormats));
        // Scans in the codec's listed order and returns the first of six YUV 4:2:0 formats it
        // finds, logging each rejected one.
        for (int colorFormat : capabilities.colorFormats) {
            switch (colorFormat) {
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar: //yuv420p
                    Log.e(TAG, "supported color format::" + colorFormat);
                    return colorFormat;
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar://yuv420p
                    Log.e(TAG, "supported color format::" + colorFormat);
                    return colorFormat;
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar://yuv420sp
                    Log.e(TAG, "supported color format::" + colorFormat);
                    return colorFormat;
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar: //yuv420sp
                    Log.e(TAG, "supported color format::" + colorFormat);
					return colorFormat;
                case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar: //yuv420sp
                    Log.e(TAG, "supported color format::" + colorFormat);
					return colorFormat;
                case MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar: //yuv420sp
                    Log.e(TAG, "supported color format::" + colorFormat);
					return colorFormat;
                default:
                    Log.e(TAG, "unsupported color format " + colorFormat);
                    break;
            }
        }
        return -1;
    }
	
	public int getCurrentColorFormat(){
	  return supportColorFormat;	
	}
	
}
