/*
 * Adds a 30 dp gap above chosen chat rows and writes a time string centred in it. getTime decides
 * by passing the previous message's create time to ChatMessage.compareToLastCreateTime; a null
 * answer means no header. getItemOffsets reserves the space and onDraw paints into it, and both
 * ask getTime, so they stay in step. The messages list is held by reference, so it must be the
 * same list the adapter shows.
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
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.rclib.model.ChatMessage;

import java.util.List;

/**
 * The send time over a chat message, shown for the first message and for one sent more than five
 * minutes after the message before it.
 */
public class MessageDecoration extends RecyclerView.ItemDecoration {
    private final List<ChatMessage> mMessages;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTimeHeight;

    public MessageDecoration(Context context, List<ChatMessage> messages) {
        mMessages = messages;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Header height in pixels: 30 dp at the screen's density.
        mTimeHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
        mPaint.setColor(0xFF999999);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, metrics));
    }

    /**
     * The time to show over the message at position, or null.
     */
    private String getTime(int position) {
        // A child that is being removed can report NO_POSITION (-1); that, and any stale index
        // past the end of the list, gets no header.
        if (position < 0 || position >= mMessages.size()) {
            return null;
        }
        // The first message has no message before it, so null is passed as the previous time.
        String lastCreateTime = position == 0 ? null : mMessages.get(position - 1).getCreateTime();
        return mMessages.get(position).compareToLastCreateTime(lastCreateTime);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (getTime(parent.getChildAdapterPosition(view)) != null) {
            outRect.set(0, mTimeHeight, 0, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            String time = getTime(parent.getChildAdapterPosition(child));
            if (time != null) {
                // The baseline sits in the middle of the gap above the child, half the header
                // height above its top, then shifted by the font metrics so the text is centred
                // vertically.
                c.drawText(time, parent.getWidth() / 2f, child.getTop() - mTimeHeight / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2, mPaint);
            }
        }
    }
}
