/*
 * Runs two background threads for 8 kHz mono 16-bit PCM. One pulls samples from the callback's
 * onPcmInput and writes them to an AudioTrack; the other reads the microphone through an
 * AudioRecord and pushes the samples to onPcmOutput. setAuidoCallback must come before startAudio,
 * because each loop sizes its buffer from inputSize or outputSize when its thread starts. The
 * volatile playOn and recordOn flags pause or resume each loop without stopping its thread.
 * running ends both loops, and releaseAudio clears it and then waits for the threads.
 */
package com.taltavik.rvs.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Plays the PCM pulled through onPcmInput with AudioTrack, and records through AudioRecord into
 * onPcmOutput while recording is on. 8 kHz, mono, 16 bits.
 */
public final class AudioIOHandler {
    private static final String TAG = "AudioIOHandler";
    private static final int SAMPLE_RATE = 8000;
    /**
     * The single shared instance, created on the first getInstance call; the context argument is
     * not used.
     */
    private static AudioIOHandler instance;

    private AuidoCallback callback;
    /**
     * Samples asked of onPcmInput per pass; it also sizes the play buffer, at two bytes per
     * sample.
     */
    private int inputSize;
    /**
     * Samples per microphone read handed to onPcmOutput; it also sizes the record buffer.
     */
    private int outputSize;
    private volatile boolean playOn;
    private volatile boolean recordOn;
    /**
     * True from startAudio until releaseAudio; both loops check it on each pass, so clearing it
     * ends them.
     */
    private volatile boolean running;
    private Thread playThread;
    private Thread recordThread;

    public interface AuidoCallback {
        /**
         * @return how many samples were put in pcmBuff, 0 for none
         */
        int onPcmInput(short[] pcmBuff, int size);

        void onPcmOutput(short[] pcmBuff, int size);
    }

    private AudioIOHandler() {
    }

    public static synchronized AudioIOHandler getInstance(Context context) {
        if (instance == null) {
            instance = new AudioIOHandler();
        }
        return instance;
    }

    public void setAuidoCallback(AuidoCallback callback, int inputSize, int outputSize) {
        this.callback = callback;
        this.inputSize = inputSize;
        this.outputSize = outputSize;
    }

    /**
     * Starts the play and record loops (once), playing and recording as asked.
     */
    public synchronized void startAudio(boolean play, boolean record) {
        // The flags are set before the running check, so a repeated call only changes what is
        // played and recorded and starts no new threads.
        playOn = play;
        recordOn = record;
        if (running) {
            return;
        }
        running = true;
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                playLoop();
            }
        }, "audio-play");
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                recordLoop();
            }
        }, "audio-record");
        playThread.start();
        recordThread.start();
    }

    public void pauseAudioPlay() {
        playOn = false;
    }

    public void resumeAudioPlay() {
        playOn = true;
    }

    public void pauseAudioRecord() {
        recordOn = false;
    }

    public void resumeAudioRecord() {
        recordOn = true;
    }

    public synchronized void releaseAudio() {
        running = false;
        // Each join waits at most 1000 ms, so releaseAudio returns within about two seconds even
        // if a loop has not yet ended.
        for (Thread thread : new Thread[] {playThread, recordThread}) {
            if (thread != null) {
                try {
                    thread.join(1000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller can still see the interrupt.
                    Thread.currentThread().interrupt();
                }
            }
        }
        playThread = null;
        recordThread = null;
    }

    private void playLoop() {
        int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, inputSize * 2), AudioTrack.MODE_STREAM);
        short[] buffer = new short[inputSize];
        try {
            track.play();
            while (running) {
                // With play paused or no callback the length is 0, so the loop sleeps 10 ms
                // instead of spinning.
                int length = playOn && callback != null ? callback.onPcmInput(buffer, inputSize) : 0;
                if (length > 0) {
                    // The min keeps the write inside the buffer if the callback reports more
                    // samples than it holds.
                    track.write(buffer, 0, Math.min(length, buffer.length));
                } else {
                    Thread.sleep(10);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "play: " + e);
        } finally {
            // Releases the track both on normal exit and on an exception, including an interrupt
            // during the sleep.
            track.release();
        }
    }

    private void recordLoop() {
        AudioRecord record = null;
        short[] buffer = new short[outputSize];
        try {
            while (running) {
                // The recorder is not created until recording is first on; a later pause keeps it
                // open but stops reading from it.
                if (!recordOn || callback == null) {
                    Thread.sleep(10);
                    continue;
                }
                if (record == null) {
                    int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, outputSize * 2));
                    record.startRecording();
                }
                // Reads up to outputSize samples; only the count actually read is passed on, and a
                // zero or negative result leads to a 10 ms sleep.
                int length = record.read(buffer, 0, outputSize);
                if (length > 0) {
                    callback.onPcmOutput(buffer, length);
                } else {
                    Thread.sleep(10);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "record: " + e);
        } finally {
            if (record != null) {
                record.release();
            }
        }
    }
}
