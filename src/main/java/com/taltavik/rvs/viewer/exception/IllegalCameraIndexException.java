/*
 * Signals a camera index argument that was rejected.
 */
package com.taltavik.rvs.viewer.exception;

public class IllegalCameraIndexException extends IllegalArgumentException {
    public IllegalCameraIndexException(String message) {
        super(message);
    }
}
