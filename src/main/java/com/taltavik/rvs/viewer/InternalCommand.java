package com.taltavik.rvs.viewer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The internal commands exchanged with a streamer.
 */
public final class InternalCommand {

    private InternalCommand() {
    }

    /**
     * Request: command id 1 with "GET_STREAMER_LOCATION"; answer: command id 2 with
     * {"latitude":…,"longitude":…}.
     */
    public static final class StreamerLocationCommand {

        public static final class StreamerLocation {
            public double latitude;
            public double longitude;
        }

        public static final class Get {
            /**
             * Fields that are missing or not numbers read as 0.
             */
            public static StreamerLocation getLocation(String command) {
                StreamerLocation location = new StreamerLocation();
                try {
                    JSONObject json = new JSONObject(command);
                    location.latitude = json.optDouble("latitude", 0);
                    location.longitude = json.optDouble("longitude", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return location;
            }
        }
    }
}
