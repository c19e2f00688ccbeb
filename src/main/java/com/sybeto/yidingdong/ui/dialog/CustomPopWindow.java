/*
 * PopupWindowBuilder's setters write straight into the one CustomPopWindow it holds, and create
 * builds the PopupWindow from those values, so size, setView and the dark options must be called
 * before create. A transparent background and the outside-touchable flag let a touch outside the
 * popup dismiss it. When darkening is on, each show call lowers the host Activity window's alpha,
 * and the dismiss listener set in create puts it back to 1.
 */
package com.sybeto.yidingdong.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow built with PopupWindowBuilder; a touch outside closes it. With a dark background
 * the screen behind is dimmed to the given alpha while it shows.
 */
public class CustomPopWindow {
    private final Context mContext;
    private PopupWindow mPopupWindow;
    /**
     * Width and height go to PopupWindow as given, so layout constants such as WRAP_CONTENT also
     * work; both stay 0 if size is never called.
     */
    private int mWidth;
    private int mHeight;
    private View mContentView;
    private boolean mIsBackgroundDark;
    /**
     * Alpha for the window behind the popup, used only when mIsBackgroundDark is set; it is 0
     * unless setBgDarkAlpha is called.
     */
    private float mBackgroundDarkValue;

    private CustomPopWindow(Context context) {
        mContext = context;
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        // Alpha is set before showing, so the dimming appears together with the popup.
        if (mIsBackgroundDark) {
            setWindowAlpha(mBackgroundDarkValue);
        }
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        if (mIsBackgroundDark) {
            setWindowAlpha(mBackgroundDarkValue);
        }
        mPopupWindow.showAtLocation(parent, gravity, x, y);
        return this;
    }

    public void dissmiss() {
        mPopupWindow.dismiss();
    }

    private void setWindowAlpha(float alpha) {
        // Only an Activity context has a window to dim; with any other context the alpha is left
        // unchanged.
        if (mContext instanceof Activity) {
            Window window = ((Activity) mContext).getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = alpha;
            window.setAttributes(params);
        }
    }

    public static class PopupWindowBuilder {
        private final CustomPopWindow mCustomPopWindow;

        public PopupWindowBuilder(Context context) {
            mCustomPopWindow = new CustomPopWindow(context);
        }

        public PopupWindowBuilder size(int width, int height) {
            mCustomPopWindow.mWidth = width;
            mCustomPopWindow.mHeight = height;
            return this;
        }

        public PopupWindowBuilder setView(View view) {
            mCustomPopWindow.mContentView = view;
            return this;
        }

        public PopupWindowBuilder enableBackgroundDark(boolean isDark) {
            mCustomPopWindow.mIsBackgroundDark = isDark;
            return this;
        }

        public PopupWindowBuilder setBgDarkAlpha(float darkValue) {
            mCustomPopWindow.mBackgroundDarkValue = darkValue;
            return this;
        }

        public CustomPopWindow create() {
            // The final true makes the popup focusable, so it receives key events such as back.
            PopupWindow popupWindow = new PopupWindow(mCustomPopWindow.mContentView, mCustomPopWindow.mWidth, mCustomPopWindow.mHeight, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
            // Restores full opacity on every dismissal, whether it comes from dissmiss, a touch
            // outside or the back key.
            popupWindow.setOnDismissListener(() -> mCustomPopWindow.setWindowAlpha(1f));
            // Each call to create builds a new PopupWindow on the same CustomPopWindow instance.
            mCustomPopWindow.mPopupWindow = popupWindow;
            return mCustomPopWindow;
        }
    }
}
