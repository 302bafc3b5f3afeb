/*
 * Stand-in for the video player library's exception (a player engine: not rebuilt here).
 */
package org.videolan.libvlc;

public class LibVlcException extends Exception {
    public LibVlcException(String message) {
        super(message);
    }
}
