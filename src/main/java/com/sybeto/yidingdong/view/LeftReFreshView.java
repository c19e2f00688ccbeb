/*
 * Shows the indicator for loading the previous page and implements RefreshView's three states.
 * idle and ready show a static icon, and triggered swaps it for a continuously spinning image.
 * Each state also sets its own label text. The constructor inflates the layout and ends in idle,
 * so the view starts in its resting state.
 */
package com.sybeto.yidingdong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sybeto.yidingdong.R;

public class LeftReFreshView extends ConstraintLayout implements RefreshView {
    private static final long ANIMATION_DURATION = 300;
    private ImageView ivIcon;
    private ImageView ivRefreshing;
    private TextView tv;
    private RotateAnimation rotateAnimation;

    public LeftReFreshView(Context context) {
        this(context, null);
    }

    public LeftReFreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftReFreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.view_left_refresh, this, true);
        ivIcon = view.findViewById(R.id.iv_icon);
        tv = view.findViewById(R.id.tv);
        ivRefreshing = view.findViewById(R.id.iv_refreshing);
        // The animation turns once around the image's center every 300 ms and repeats until it is
        // cancelled.
        rotateAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(ANIMATION_DURATION);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        idle();
    }

    @Override
    public void ready() {
        tv.setText("松开加载");
        // The spinner is cancelled and detached before it is hidden, so it does not keep running
        // while the icon is shown.
        rotateAnimation.cancel();
        ivRefreshing.setAnimation(null);
        ivRefreshing.setVisibility(GONE);
        ivIcon.setVisibility(VISIBLE);
    }

    @Override
    public void idle() {
        tv.setText("上一页");
        rotateAnimation.cancel();
        ivRefreshing.setAnimation(null);
        ivRefreshing.setVisibility(GONE);
        ivIcon.setVisibility(VISIBLE);
        // Animates the icon back to zero rotation with a bounce, which undoes any rotation left on
        // it from elsewhere.
        ivIcon.animate().setInterpolator(new BounceInterpolator())
                .setDuration(ANIMATION_DURATION)
                .rotation(0.0f)
                .start();
    }

    @Override
    public void triggered() {
        tv.setText("加载中");
        ivIcon.setVisibility(GONE);
        ivRefreshing.setVisibility(VISIBLE);
        // Attaching the animation and then starting it makes the image spin right away.
        ivRefreshing.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }
}
