/*
 * Shows a caller-built view group as a popup anchored to a view, sized by a row count the caller
 * passes in. The constructor inflates a layout only so show() can turn and align its triangle,
 * while the popup itself shows the content argument. getInstance() keeps one instance, and
 * disMiss() closes the popup that show() last opened.
 */
package com.sybeto.yidingdong.view;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sybeto.common.utils.DensityUtil;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.ui.dialog.CustomPopWindow;
import com.yl.filemodule.utils.StatusBarUtil;

public class MenuPopWindow3 {
    public static final int copy = 3;
    Context context;

    public MenuPopWindow3(Context context) {
        this.context = context;
        viewWidth = DensityUtil.dip2px(context, viewWidth);
        viewHeight = DensityUtil.dip2px(context, viewHeight);
        paddingLorR = DensityUtil.dip2px(context, paddingLorR);
        itemMargin = DensityUtil.dip2px(context, itemMargin);
        itemWidth = DensityUtil.dip2px(context, itemWidth);
        // Only the triangle in this layout is looked up by show(); this layout is not the view
        // placed in the popup.
        view = LayoutInflater.from(context).inflate(R.layout.menu_pop_window3, null);
    }
    View view;
    int viewWidth = 300;
    int viewHeight = 65;
    int paddingLorR = 10;
    int itemMargin = 5;
    int itemWidth = 100;

    private CustomPopWindow mCustomPopWindow;
    /**
     * content must not already be attached to a parent, since it becomes the popup's view.
     * itemCount sets the height at 50 dp per row.
     */
    public void show(View anchorPoint, ViewGroup content, int itemCount) {
        int[] location = new int[2];
        anchorPoint.getLocationOnScreen(location);
        Log.i("fx__anchorPoint", anchorPoint.toString());
        Log.i("fx__loc", location[0] + "---->" + location[1]);
        Log.i("fx__size", anchorPoint.getWidth() + "---->" + anchorPoint.getHeight());
        // A raw pixel width of 400 that replaces the converted field, so it does not follow screen
        // density.
        viewWidth = 400;
        Log.i("fx__count", content.getChildCount() + "viewWidth-->" + viewWidth);
        // content gets fresh wrap-content params on each call, so a margin from an earlier call
        // never carries over.
        FrameLayout.LayoutParams holderlayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView imageView = view.findViewById(R.id.triangle);
        FrameLayout.LayoutParams trianglelayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        int y;
        // The above-or-below choice and y use the fixed viewHeight of 65 dp, not the row-based
        // height passed to size() further down.
        if (location[1] - viewHeight - StatusBarUtil.getStatusBarHeight(context) - DensityUtil.dip2px(context, 56) < 0) {
            y = location[1] + anchorPoint.getHeight();
            holderlayoutParams.setMargins(0, trianglelayoutParams.height - 5, 0, 0);
            trianglelayoutParams.gravity = Gravity.TOP;
            imageView.setRotation(180);
        } else {
            y = location[1] - viewHeight;
            holderlayoutParams.setMargins(0, 0, 0, trianglelayoutParams.height - 5);
            trianglelayoutParams.gravity = Gravity.BOTTOM;
            imageView.setRotation(0);
        }
        content.setLayoutParams(holderlayoutParams);

        trianglelayoutParams.gravity = trianglelayoutParams.gravity | Gravity.CENTER_HORIZONTAL;
        int x = location[0] + anchorPoint.getWidth() / 2 - viewWidth / 2;
        imageView.setLayoutParams(trianglelayoutParams);
        // Example: 3 rows at density 3 give 50 * 3 = 150 px per row, so the popup height is 450
        // px.
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(context)
                .size(viewWidth, DensityUtil.dip2px(context, 50)*itemCount).setView(content)
                .enableBackgroundDark(false)//弹出popWindow时，背景是否变暗
                .setBgDarkAlpha(0.7f)//控制亮度
                .create()
                .showAtLocation(anchorPoint, Gravity.START | Gravity.TOP, x, y);
    }

    /**
     * Safe to call before any show(); later calls after the popup is closed go to
     * CustomPopWindow.dissmiss() again.
     */
    public void disMiss() {
        if (mCustomPopWindow != null) {
            mCustomPopWindow.dissmiss();
        }

    }

    public interface OnItemClick{
        void onItemClick(int which);
    }

    static MenuPopWindow3 menuPopWindow;
    /**
     * Keeps the first instance and its Context for the life of the process.
     */
    public static MenuPopWindow3 getInstance(Context context){
        if (menuPopWindow == null) {
            menuPopWindow = new MenuPopWindow3(context);

        }

        return menuPopWindow;
    }


}
