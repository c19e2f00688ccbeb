/*
 * Draws either a spinning bitmap or a pie-style progress wedge inside a centered square. setSweep
 * switches between the two. A value of 0 starts a ValueAnimator that rotates the whole view
 * through 360 degrees every second. Any other value stops that rotation, resets it and redraws a
 * wedge of value times 360 degrees. onSizeChanged sizes the square that both onDraw branches use,
 * and hiding or detaching the view stops the animator.
 */
package com.sybeto.yidingdong.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.sybeto.yidingdong.R;

public class UpLoadProgressView extends View {
    private Paint paint;
    RectF rectF;
    /**
     * Progress in degrees, where an input of 0 to 1 becomes 0 to 360. onDraw draws the wedge only
     * while this is above 0.
     */
    private float sweep;
    Bitmap bitmap;
    private ValueAnimator valueanimator;
    private String bgColor;

    public void setSweep(float sweep) {
        Log.i("fx_setSweep",hashCode() + "setSweep-->"+sweep);
        this.sweep = sweep * 360;
        // Tests the raw argument, not the scaled field. Repeated setSweep(0) calls leave a running
        // spinner alone instead of restarting it.
        if(sweep == 0){
            if(valueanimator.isRunning()){
                return;
            }else{
                valueanimator.start();
            }
        }else{
            if(valueanimator.isRunning()){
                valueanimator.cancel();
                // The rotation applies to the view itself, so it must be cleared, or the wedge
                // would be drawn tilted at the last spinner angle.
                setRotation(0f);
            }
            invalidate();
        }
    }

    public UpLoadProgressView(Context context) {
        super(context);
    }

    public UpLoadProgressView(Context context, AttributeSet attrs) {
        // Only this constructor creates the paint, bitmap and animator that onDraw and setSweep
        // rely on.
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG) ;
        // An eight-digit ARGB string, so the backdrop behind the wedge is drawn translucent.
        bgColor = "#2ADCDCD1";
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.spinner_48);
        valueanimator = ValueAnimator.ofFloat(0,360);
        valueanimator.setDuration(1000);
        valueanimator.setRepeatCount(ValueAnimator.INFINITE);
        valueanimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                setRotation(animatedValue);
            }
        });
    }

    public UpLoadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UpLoadProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The square's side is half the smaller dimension, centered in the view. For w=200, h=100,
        // h/4 is 25, giving (75,25) to (125,75). The quarter uses integer division, so odd sizes
        // round down.
        if(w > h){
            rectF =new RectF(
                    w/2f -h/4,
                    h/2f - h/4,
                    w/2f +h/4,
                    h/2f +h/4);
        }else{
            rectF =new RectF(
                    w/2f -w/4,
                    h/2f - w/4,
                    w/2f +w/4,
                    h/2f +w/4);
        }
        Log.i("fx_onc_rectF",rectF.toString());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(sweep > 0){
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.parseColor(bgColor));
            canvas.drawRect(0,0,getWidth(),getHeight(),paint);

            paint.setColor(Color.parseColor("#fffbf0"));

            // The wedge starts at 270 degrees (12 o'clock) and runs clockwise. A sweep of 90 fills
            // 12 to 3 o'clock.
            canvas.drawArc(rectF,270,sweep,true,paint);

            paint.setStyle(Paint.Style.STROKE);

            // In stroke style, this outlines the full circle around the wedge.
            canvas.drawArc(rectF,0,360,true,paint);
        }else{
            // The bitmap is scaled into the square, and the animator spins it by rotating the
            // view.
            canvas.drawBitmap(bitmap,null,rectF,paint);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility == View.GONE){
            // Once gone, the view falls back to the spinner state, so onDraw shows the bitmap next
            // time. The spinner stops with it; the next setSweep(0) starts it again.
            sweep = 0;
            if (valueanimator != null) {
                valueanimator.cancel();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The spinner repeats forever, so it must not outlive the view.
        if (valueanimator != null) {
            valueanimator.cancel();
        }
    }
}
