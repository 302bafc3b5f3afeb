/*
 * Signals a cid argument that was rejected.
 */
package com.taltavik.rvs.viewer.exception;

public class IllegalCidException extends IllegalArgumentException {
    public IllegalCidException(String message) {
        super(message);
    }
}
