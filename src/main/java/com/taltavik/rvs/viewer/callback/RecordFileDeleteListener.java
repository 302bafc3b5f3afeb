/*
 * Receives whether a record file delete request, named by its id, succeeded.
 */
package com.taltavik.rvs.viewer.callback;

public interface RecordFileDeleteListener {
    void onFileDeleteStatus(long requestId, boolean success);
}
