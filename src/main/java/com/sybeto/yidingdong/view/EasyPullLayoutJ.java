package com.sybeto.yidingdong.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout whose side views are pulled in by a horizontal drag. The child with
 * layout_gravity start is the left edge view, the one with end the right edge view; both wait
 * outside the layout. Dragging right pulls the left edge in (direction 0), dragging left the right
 * edge (direction 2). Released at a full pull the edge is triggered and stays until stop();
 * otherwise it rolls back.
 */
public class EasyPullLayoutJ extends FrameLayout {
    public static final int TYPE_EDGE_LEFT = 0;
    public static final int TYPE_EDGE_RIGHT = 2;
    private static final int NONE = -1;

    private final List<OnPullListenerAdapter> listeners = new ArrayList<>();
    private final int touchSlop;
    private View leftEdge;
    private View rightEdge;
    private float downX;
    private float downY;
    private int direction = NONE;
    private float progress;
    private boolean triggered;

    public EasyPullLayoutJ(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addOnPullListenerAdapter(OnPullListenerAdapter listener) {
        listeners.add(listener);
    }

    /**
     * Ends the triggered state and rolls the edge back.
     */
    public void stop() {
        if (triggered) {
            rollBack();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        leftEdge = null;
        rightEdge = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
                continue;
            }
            int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.LEFT) {
                leftEdge = child;
                child.offsetLeftAndRight(-child.getRight());
            } else if (horizontal == Gravity.RIGHT) {
                rightEdge = child;
                child.offsetLeftAndRight(getWidth() - child.getLeft());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && startPull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (direction != NONE || startPull(event)) {
                    pull(event.getX() - downX);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (direction != NONE && !triggered) {
                    if (progress == 1f) {
                        triggered = true;
                        for (OnPullListenerAdapter listener : listeners) {
                            listener.onTriggered(direction);
                        }
                    } else {
                        rollBack();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * A pull starts with a horizontal move past the touch slop towards an edge view that exists.
     */
    private boolean startPull(MotionEvent event) {
        float dx = event.getX() - downX;
        if (direction != NONE || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(event.getY() - downY)) {
            return false;
        }
        if ((dx > 0 ? leftEdge : rightEdge) == null) {
            return false;
        }
        direction = dx > 0 ? TYPE_EDGE_LEFT : TYPE_EDGE_RIGHT;
        downX = event.getX();
        progress = 0;
        return true;
    }

    /**
     * Moves everything by half the drag, up to the edge view's width.
     */
    private void pull(float dx) {
        View edge = direction == TYPE_EDGE_LEFT ? leftEdge : rightEdge;
        float max = edge.getWidth();
        float offset = direction == TYPE_EDGE_LEFT ? Math.max(0, Math.min(max, dx / 2)) : Math.max(-max, Math.min(0, dx / 2));
        setOffset(offset);
        float newProgress = Math.abs(offset) / max;
        boolean changed = newProgress != progress;
        progress = newProgress;
        for (OnPullListenerAdapter listener : listeners) {
            listener.onPull(direction, progress, changed);
        }
    }

    private void rollBack() {
        final int rollBackDirection = direction;
        ValueAnimator animator = ValueAnimator.ofFloat(getChildAt(0).getTranslationX(), 0);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> setOffset((float) animation.getAnimatedValue()));
        animator.start();
        direction = NONE;
        triggered = false;
        progress = 0;
        for (OnPullListenerAdapter listener : listeners) {
            listener.onRollBack(rollBackDirection);
        }
    }

    private void setOffset(float offset) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(offset);
        }
    }

    public static class OnPullListenerAdapter {
        /**
         * progress runs from 0 to 1 (full pull); changed tells whether it differs from the last
         * call.
         */
        public void onPull(int direction, float progress, boolean changed) {
        }

        public void onTriggered(int direction) {
        }

        public void onRollBack(int direction) {
        }
    }
}
