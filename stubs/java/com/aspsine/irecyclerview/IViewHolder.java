/*
 * Replacement of the pull-to-refresh RecyclerView library's view holder (not served by Maven Central).
 */
package com.aspsine.irecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class IViewHolder extends RecyclerView.ViewHolder {
    public IViewHolder(View itemView) {
        super(itemView);
    }

    /** The index in the wrapped adapter (the footers come after its rows). */
    public int getIAdapterPosition() {
        return getAdapterPosition();
    }
}
