/*
 * Draws a rounded badge with text, or a plain dot, and bindTarget places it over another view.
 * bindTarget swaps the target for a BadgeContainer in the target's parent, at the same index and
 * with the same layout params, then adds the target and this view inside it. The container gives
 * the badge the target's exact size, so onDraw can position the badge with Gravity inside its own
 * bounds. Each setter stores a value and calls invalidate so the next onDraw uses it.
 */
package com.sybeto.yidingdong.view.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Badge view laid over its target: bindTarget puts the target and the badge into a BadgeContainer
 * of the target's size, in the target's place.
 */
public class QBadgeView extends View implements Badge {
    /**
     * null hides the badge; an empty text draws a plain dot.
     */
    private String badgeText;
    /**
     * End and top put the badge in the target's top corner on the end side.
     */
    private int badgeGravity = Gravity.END | Gravity.TOP;
    private int offsetX;
    private int offsetY;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(0xFFE84E40);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(toPx(TypedValue.COMPLEX_UNIT_SP, 11));
    }

    public Badge bindTarget(View targetView) {
        ViewGroup targetParent = (ViewGroup) targetView.getParent();
        int index = targetParent.indexOfChild(targetView);
        ViewGroup.LayoutParams targetParams = targetView.getLayoutParams();
        // The target has to leave its parent before it can be added to the container, because a
        // view has only one parent.
        targetParent.removeView(targetView);
        BadgeContainer badgeContainer = new BadgeContainer(getContext());
        targetParent.addView(badgeContainer, index, targetParams);
        badgeContainer.addView(targetView);
        badgeContainer.addView(this);
        return this;
    }

    public Badge setBadgeGravity(int gravity) {
        badgeGravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        if (badgeNumber == 0) {
            badgeText = null;
        } else if (badgeNumber < 0) {
            badgeText = "";
        } else {
            // 99 still shows as "99"; only 100 and above become "99+".
            badgeText = badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
        }
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeText(String badgeText) {
        this.badgeText = badgeText;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        textPaint.setTextSize(isSpValue ? toPx(TypedValue.COMPLEX_UNIT_SP, size) : size);
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(int offsetX, int offsetY, boolean isDpValue) {
        // Dp values are converted, then truncated to whole pixels.
        this.offsetX = isDpValue ? (int) toPx(TypedValue.COMPLEX_UNIT_DIP, offsetX) : offsetX;
        this.offsetY = isDpValue ? (int) toPx(TypedValue.COMPLEX_UNIT_DIP, offsetY) : offsetY;
        invalidate();
        return this;
    }

    @Override
    public void hide(boolean animate) {
        // Clears the text at once, so the next draw shows nothing.
        setBadgeText(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeText == null) {
            return;
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        // A dot is half a text line high and a text badge 1.2 lines high. The width is at least
        // the height, so short text gives a circle: with a 14 px line, height is 16, a 7 px digit
        // needs 15.4, and the badge is 16 by 16.
        int height = (int) (badgeText.isEmpty() ? textHeight / 2 : textHeight * 1.2f);
        int width = (int) Math.max(height, textPaint.measureText(badgeText) + textHeight * 0.6f);
        Rect bounds = new Rect();
        // Gravity.apply places the width by height box inside this view's bounds according to
        // badgeGravity, shifted by the offsets.
        Gravity.apply(badgeGravity, width, height, new Rect(0, 0, getWidth(), getHeight()), offsetX, offsetY, bounds, getLayoutDirection());
        canvas.drawRoundRect(new RectF(bounds), height / 2f, height / 2f, backgroundPaint);
        // Ascent is negative, so subtracting half of ascent plus descent centres the glyphs
        // vertically in the box.
        canvas.drawText(badgeText, bounds.exactCenterX(), bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2, textPaint);
    }

    private float toPx(int unit, float value) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    /**
     * Takes the size of the target (its first child) and gives the badge the same size.
     */
    public static class BadgeContainer extends ViewGroup {
        public BadgeContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View target = getChildAt(0);
            // The target is measured with the container's own specs, and its size then becomes the
            // size of the container and of every later child.
            target.measure(widthMeasureSpec, heightMeasureSpec);
            int width = target.getMeasuredWidth();
            int height = target.getMeasuredHeight();
            for (int i = 1; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }
}
