/*
 * Stand-in for the video player library's event dispatcher (a player engine: not rebuilt here): each event goes to
 * every added Handler as a Message whose data holds "event" (and "data").
 */
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventHandler {
    public static final int MediaPlayerPlaying = 0x104;
    public static final int MediaPlayerPaused = 0x105;
    public static final int MediaPlayerEndReached = 0x109;
    public static final int MediaPlayerEncounteredError = 0x10a;
    public static final int MediaPlayerPositionChanged = 0x10c;
    public static final int MediaPlayerVout = 0x112;
    public static final int MediaPlayerBuffering = 0x103;

    private static final EventHandler instance = new EventHandler();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public static EventHandler getInstance() {
        return instance;
    }

    public void addHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    void callback(int event, float data) {
        for (Handler handler : handlers) {
            Bundle bundle = new Bundle();
            bundle.putInt("event", event);
            bundle.putFloat("data", data);
            Message msg = Message.obtain();
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
}
