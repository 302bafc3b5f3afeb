/*
 * Replacement of the pull-to-refresh RecyclerView library's listener (not served by Maven Central).
 */
package com.aspsine.irecyclerview;

public interface OnRefreshListener {
    void onRefresh();
}
