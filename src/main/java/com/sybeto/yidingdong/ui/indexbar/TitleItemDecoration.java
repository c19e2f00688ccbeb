/*
 * Reserves a 28 dp band above each contact that starts a new index letter and paints a grey bar
 * with that letter in it. onDrawOver adds a sticky bar at the top of the list for the first
 * visible contact's letter. Letters come from IndexBar.getTag, so the list must already be sorted
 * by IndexBar.setSourceData for contacts with the same letter to sit together. The list is held by
 * reference and read on every draw, and the RecyclerView must use a LinearLayoutManager.
 */
package com.sybeto.yidingdong.ui.indexbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.yidingdong.model.ContactInfo;

import java.util.List;

/**
 * Letter titles over a contact list: one above the first contact of each index letter, and the
 * current letter held at the top while scrolling.
 */
public class TitleItemDecoration extends RecyclerView.ItemDecoration {
    private final List<ContactInfo> mDatas;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTitleHeight;
    private final int mTextLeft;

    public TitleItemDecoration(Context context, List<ContactInfo> datas) {
        mDatas = datas;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mTitleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, metrics);
        mTextLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, metrics));
    }

    private boolean hasTitle(int position) {
        // NO_POSITION (-1) and stale positions get no title. Position 0 always starts a group;
        // after that, a title marks a change of tag, so tags A, A, B give titles at 0 and 2.
        return position > -1 && position < mDatas.size()
                && (position == 0 || !IndexBar.getTag(mDatas.get(position)).equals(IndexBar.getTag(mDatas.get(position - 1))));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (hasTitle(parent.getChildAdapterPosition(view))) {
            outRect.set(0, mTitleHeight, 0, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (hasTitle(position)) {
                // Drawn in the band that getItemOffsets reserved just above the child.
                drawTitle(c, parent, child.getTop() - mTitleHeight, IndexBar.getTag(mDatas.get(position)));
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // onDrawOver paints after the children, so the sticky bar covers the rows beneath it.
        int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        if (position < 0 || position >= mDatas.size()) {
            return;
        }
        // 0 pins the bar to the top edge unless the push-up below moves it.
        int top = 0;
        View child = parent.findViewHolderForLayoutPosition(position).itemView;
        // The next letter's title pushes this one up.
        if (hasTitle(position + 1) && child.getBottom() < mTitleHeight) {
            // Once the first visible row is leaving and the next row starts a new letter, the bar
            // rides up with that row's bottom; for example, with a 28 px title and the row's
            // bottom at 10 px, the bar is drawn from -18 to 10.
            top = child.getBottom() - mTitleHeight;
        }
        drawTitle(c, parent, top, IndexBar.getTag(mDatas.get(position)));
    }

    /**
     * Fills a bar across the padded width, then draws the tag 16 dp from the left, centred
     * vertically. The paint's colour is set before each part because one paint is shared.
     */
    private void drawTitle(Canvas c, RecyclerView parent, int top, String tag) {
        mPaint.setColor(0xFFF2F2F2);
        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mTitleHeight, mPaint);
        mPaint.setColor(0xFF888888);
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        c.drawText(tag, parent.getPaddingLeft() + mTextLeft, top + mTitleHeight / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2, mPaint);
    }
}
