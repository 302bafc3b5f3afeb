/*
 * Stand-in for the video player application's helper (a player engine: not rebuilt here).
 */
package org.videolan.vlc;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

public class Util {
    /** A new player each call. */
    public static LibVLC getLibVlcInstance() throws LibVlcException {
        return new LibVLC();
    }
}
