/*
 * Clips an AppCompatImageView to a rectangle whose four corners can each take their own radius
 * from XML attributes. init resolves the radii once, and onLayout stores the view size. onDraw
 * builds the clip path from both before the image view draws. The clip is skipped when the view is
 * too small for its corners.
 */
package com.sybeto.yidingdong.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.sybeto.yidingdong.R;

public class RoundRectImageView extends AppCompatImageView {

    /**
     * Copied from getWidth and getHeight in onLayout; both stay 0 before the first layout, when
     * the height check in onDraw fails and no clip is applied.
     */
    private float width, height;//宽,高


    /* 默认半径 */

    private int defaultRadius = 5;

    /* 总半径 */

    private int radius;

    /* 左上角半径，右上角半径，右下角半径，左下角半径 */

    private int leftTopRadius, rightTopRadius, rightBottomRadius, leftBottomRadius;

    /* 路径 */

    private final Path path = new Path();

    public RoundRectImageView(Context context) {
        this(context,null);
    }

    public RoundRectImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RoundRectImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    /**
     * Every attribute falls back to defaultRadius, and any corner that comes out at exactly 5 px,
     * whether omitted or set to that, takes radius instead. For example, radius=12 with only
     * right_top_radius=20 gives corners of 12, 20, 12, 12.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.RoundRectImageView);
        radius = typedArray.getDimensionPixelOffset(R.styleable.RoundRectImageView_radius, defaultRadius);
        leftTopRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundRectImageView_left_top_radius, defaultRadius);
        rightTopRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundRectImageView_right_top_radius, defaultRadius);
        rightBottomRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundRectImageView_right_bottom_radius, defaultRadius);
        leftBottomRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundRectImageView_left_bottom_radius, defaultRadius);

        if(defaultRadius == leftTopRadius) {
            leftTopRadius = radius;
        }
        if(defaultRadius == rightTopRadius) {
            rightTopRadius = radius;
        }
        if(defaultRadius == rightBottomRadius) {
            rightBottomRadius = radius;
        }
        if(defaultRadius == leftBottomRadius) {
            leftBottomRadius = radius;
        }

        typedArray.recycle();

    }


    @Override

    protected void onDraw(Canvas canvas) {

        // The corners on each side must fit: left top 10, right top 20, right bottom 10 and left
        // bottom 20 give minWidth 20+20 = 40 and minHeight 20+20 = 40.
        int minWidth = Math.max(leftTopRadius, leftBottomRadius) + Math.max(rightTopRadius, rightBottomRadius);

        int minHeight = Math.max(leftTopRadius, rightTopRadius) + Math.max(leftBottomRadius, rightBottomRadius);

        // Width may equal minWidth, but height must exceed it; otherwise the image draws
        // unclipped.
        if(width >= minWidth && height > minHeight) {

            path.reset();

            // Each corner is a quadratic curve with its control point on the true corner, which
            // approximates a circular arc of that radius.
            path.moveTo(leftTopRadius, 0);

            path.lineTo(width - rightTopRadius, 0);

            path.quadTo(width, 0, width, rightTopRadius);

            path.lineTo(width, height - rightBottomRadius);

            path.quadTo(width, height, width - rightBottomRadius, height);

            path.lineTo(leftBottomRadius, height);

            path.quadTo(0, height, 0, height - leftBottomRadius);

            path.lineTo(0, leftTopRadius);

            path.quadTo(0, 0, leftTopRadius, 0);

            // Clipping before super.onDraw limits the image's pixels to the rounded path.
            canvas.clipPath(path);

        }

        super.onDraw(canvas);

    }

    @Override

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        width = getWidth();

        height = getHeight();

    }




}
