/*
 * Shows a small popup menu above or below a tapped view, offering forward, withdraw, delete and
 * copy items with a pointer triangle aimed at the view. The constructor converts the dp size
 * fields to pixels and inflates one layout that each show() then reuses. Each show() hides the
 * unwanted items, works out the width from how many remain, picks a side from the anchor's screen
 * position, opens a CustomPopWindow and wires the item clicks. getInstance() stores the newest
 * instance so the static disMiss() can close its popup.
 */
package com.sybeto.yidingdong.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class MenuPopWindow {
    /**
     * Codes handed to OnItemClick.onItemClick to say which item was tapped; they are separate from
     * the layout's view ids.
     */
    public static final int forward = 0;
    public static final int withdraw = 1;
    public static final int delete = 2;
    public static final int copy = 3;
    Context context;

    public MenuPopWindow(Context context) {
        this.context = context;
        // The size fields start as dp values and are turned into pixels once here. Field
        // initialisers run before this body, so the dp values are already set, and all later maths
        // works in pixels.
        viewWidth = DensityUtil.dip2px(context, viewWidth);
        viewHeight = DensityUtil.dip2px(context, viewHeight);
        paddingLorR = DensityUtil.dip2px(context, paddingLorR);
        itemMargin = DensityUtil.dip2px(context, itemMargin);
        itemWidth = DensityUtil.dip2px(context, itemWidth);
        // Inflated once per instance. Each show() sets every item's visibility again, and the
        // listeners it sets stay on this view across later calls.
        view = LayoutInflater.from(context).inflate(R.layout.menu_pop_window, null);
    }
    View view;
    /**
     * Replaced on each show() by a width worked out from the visible items, so the value kept
     * between calls is always the last one computed.
     */
    int viewWidth = 240;
    int viewHeight = 65;
    int paddingLorR = 20;
    int itemMargin = 30;
    int itemWidth = 22;
    /**
     * Holds the popup from the latest show(); the item listeners and the static disMiss() close it
     * through this field.
     */
    CustomPopWindow mCustomPopWindow;
    /**
     * Each flag hides its item when false and shows it when true, so items hidden by an earlier
     * call come back. A null itemClick leaves whatever listeners are already on the view.
     */
    public void show(View anchorPoint, boolean isShowCopy, boolean isShowForward, boolean isShowWithdraw, boolean isShowDelete, OnItemClick itemClick) {
        int[] location = new int[2];
        anchorPoint.getLocationOnScreen(location);
        Log.i("fx__anchorPoint", anchorPoint.toString());
        Log.i("fx__loc", location[0] + "---->" + location[1]);
        Log.i("fx__size", anchorPoint.getWidth() + "---->" + anchorPoint.getHeight());
        ViewGroup holder = view.findViewById(R.id.holder);
        // Starts at the full child count and drops one for each item hidden below, giving the
        // count the width formula needs.
        int itemCount = holder.getChildCount();
        for (int i = 0; i < holder.getChildCount(); i++) {
            // Only TextView children are treated as menu items; any other child is left untouched
            // and still counted in itemCount.
            if (holder.getChildAt(i) instanceof TextView) {
                if (!isShowCopy && holder.getChildAt(i).getId() == R.id.copy) {
                    holder.getChildAt(i).setVisibility(View.GONE);
                    itemCount -= 1;
                } else if (!isShowForward && holder.getChildAt(i).getId() == R.id.forward) {
                    holder.getChildAt(i).setVisibility(View.GONE);
                    itemCount -= 1;
                } else if (!isShowWithdraw && holder.getChildAt(i).getId() == R.id.withdraw) {
                    holder.getChildAt(i).setVisibility(View.GONE);
                    itemCount -= 1;
                } else if (!isShowDelete && holder.getChildAt(i).getId() == R.id.delete) {
                    holder.getChildAt(i).setVisibility(View.GONE);
                    itemCount -= 1;
                } else {
                    holder.getChildAt(i).setVisibility(View.VISIBLE);
                }
                // Index 1 of getCompoundDrawables() is the top drawable. setCompoundDrawables
                // draws with whatever bounds are set on the drawable, so the bounds are fixed at
                // 51 by 51 pixels before it is put back.
                Drawable drawable = ((TextView) holder.getChildAt(i)).getCompoundDrawables()[1]; //取drawabl
                drawable.setBounds(0, 0, 51, 51);
                ((TextView) holder.getChildAt(i)).setCompoundDrawables(null, drawable, null, null);
            }
        }

        // Example in dp terms: with all four items shown, 20*2 + 22*4 + 30*3 = 218; with copy
        // hidden, 20*2 + 22*3 + 30*2 = 166.
        viewWidth = paddingLorR * 2 + itemWidth * itemCount + itemMargin * (itemCount - 1);
        Log.i("fx__count", holder.getChildCount() + "viewWidth-->" + viewWidth);
        FrameLayout.LayoutParams holderlayoutParams = (FrameLayout.LayoutParams) holder.getLayoutParams();
        ImageView imageView = view.findViewById(R.id.triangle);
        FrameLayout.LayoutParams trianglelayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        int y;
        // Opens below the anchor when opening above would push it above the status bar plus a
        // further 56 dp. Example at density 2 with a 48 px status bar: anchor top 200 px gives 200
        // - 130 - 48 - 112 = -90, so it opens below.
        if (location[1] - viewHeight - StatusBarUtil.getStatusBarHeight(context) - DensityUtil.dip2px(context, 56) < 0) {
            y = location[1] + anchorPoint.getHeight();
            // Leaves a gap at the edge of the holder where the triangle sits, minus 5 px so the
            // triangle overlaps the holder slightly.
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
        // Centres the popup on the anchor. Example: an anchor at x 300 that is 200 px wide, with a
        // 436 px popup, gives 300 + 100 - 218 = 182.
        int x = location[0] + anchorPoint.getWidth() / 2 - viewWidth / 2;
        // When the popup would run past the right edge of the screen, the triangle is pinned
        // right. Its right margin is the distance from the anchor's centre to the screen's right
        // edge, less half the triangle's width.
        if (location[0] + viewWidth > context.getResources().getDisplayMetrics().widthPixels) {
            // OR-ing is safe only because the branch above has just set gravity to plain TOP or
            // BOTTOM. Without that reset, horizontal flags from earlier calls would pile up.
            trianglelayoutParams.gravity = trianglelayoutParams.gravity | Gravity.RIGHT;
            trianglelayoutParams.setMargins(0, 0, context.getResources().getDisplayMetrics().widthPixels - location[0] - trianglelayoutParams.width/2 - anchorPoint.getWidth() / 2, 0);
        } else {

            trianglelayoutParams.gravity = trianglelayoutParams.gravity | Gravity.CENTER_HORIZONTAL;
            // The layout params are reused across calls, so a right margin left from an earlier
            // right-pinned show is cleared here.
            trianglelayoutParams.setMargins(0, 0, 0, 0);
        }
        imageView.setLayoutParams(trianglelayoutParams);
        // showAtLocation with START|TOP treats x and y as screen coordinates, which match those
        // from getLocationOnScreen.
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(context)
                .size(viewWidth, viewHeight).setView(view)
                .enableBackgroundDark(false)//弹出popWindow时，背景是否变暗
                .setBgDarkAlpha(0.7f)//控制亮度
                .create()
                .showAtLocation(anchorPoint, Gravity.START | Gravity.TOP, x, y);

        // Each listener closes the popup before it reports the item, so the callback runs after
        // the menu is gone.
        if (itemClick != null) {
            view.findViewById(R.id.forward).setOnClickListener(v -> {
                mCustomPopWindow.dissmiss();
                itemClick.onItemClick(MenuPopWindow.forward);
            });
            view.findViewById(R.id.withdraw).setOnClickListener(v -> {
                mCustomPopWindow.dissmiss();
                itemClick.onItemClick(MenuPopWindow.withdraw);
            });
            view.findViewById(R.id.delete).setOnClickListener(v -> {
                mCustomPopWindow.dissmiss();
                itemClick.onItemClick(MenuPopWindow.delete);
            });
            view.findViewById(R.id.copy).setOnClickListener(v -> {
                mCustomPopWindow.dissmiss();
                itemClick.onItemClick(MenuPopWindow.copy);
            });
        }
    }



    /**
     * Variant that ignores isOwner and only lets the caller hide the withdraw item. Copy, forward
     * and delete are always set visible.
     */
    public void show(View anchorPoint, boolean isOwner,boolean isShowWithdraw,   OnItemClick itemClick) {
        int[] location = new int[2];
        anchorPoint.getLocationOnScreen(location);
        Log.i("fx__anchorPoint", anchorPoint.toString());
        Log.i("fx__loc", location[0] + "---->" + location[1]);
        Log.i("fx__size", anchorPoint.getWidth() + "---->" + anchorPoint.getHeight());
        ViewGroup holder = view.findViewById(R.id.holder);
        for (int i = 0; i < holder.getChildCount(); i++) {
            if (holder.getChildAt(i) instanceof TextView) {
                // Finds the withdraw item by its shown label text rather than by its id, so the
                // match depends on the layout's string.
                if (!isShowWithdraw && ((TextView) holder.getChildAt(i)).getText().equals("撤回")) {
                    holder.getChildAt(i).setVisibility(View.GONE);
                } else {
                    holder.getChildAt(i).setVisibility(View.VISIBLE);
                }

                Drawable drawable = ((TextView) holder.getChildAt(i)).getCompoundDrawables()[1]; //取drawabl
                drawable.setBounds(0, 0, 51, 51);
                ((TextView) holder.getChildAt(i)).setCompoundDrawables(null, drawable, null, null);
            }
        }

        // Counts every child as an item and removes one when withdraw is hidden. Example in dp
        // with four children and withdraw hidden: 20*2 + 22*3 + 30*2 = 166.
        viewWidth = paddingLorR * 2 + (isShowWithdraw ? holder.getChildCount() :  holder.getChildCount()-1) * itemWidth + (isShowWithdraw ?holder.getChildCount() - 1 :  holder.getChildCount() - 2) * itemMargin;
        Log.i("fx__count", holder.getChildCount() + "viewWidth-->" + viewWidth);
        FrameLayout.LayoutParams holderlayoutParams = (FrameLayout.LayoutParams) holder.getLayoutParams();
        ImageView imageView = view.findViewById(R.id.triangle);
        FrameLayout.LayoutParams trianglelayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        int y;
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
  
        // Unlike the other show(), this never pins the triangle right, so it stays centred even
        // when the popup meets the screen edge.
        trianglelayoutParams.gravity = trianglelayoutParams.gravity | Gravity.CENTER_HORIZONTAL;
        int x = location[0] + anchorPoint.getWidth() / 2 - viewWidth / 2;
        imageView.setLayoutParams(trianglelayoutParams);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(context)
                .size(viewWidth, viewHeight).setView(view)
                .enableBackgroundDark(false)//弹出popWindow时，背景是否变暗
                .setBgDarkAlpha(0.7f)//控制亮度
                .create()
                .showAtLocation(anchorPoint, Gravity.START | Gravity.TOP, x, y);

        if (itemClick != null) {
            view.findViewById(R.id.forward).setOnClickListener(v -> {
                mCustomPopWindow.dissmiss();
                itemClick.onItemClick(MenuPopWindow.forward);
            });
            view.findViewById(R.id.withdraw).setOnClickListener(v -> {
                mCustomPopWindow.dissmiss();
                itemClick.onItemClick(MenuPopWindow.withdraw);
            });
            view.findViewById(R.id.delete).setOnClickListener(v -> {
                mCustomPopWindow.dissmiss();
                itemClick.onItemClick(MenuPopWindow.delete);
            });
            view.findViewById(R.id.copy).setOnClickListener(v -> {
                mCustomPopWindow.dissmiss();
                itemClick.onItemClick(MenuPopWindow.copy);
            });
        }
    }
    public interface OnItemClick{
        void onItemClick(int which);
    }

    static MenuPopWindow menuPopWindow;
    /**
     * Makes a new MenuPopWindow on every call, each with a newly inflated layout, and keeps only
     * the newest one for disMiss().
     */
    public static MenuPopWindow getInstance(Context context){
        menuPopWindow = new MenuPopWindow(context);
        return menuPopWindow;
    }

  
    /**
     * Closes the popup of the instance last returned by getInstance(). It does nothing if
     * getInstance() was never called or that instance has not shown yet.
     */
    public static void disMiss(){
        if (menuPopWindow != null && menuPopWindow.mCustomPopWindow != null) {
            menuPopWindow.mCustomPopWindow.dissmiss();
        }
    }


}
