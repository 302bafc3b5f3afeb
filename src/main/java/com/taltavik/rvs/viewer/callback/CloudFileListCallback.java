/*
 * Receives a cloud file list for a request and a streamer, with its result code.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.bean.CloudFileInfo;
import com.taltavik.rvs.viewer.constant.CloudResultCode;

public interface CloudFileListCallback {
    void onCloudFileList(long requestId, long streamerCid, CloudFileInfo[] files, CloudResultCode resultCode);
}
