/*
 * Abstract ViewHolder that the adapter base class requires as its holder type bound.
 */
package com.sybeto.common.base.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecycleViewHolder extends RecyclerView.ViewHolder {
    public BaseRecycleViewHolder(View view) {
        super(view);
    }
}
