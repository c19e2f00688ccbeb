/*
 * Draws a divider after each visible item of a RecyclerView and reserves room for it. The divider
 * drawable comes from a fixed resource. The orientation, checked in setOrientation, decides both
 * how getItemOffsets pads each item and which of drawVertical or drawHorizontal onDraw runs. The
 * padding and the drawing use the same intrinsic height or width, so the divider fills the gap
 * left below or to the right of each item.
 */
package com.sybeto.yidingdong.ui.indexbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.yidingdong.R;

/**
 * 适应RecyclerView的分割线
 */

public class DividerItemDecoration extends RecyclerView.ItemDecoration
{
    private static final int[] ATTRS =
            {android.R.attr.listDivider};

    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;

    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    protected Drawable mDivider;

    private int mOrientation;

    public DividerItemDecoration(Context context, int orientation)
    {
        mDivider = context.getResources().getDrawable(R.drawable.shape_e5e5e5);
        setOrientation(orientation);
    }

    /**
     * Only HORIZONTAL_LIST and VERTICAL_LIST are accepted; any other value throws
     * IllegalArgumentException and the previous orientation is kept.
     */
    public void setOrientation(int orientation)
    {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST)
        {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent)
    {
        if (mOrientation == VERTICAL_LIST)
        {
            drawVertical(c, parent);
        } else
        {
            drawHorizontal(c, parent);
        }


    }

    //绘制纵向item分割线
    public void drawVertical(Canvas c, RecyclerView parent)
    {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        // getChildCount counts only the children currently attached, so dividers are drawn just
        // for on-screen items.
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The divider starts just below the child's bottom margin: a child with bottom 300,
            // bottomMargin 0 and a 1 px tall drawable gets a divider from 300 to 301.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(220, top, right, bottom);
            mDivider.draw(c);
        }
    }

    //绘制横向item分割线
    public void drawHorizontal(Canvas c, RecyclerView parent)
    {
        // The divider's vertical extent covers the parent between its top and bottom padding.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // For a child with right 120, rightMargin 8 and a 2 px wide drawable, the divider
            // spans from 128 to 130.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent)
    {
        // Space goes below each item in vertical lists and to its right in horizontal ones, which
        // matches where drawVertical and drawHorizontal paint.
        if (mOrientation == VERTICAL_LIST)
        {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else
        {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
