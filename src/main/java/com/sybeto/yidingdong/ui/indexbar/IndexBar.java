/*
 * Draws a vertical column of index letters and maps touches to them. setSourceData sorts the
 * contacts by letter and pinyin and rebuilds the letter list, either every letter or only the ones
 * present, and onDraw divides the height evenly among them. On a down or move touch, the letter
 * under the finger is shown in the hint view and the linked LinearLayoutManager scrolls to the
 * first contact with that tag; on up or cancel, the hint is hidden. The hint view, layout manager
 * and real-index flag are set through chainable setters, and setNeedRealIndex must be called
 * before setSourceData to take effect.
 */
package com.sybeto.yidingdong.ui.indexbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.sybeto.yidingdong.model.ContactInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A–Z side bar of a contact list: touching a letter shows it in the hint view and scrolls the list
 * to the first contact under it.
 */
public class IndexBar extends View {
    /**
     * The full letter list in display order, with # last; used when isNeedRealIndex is false.
     */
    private static final List<String> INDEX_STRING = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#");
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mIndexDatas = INDEX_STRING;
    private boolean isNeedRealIndex;
    private TextView mPressedShowTextView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Touch scrolling uses indexes into this list as adapter positions, so it must be the same
     * list the adapter shows.
     */
    private List<ContactInfo> mSourceDatas = new ArrayList<>();

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF666666);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * The index letter of a contact: the first letter of the name's pinyin, or "#".
     */
    static String getTag(ContactInfo info) {
        String selling = CharacterParser.getInstance().getSelling(info.getContactName());
        // Empty pinyin, as from an empty name, gives #.
        char first = selling.isEmpty() ? '#' : Character.toUpperCase(selling.charAt(0));
        // Anything outside A–Z, such as a digit or a symbol, also falls under #; for example "3号"
        // spells "3hao", which starts with '3'.
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    public IndexBar setPressedShowTextView(TextView pressedShowTextView) {
        mPressedShowTextView = pressedShowTextView;
        return this;
    }

    /**
     * true shows only the letters that the data has; false the whole A–Z and #.
     */
    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        isNeedRealIndex = needRealIndex;
        return this;
    }

    public IndexBar setLayoutManager(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        return this;
    }

    /**
     * Sorts the list in place by index letter ("#" last) and pinyin, so the list shown from it
     * follows the bar.
     */
    public void setSourceData(List<ContactInfo> sourceDatas) {
        // Each key is worked out once per contact, so the sort does not spell names again in every
        // comparison.
        final Map<ContactInfo, String> keys = new HashMap<>();
        for (ContactInfo info : sourceDatas) {
            String tag = getTag(info);
            keys.put(info, ("#".equals(tag) ? "\uffff" : tag) + CharacterParser.getInstance().getSelling(info.getContactName()));
        }
        Collections.sort(sourceDatas, new Comparator<ContactInfo>() {
            @Override
            public int compare(ContactInfo lhs, ContactInfo rhs) {
                return keys.get(lhs).compareTo(keys.get(rhs));
            }
        });
        mSourceDatas = sourceDatas;
        // Built in sorted order, so the real index comes out A–Z with # last, each letter once.
        if (isNeedRealIndex) {
            mIndexDatas = new ArrayList<>();
            for (ContactInfo info : sourceDatas) {
                String tag = getTag(info);
                if (!mIndexDatas.contains(tag)) {
                    mIndexDatas.add(tag);
                }
            }
        } else {
            mIndexDatas = INDEX_STRING;
        }
        // Redraws because the number of letters, and with it the gap height, may have changed.
        invalidate();
    }

    private float getGapHeight() {
        // Each letter gets an equal slice of the padded height; for example, 540 px of content and
        // 27 letters give 20 px each.
        return (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / mIndexDatas.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gapHeight = getGapHeight();
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        for (int i = 0; i < mIndexDatas.size(); i++) {
            // Centres each letter in its slice: ascent is negative, so subtracting half of ascent
            // plus descent moves the baseline down from the slice's middle.
            float baseline = getPaddingTop() + gapHeight * (i + 0.5f) - (fontMetrics.ascent + fontMetrics.descent) / 2;
            canvas.drawText(mIndexDatas.get(i), getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With no letters there is nothing to pick, but the touch is still consumed.
                if (mIndexDatas.isEmpty()) {
                    return true;
                }
                // Clamped on the next line, so a finger above or below the bar picks the first or
                // last letter; for example, y 65 with 20 px gaps and no padding gives index 3,
                // which is D in the full list.
                int index = (int) ((event.getY() - getPaddingTop()) / getGapHeight());
                String letter = mIndexDatas.get(Math.max(0, Math.min(mIndexDatas.size() - 1, index)));
                if (mPressedShowTextView != null) {
                    mPressedShowTextView.setVisibility(VISIBLE);
                    mPressedShowTextView.setText(letter);
                }
                if (mLayoutManager != null) {
                    // Scans for the first contact with the letter; a letter with no contacts,
                    // which can happen with the full list, leaves the list where it is.
                    for (int i = 0; i < mSourceDatas.size(); i++) {
                        if (letter.equals(getTag(mSourceDatas.get(i)))) {
                            // Offset 0 puts that contact at the top of the visible list.
                            mLayoutManager.scrollToPositionWithOffset(i, 0);
                            break;
                        }
                    }
                }
                // Returning true on down keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPressedShowTextView != null) {
                    mPressedShowTextView.setVisibility(GONE);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
