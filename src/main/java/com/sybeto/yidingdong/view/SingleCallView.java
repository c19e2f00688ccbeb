/*
 * Shows one call participant either as video in an AgSurfaceView that fills the frame or as an
 * avatar image centered over it. bind, unbind and setZOrderOnTop pass straight to the surface.
 * setImageUrl loads the avatar with Glide. showAvatar makes one of the two visible and hides the
 * other.
 */
package com.sybeto.yidingdong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.galtedex.libs.agora.view.AgSurfaceView;

/**
 * 单独视频或者只有头像的视图
 */
public class SingleCallView extends FrameLayout {

    private AgSurfaceView agSurfaceView;
    private ImageView avatarView;

    public SingleCallView(@NonNull Context context) {
        this(context, null);
    }

    public SingleCallView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleCallView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SingleCallView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        agSurfaceView = new AgSurfaceView(context);
        // -1 is MATCH_PARENT, so the surface fills the frame; the avatar below uses -2,
        // WRAP_CONTENT, and is centered by gravity.
        addView(agSurfaceView, new FrameLayout.LayoutParams(-1, -1));

        avatarView = new ImageView(context);
        FrameLayout.LayoutParams params = new
                FrameLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER;
        addView(avatarView, params);
    }

    public void bind(Integer uid, boolean isLocal, boolean main) {
        agSurfaceView.bind(uid, isLocal, main);
    }

    public void unbind() {
        agSurfaceView.clear();
        agSurfaceView.unbind();
    }
    public void setZOrderOnTop(boolean onTop) {
        agSurfaceView.setZOrderOnTop(onTop);
    }

    public void setImageUrl(String imageUrl) {
        // Glide.with(this) ties the load to this view, and the image lands in avatarView whether
        // or not it is currently visible.
        Glide.with(this).load(imageUrl).into(avatarView);
    }

    /**
     * Both children stay visible until this is first called.
     */
    public void showAvatar(boolean showAvatar) {
        if (showAvatar) {
            agSurfaceView.setVisibility(GONE);
            avatarView.setVisibility(VISIBLE);
        } else {
            agSurfaceView.setVisibility(VISIBLE);
            avatarView.setVisibility(GONE);
        }
    }


}
