/*
 * Base RecyclerView adapter over a list that the caller supplies and keeps sharing. The list
 * reference is stored, not copied, so the item count, getItem and the replace and clear helpers
 * all act on it and notify a full data set change.
 */
package com.sybeto.common.base.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class BaseRecyclerViewAdapter<T extends BaseRecycleViewHolder, E> extends RecyclerView.Adapter<T> {
    protected Context mContext;
    protected String TAG = getClass().getSimpleName();
    protected LayoutInflater mInflater;
    protected ArrayList<E> mDataList;

    public BaseRecyclerViewAdapter(Context context, ArrayList<E> dataList) {
        this.mInflater = LayoutInflater.from(context);
        this.mDataList = dataList;
        this.mContext = context;
    }

    protected Drawable getResourceDrawable(int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mContext.getResources().getDrawable(resId, mContext.getTheme());
        }
        return mContext.getResources().getDrawable(resId);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public E getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids shift when items are inserted or removed.
        return i;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public void updateData(ArrayList<E> dataList) {
        // The list is cleared first, so passing the adapter's own list leaves it empty.
        this.mDataList.clear();
        this.mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void clear() {
        this.mDataList.clear();
        notifyDataSetChanged();
    }

}
