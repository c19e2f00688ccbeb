/*
 * Draws a screen-wide bottom panel whose height comes from DensityUtil.dip2px(context, 213).
 * Translucent humps along its bottom edge lie over a round close button and the voice_action icon.
 * init builds both children, onMeasure fixes the size, and onLayout places the children.
 * onDrawForeground paints the humps from the w and h saved during measuring. wantToCancel sets the
 * isWantToCancel flag that picks which humps are drawn and animates the close button.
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

import com.sybeto.common.utils.DensityUtil;
import com.sybeto.yidingdong.R;

public class RecorderActionView_v2 extends FrameLayout{

    Paint paint;
    Path path;

    /**
     * Width from the display metrics and height from DensityUtil, both set in onMeasure and 0
     * until then.
     */
    int w,h;

    String textSend="松开 发送";
    String textCancel="松开 取消";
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

    public RecorderActionView_v2(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RecorderActionView_v2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecorderActionView_v2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Children use raw pixel sizes: 120x120, with 15 px padding on the close button; the voice
     * icon is added last, so it draws after the close button.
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

        textSendWidth = paint.measureText(textSend);
        textCancelWidth = paint.measureText(textCancel);

        voice = new ImageView(context);
        voice.setImageResource(R.mipmap.voice_action);
        p = new ViewGroup.LayoutParams(120,120);
        addView(voice,p);

    }

    /**
     * Left empty because painting happens in onDrawForeground, which View.draw runs after the
     * children, so the translucent humps lie over both icons.
     */
    @Override
    protected void onDraw(Canvas canvas) {

    }

    @Override
    public boolean willNotDraw() {
        return false;
    }

    /**
     * Each shape is closed from the bottom-left corner, up the left edge, along a quadratic curve
     * to the right edge and back down. The lower layer has ends at h-20 and control at h-200, so
     * its peak, halfway between them, is at h-110.
     */
    @Override
    public void onDrawForeground(Canvas canvas) {

        if (!isWantToCancel) {
            //发送界面，底层背景层
            paint.setColor(Color.parseColor("#ccededed"));
            //外部起始点
            path.moveTo(0, h);
            path.lineTo(0, h - 20);
            //贝塞尔，控制点为屏幕中点，起始点为距离底部x高度处，结束点为距离底部x高度处
            path.quadTo(w / 2, h - 200, w, h - 20);
            //完成右边外边界跟底边界，形成一个闭合的曲线，起始点和各个点相互连接
            path.lineTo(w, h);
            path.close();
            canvas.drawPath(path, paint);
            path.reset();

            //发送界面，上层背景层
            paint.setColor(Color.parseColor("#ccacacac"));
            //外部起始点
            path.moveTo(0, h);
            // This layer starts and ends on the bottom edge, so the lineTo has zero length and the
            // curve alone forms a hump peaking at h-90 under control point h-180.
            path.lineTo(0, h );
            //贝塞尔，控制点为屏幕中点，起始点为距离底部x高度处，结束点为距离底部x高度处
            path.quadTo(w / 2, h - 180, w, h );
            //完成右边外边界跟底边界，形成一个闭合的曲线，起始点和各个点相互连接
            path.lineTo(w, h);
            path.close();
            canvas.drawPath(path, paint);
        }else {

            //提示取消层背景层
            path.reset();
            // The cancel look draws one hump from the bottom edge with control at h-160, peaking
            // at h-80.
            paint.setColor(Color.parseColor("#ccacacac"));
            //外部起始点
            path.moveTo(0, h);
            path.lineTo(0, h );
            //贝塞尔，控制点为屏幕中点，起始点为距离底部x高度处，结束点为距离底部x高度处
            path.quadTo(w / 2, h - 160, w, h );
            //完成右边外边界跟底边界，形成一个闭合的曲线，起始点和各个点相互连接
            path.lineTo(w, h);
            path.close();
            canvas.drawPath(path, paint);
        }


        paint.setColor(Color.GRAY);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored: width is always the display width, and height is always
        // the DensityUtil result for 213.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        w = context.getResources().getDisplayMetrics().widthPixels;
        h =DensityUtil.dip2px(context,213);


        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Integer division runs first, so a height of 640 puts the close button's top at
        // 640/3*2-50 = 376.
        cancelImageView.layout(getWidth()/2-p.width/2,getHeight()/3*2-50,getWidth()/2+p.width/2,getHeight()/3*2-50+p.height);
        // The voice icon's top is 30 px above the view's bottom, so its 120 px height reaches 90
        // px past that edge.
        voice.layout(getWidth()/2-p.width/2,getHeight()-30,getWidth()/2+p.width/2,getHeight()-30+p.height);
    }

    /**
     * Entering cancel swaps in the white background and grows the close button from 1.0 to 1.2;
     * leaving reverses both in one 200 ms decelerating set.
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
