/*
 * Shows a one-item popup that puts caller-supplied text on a single copy item and aims a triangle
 * at the anchor view. getInstance() builds the instance, and so the inflated layout, only on first
 * use, and later calls reuse both. show() picks above or below from the anchor's screen position,
 * opens a CustomPopWindow at a fixed width, and reports a tap as the copy code.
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
import android.widget.TextView;

import com.sybeto.common.utils.DensityUtil;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.ui.dialog.CustomPopWindow;
import com.yl.filemodule.utils.StatusBarUtil;

public class MenuPopWindow2 {
    /**
     * The only code this popup reports, matching MenuPopWindow.copy.
     */
    public static final int copy = 3;
    Context context;

    public MenuPopWindow2(Context context) {
        this.context = context;
        // Converts the dp size fields to pixels once; show() sets its own width and uses only
        // viewHeight of these.
        viewWidth = DensityUtil.dip2px(context, viewWidth);
        viewHeight = DensityUtil.dip2px(context, viewHeight);
        paddingLorR = DensityUtil.dip2px(context, paddingLorR);
        itemMargin = DensityUtil.dip2px(context, itemMargin);
        itemWidth = DensityUtil.dip2px(context, itemWidth);
        view = LayoutInflater.from(context).inflate(R.layout.menu_pop_window2, null);
    }
    View view;
    int viewWidth = 240;
    int viewHeight = 65;
    int paddingLorR = 10;
    int itemMargin = 5;
    int itemWidth = 100;

    /**
     * Each call rewrites the item text and, when itemClick is not null, replaces the click
     * listener on the shared view.
     */
    public void show(View anchorPoint, String text,   OnItemClick itemClick) {
        int[] location = new int[2];
        anchorPoint.getLocationOnScreen(location);
        Log.i("fx__anchorPoint", anchorPoint.toString());
        Log.i("fx__loc", location[0] + "---->" + location[1]);
        Log.i("fx__size", anchorPoint.getWidth() + "---->" + anchorPoint.getHeight());
        ViewGroup holder = view.findViewById(R.id.holder);
        ((TextView)view.findViewById(R.id.copy)).setText(text);
        // A raw pixel width of 300 that replaces the converted value, so the width does not follow
        // screen density.
        viewWidth = 300;
        Log.i("fx__count", holder.getChildCount() + "viewWidth-->" + viewWidth);
        FrameLayout.LayoutParams holderlayoutParams = (FrameLayout.LayoutParams) holder.getLayoutParams();
        ImageView imageView = view.findViewById(R.id.triangle);
        FrameLayout.LayoutParams trianglelayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        int y;
        // Opens below the anchor when the space above, less the status bar and a further 56 dp,
        // cannot fit the popup height; otherwise y puts the popup's bottom at the anchor's top.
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
        holder.setLayoutParams(holderlayoutParams);

        // The branch above has just reset gravity to TOP or BOTTOM, so adding centring here cannot
        // pile up across calls.
        trianglelayoutParams.gravity = trianglelayoutParams.gravity | Gravity.CENTER_HORIZONTAL;
        int x = location[0] + anchorPoint.getWidth() / 2 - viewWidth / 2;
        imageView.setLayoutParams(trianglelayoutParams);
        // Kept in a local variable that only this call's click listener captures; there is no
        // field for closing it from outside.
        CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(context)
                .size(viewWidth, viewHeight).setView(view)
                .enableBackgroundDark(false)//弹出popWindow时，背景是否变暗
                .setBgDarkAlpha(0.7f)//控制亮度
                .create()
                .showAtLocation(anchorPoint, Gravity.START | Gravity.TOP, x, y);

        if (itemClick != null) {
            view.findViewById(R.id.copy).setOnClickListener(v -> {
                popWindow.dissmiss();
                itemClick.onItemClick(MenuPopWindow2.copy);
            });
        }
    }

    public interface OnItemClick{
        void onItemClick(int which);
    }

    static MenuPopWindow2 menuPopWindow;
    /**
     * Creates the instance on the first call only, so the Context from that first call is kept for
     * every later popup.
     */
    public static MenuPopWindow2 getInstance(Context context){
        if (menuPopWindow == null) {
            menuPopWindow = new MenuPopWindow2(context);
        }

        return menuPopWindow;
    }


}
