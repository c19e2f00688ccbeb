/*
 * Draws a download progress bar: a gray filled box with a lighter border, a green fill whose width
 * is progress times the box width, and optional white text centered in the box. The box is a fixed
 * 120 by 40 dp set in the two-argument constructor, independent of the view's actual size.
 * setProgress and setText store their value and trigger a redraw.
 */
package com.sybeto.yidingdong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.sybeto.common.utils.DensityUtil;

public class DownLoadProgressView extends View {

    int bgColor = Color.parseColor("#9e9e9e");
    int BoxColor = Color.parseColor("#bdbdbd");
    int progressColor = Color.parseColor("#43a047");
    private Paint paint;
    int w;
    int h;
    private  float progress;
    private  String text;

    public DownLoadProgressView(Context context) {
        super(context);
    }

    /**
     * Only this constructor creates the paint and sets w and h, and onDraw uses all three.
     */
    public DownLoadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        w = DensityUtil.dip2px(context, 120);
        h = DensityUtil.dip2px(context, 40);
    }

    public DownLoadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DownLoadProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * progress is a fraction of the width. Example: with w=360 px, 0.5 fills 180 px. The value is
     * not clamped here, so values above 1 draw past the box.
     */
    public  void setProgress(float progress){
        this.progress= progress;
        invalidate();
    }
    public  void setText(String txt){
        this.text = txt;
        invalidate();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The box is painted twice, first filled in the background color and then stroked in the
        // border color over it.
        canvas.drawRect(0, 0, w, h, paint);
        paint.setColor(BoxColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(0, 0, w, h, paint);

        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, w*progress, h, paint);

        if(!TextUtils.isEmpty(text)){
            paint.setColor(Color.WHITE);
            float sp = DensityUtil.sp2px(12, getContext());
            paint.setTextSize(sp);
            float textWidth = paint.measureText(text);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Offset from the vertical middle to the text baseline. Example: top=-11 and bottom=3
            // give 14/2-3=4, so drawing at h/2+4 centers the glyphs vertically.
            float baseLineY = (fontMetrics.bottom-fontMetrics.top)/2 - fontMetrics.bottom;
            float y =h/2+baseLineY;
            // Subtracting half the measured text width from the horizontal middle centers the
            // text.
            canvas.drawText(text, w/2-textWidth/2, y, paint);
        }

    }
}
