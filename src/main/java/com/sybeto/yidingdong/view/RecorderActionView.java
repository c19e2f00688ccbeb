/*
 * Draws a full-screen overlay for a voice gesture. Translucent arches rise from the bottom edge,
 * with a centered hint reading "release to send" or "release to cancel", over a round close button
 * and the voice_action icon. init builds both child ImageViews and caches the hint widths.
 * onMeasure fixes the size to the display, onLayout places the children, and onDrawForeground
 * paints the arches and hint. The caller switches between the send and cancel looks through
 * wantToCancel, which sets the isWantToCancel flag read when drawing and animates the close
 * button.
 */
package com.sybeto.yidingdong.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sybeto.yidingdong.R;

public class RecorderActionView extends FrameLayout{

    /**
     * Shared by the arches and the hint text; its text size stays 48, so the widths measured in
     * init match the drawn text.
     */
    Paint paint;
    /**
     * Reused for each arch and reset between shapes.
     */
    Path path;

    /**
     * Display width and height in pixels, set in onMeasure; the arches are built from them, so
     * they are 0 until the first measure.
     */
    int w,h;

    String textSend="松开 发送";
    String textCancel="松开 取消";
    /**
     * Hint widths at text size 48, used to center each hint at getWidth()/2 minus half the width.
     */
    float textSendWidth;
    float textCancelWidth;

    ImageView cancelImageView;
    TextView cancelText;
    ImageView voice;
    /**
     * Holds the last assigned params; both children are 120x120, so onLayout can use it to center
     * either one.
     */
    ViewGroup.LayoutParams p;

    Context context;

    /**
     * True while the cancel look is shown; set by wantToCancel and read in onDrawForeground.
     */
    boolean isWantToCancel;

    public RecorderActionView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RecorderActionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecorderActionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Sizes and padding are raw pixels, not density-scaled; the voice icon is added second, so it
     * draws after the close button.
     */
    private void init(Context context){
        this.context = context;
        cancelImageView = new ImageView(context);
        p = new ViewGroup.LayoutParams(120,120);
        cancelImageView.setPadding(15,15,15,15);
        cancelImageView.setLayoutParams(p);
        cancelImageView.setImageResource(R.mipmap.close);
        cancelImageView.setBackground(context.getResources().getDrawable(R.drawable.shape_gray_round));
        addView(cancelImageView,p);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(48);
        path = new Path();

        // Text size must be set before measuring so the cached widths match what is drawn.
        textSendWidth = paint.measureText(textSend);
        textCancelWidth = paint.measureText(textCancel);

        voice = new ImageView(context);
        voice.setImageResource(R.mipmap.voice_action);
        p = new ViewGroup.LayoutParams(120,120);
        addView(voice,p);

    }

    /**
     * Left empty because all painting happens in onDrawForeground, which View.draw runs after the
     * children, so the translucent arches lie over both icons.
     */
    @Override
    protected void onDraw(Canvas canvas) {

    }

    @Override
    public boolean willNotDraw() {
        return false;
    }

    /**
     * Each arch is a closed shape: up the left edge, a quadratic curve to the right edge, then
     * down to the bottom corner and back. A quadratic curve peaks halfway between its ends and its
     * control point, so ends at h-360 with control at h-560 give a top at h-460.
     */
    @Override
    public void onDrawForeground(Canvas canvas) {

        if (!isWantToCancel) {
            //发送界面，底层背景层
            paint.setColor(Color.parseColor("#ccededed"));
            //外部起始点
            path.moveTo(0, h);
            path.lineTo(0, h - 360);
            //贝塞尔，控制点为屏幕中点，起始点为距离底部x高度处，结束点为距离底部x高度处
            path.quadTo(w / 2, h - 360 - 200, w, h - 360);
            //完成右边外边界跟底边界，形成一个闭合的曲线，起始点和各个点相互连接
            path.lineTo(w, h);
            path.close();
            canvas.drawPath(path, paint);
            path.reset();

            //发送界面，上层背景层
            paint.setColor(Color.parseColor("#ccacacac"));
            //外部起始点
            path.moveTo(0, h);
            // The upper layer ends at h-340 with control at h-540, so it peaks at h-440, leaving a
            // 20 px band of the lighter lower layer showing above it.
            path.lineTo(0, h - 340);
            //贝塞尔，控制点为屏幕中点，起始点为距离底部x高度处，结束点为距离底部x高度处
            path.quadTo(w / 2, h - 340 - 200, w, h - 340);
            //完成右边外边界跟底边界，形成一个闭合的曲线，起始点和各个点相互连接
            path.lineTo(w, h);
            path.close();
            canvas.drawPath(path, paint);
        }else {

            //提示取消层背景层
            path.reset();
            // The cancel look draws one lower arch: ends at h-260, control at h-440, so its top is
            // at h-350.
            paint.setColor(Color.parseColor("#ccacacac"));
            //外部起始点
            path.moveTo(0, h);
            path.lineTo(0, h - 260);
            //贝塞尔，控制点为屏幕中点，起始点为距离底部x高度处，结束点为距离底部x高度处
            path.quadTo(w / 2, h - 260 - 180, w, h - 260);
            //完成右边外边界跟底边界，形成一个闭合的曲线，起始点和各个点相互连接
            path.lineTo(w, h);
            path.close();
            canvas.drawPath(path, paint);
        }


        paint.setColor(Color.GRAY);
        // The send hint baseline is h-490, 30 px above the send arch's peak at h-460; the cancel
        // hint's baseline is 50 px above the close button's top at getHeight()/3*2-50.
        if (isWantToCancel){
            //取消发送提示
            canvas.drawText(textCancel, getWidth() / 2 - textCancelWidth / 2, getHeight() / 3*2 - 100, paint);
        }else {
            //发送提示
            canvas.drawText(textSend, getWidth()/2 -  textSendWidth/2, h - 360 - 100 - 30, paint);
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the view always takes the full display size, whatever the
        // parent offers.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        w = context.getResources().getDisplayMetrics().widthPixels;
        h = context.getResources().getDisplayMetrics().heightPixels;

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Integer division runs first, so with a height of 1000 the close button's top is
        // 1000/3*2-50 = 616.
        cancelImageView.layout(getWidth()/2-p.width/2,getHeight()/3*2-50,getWidth()/2+p.width/2,getHeight()/3*2-50+p.height);
        // The voice icon's top is 200 px above the bottom, so its 120 px height ends 80 px above
        // the bottom edge.
        voice.layout(getWidth()/2-p.width/2,getHeight()-200,getWidth()/2+p.width/2,getHeight()-200+p.height);
    }

    /**
     * Entering cancel swaps in the white background and grows the close button from 1.0 to 1.2;
     * leaving reverses both. X and Y scale run together in one 200 ms decelerating set, and the
     * new flag shows in the arches the next time the view draws.
     */
    public void wantToCancel(boolean want){
        this.isWantToCancel=want;
        if (want){
            cancelImageView.setBackground(context.getResources().getDrawable(R.drawable.shape_white_round));
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator x = ObjectAnimator.ofFloat(cancelImageView,"scaleX",1.0f,1.2f);
            ObjectAnimator y = ObjectAnimator.ofFloat(cancelImageView,"scaleY",1.0f,1.2f);
            set.setDuration(200);
            set.setInterpolator(new DecelerateInterpolator());
            set.play(x).with(y);
            set.start();
        }else {
            cancelImageView.setBackground(context.getResources().getDrawable(R.drawable.shape_gray_round));
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator x = ObjectAnimator.ofFloat(cancelImageView,"scaleX",1.2f,1.0f);
            ObjectAnimator y = ObjectAnimator.ofFloat(cancelImageView,"scaleY",1.2f,1.0f);
            set.setDuration(200);
            set.setInterpolator(new DecelerateInterpolator());
            set.play(x).with(y);
            set.start();
        }
    }


}
