/*
 * Stand-in for the video player library (a player engine and renderer: not rebuilt here). It opens the file (an
 * ISO media file: it starts with an 'ftyp' box), takes its length from its size at a nominal 128 kbit/s, and plays it
 * on the main looper's clock, sending Buffering, Vout, Playing, PositionChanged, Paused and EndReached, or
 * EncounteredError for a file it cannot open. Nothing is decoded or drawn; takeSnapShot writes a PNG, a plain grey
 * picture of the asked size.
 */
package org.videolan.libvlc;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LibVLC {
    static final int WIDTH = 640, HEIGHT = 360;
    private static final long BYTES_PER_SECOND = 16 * 1024;
    private static final long TICK = 250;

    private final Handler clock = new Handler(Looper.getMainLooper());
    private IVideoPlayer player;
    private long length;
    private long position;
    private long startedAt;
    private boolean playing;
    private boolean videoOut;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            if (getTime() >= length) {
                position = length;
                playing = false;
                EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached, 0);
                return;
            }
            EventHandler.getInstance().callback(EventHandler.MediaPlayerPositionChanged, (float) getTime() / length);
            clock.postDelayed(this, TICK);
        }
    };

    public static String nativeToURI(String path) {
        return Uri.fromFile(new File(path)).toString();
    }

    public void setIomx(boolean iomx) {
    }

    public void attachSurface(Surface surface, IVideoPlayer player) {
        this.player = player;
        clock.post(new Runnable() {
            @Override
            public void run() {
                vout();
            }
        });
    }

    /** The video output starts once the media is open and a surface is attached. */
    private void vout() {
        if (player != null && length > 0 && !videoOut) {
            videoOut = true;
            player.setSurfaceSize(WIDTH, HEIGHT, WIDTH, HEIGHT, 1, 1);
            EventHandler.getInstance().callback(EventHandler.MediaPlayerVout, 1);
        }
    }

    public void detachSurface() {
        player = null;
    }

    /** Opens the media and starts playing it (when play is true). */
    public void readMedia(String mrl, boolean noVideo, String[] options, String subtitle, final boolean play) {
        File file = new File(Uri.parse(mrl).getPath());
        final boolean ok = isMediaFile(file);
        length = ok ? Math.max(1000, file.length() * 1000 / BYTES_PER_SECOND) : 0;
        position = 0;
        videoOut = false;
        clock.post(new Runnable() {
            @Override
            public void run() {
                if (!ok) {
                    EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, 0);
                    return;
                }
                EventHandler.getInstance().callback(EventHandler.MediaPlayerBuffering, 100f);
                vout();
                if (play) {
                    play();
                }
            }
        });
    }

    private static boolean isMediaFile(File file) {
        byte[] head = new byte[8];
        try (InputStream in = new FileInputStream(file)) {
            return in.read(head) == 8 && new String(head, 4, 4, "ISO-8859-1").equals("ftyp");
        } catch (IOException e) {
            return false;
        }
    }

    public void play() {
        if (playing || length == 0) {
            return;
        }
        if (position >= length) {
            position = 0;
        }
        startedAt = SystemClock.uptimeMillis();
        playing = true;
        EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, 0);
        clock.postDelayed(tick, TICK);
    }

    public void pause() {
        if (playing) {
            position = getTime();
            playing = false;
            clock.removeCallbacks(tick);
            EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused, 0);
        }
    }

    public void stop() {
        playing = false;
        position = 0;
        clock.removeCallbacks(tick);
    }

    public void destroy() {
        stop();
        length = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getLength() {
        return length;
    }

    public long getTime() {
        return playing ? Math.min(length, position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    public long setTime(long time) {
        position = Math.max(0, Math.min(time, length));
        startedAt = SystemClock.uptimeMillis();
        return position;
    }

    /** Writes a plain grey PNG of the asked size. */
    public boolean takeSnapShot(String file, int width, int height) {
        if (length == 0 || width <= 0 || height <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }
}
