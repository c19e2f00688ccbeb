package com.sybeto.yidingdong.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for a list. Each step of a drag is reported to OnItemMoveStatus; a finished
 * swipe, and the release of a row, go to OnItemTouchStatus.
 */
public class YLSimpleCallback extends ItemTouchHelper.SimpleCallback {
    private OnItemMoveStatus onItemMoveStatus;
    private OnItemTouchStatus onItemTouchStatus;

    public YLSimpleCallback(Context context, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
    }

    public void setonItemMoveStatus(OnItemMoveStatus onItemMoveStatus) {
        this.onItemMoveStatus = onItemMoveStatus;
    }

    public void setItemTouchStatus(OnItemTouchStatus onItemTouchStatus) {
        this.onItemTouchStatus = onItemTouchStatus;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        if (onItemMoveStatus != null) {
            onItemMoveStatus.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        if (onItemTouchStatus != null) {
            onItemTouchStatus.onItemEndOfSlide(viewHolder, true);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (onItemTouchStatus != null) {
            onItemTouchStatus.onItemEndOfSlide(viewHolder, false);
        }
    }

    public interface OnItemMoveStatus {
        void onItemMove(int oldPos, int newPos);
    }

    public interface OnItemTouchStatus {
        /**
         * isSwipeActive is true when the row was swiped away, false when the user let go of it.
         */
        void onItemEndOfSlide(RecyclerView.ViewHolder viewHolder, boolean isSwipeActive);
    }
}
