/*
 * Receives per-day file counts for a request, with their count, date and result code.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.CloudResultCode;

public interface CloudFilePerdayCallback {
    void onCloudFilePerday(long requestId, long streamerCid, int[] fileCountPerday, int num, String date, CloudResultCode resultCode);
}
