/*
 * Stand-in for the web-view host's plug-in result of the Cordova 2.0 kind (a host program: not rebuilt here).
 */
package org.apache.cordova.api;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginResult {
    public enum Status {
        NO_RESULT, OK, ERROR, JSON_EXCEPTION, INVALID_ACTION
    }

    private final Status status;
    private final String message;

    public PluginResult(Status status) {
        this(status, (String) null);
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = message == null ? null : JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.message = message.toString();
    }

    public PluginResult(Status status, JSONArray message) {
        this.status = status;
        this.message = message.toString();
    }

    public Status getStatus() {
        return status;
    }

    /** The message as JSON text, null for none. */
    public String getMessage() {
        return message;
    }
}
