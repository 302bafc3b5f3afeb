/*
 * Receives one page of record files for a request, with the overall total.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.bean.RecordFileInfo;

public interface RecordFileListCallback {
    void onRecordFileList(long requestId, int totalCount, int count, RecordFileInfo[] files);
}
