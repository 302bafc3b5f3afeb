/*
 * Stand-in for the video player application's handler that holds its owner weakly.
 */
package org.videolan.vlc;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private final WeakReference<T> owner;

    public WeakHandler(T owner) {
        this.owner = new WeakReference<T>(owner);
    }

    public T getOwner() {
        return owner.get();
    }
}
