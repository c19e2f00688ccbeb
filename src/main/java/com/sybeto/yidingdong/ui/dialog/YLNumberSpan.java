package com.sybeto.yidingdong.ui.dialog;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * Like BulletSpan, but the paragraph is led by a number such as "(1)" drawn in the given colour
 * inside a margin of gapWidth pixels.
 */
public class YLNumberSpan implements LeadingMarginSpan {
    private final int gapWidth;
    private final int color;
    private final String number;

    public YLNumberSpan(int gapWidth, int color, String number) {
        this.gapWidth = gapWidth;
        this.color = color;
        this.number = number;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return gapWidth;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        if (((Spanned) text).getSpanStart(this) == start) {
            int oldColor = p.getColor();
            p.setColor(color);
            c.drawText(number, x, baseline, p);
            p.setColor(oldColor);
        }
    }
}
