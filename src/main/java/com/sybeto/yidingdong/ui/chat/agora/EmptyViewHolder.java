/*
 * Sizes an empty grid tile to match a member tile: the root frame gets the same width and 16:9
 * video height as MemberViewHolder plus a fixed 111 pixels, and its first child becomes a square
 * half that width.
 */
package com.sybeto.yidingdong.ui.chat.agora;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.yidingdong.R;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    FrameLayout root ;

    public EmptyViewHolder(View view) {
        super(view);
        root = view.findViewById(R.id.root);
        int width =  view.getContext().getResources().getDisplayMetrics().widthPixels ;
        int height = view.getContext().getResources().getDisplayMetrics().heightPixels ;
        int span = width < height ? 5: 9 ;
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        // Width is treated as 640 units, with 7 units per gap taken from 610. Portrait at 1080 px:
        // (610-28)/5 = 116.4, rW ≈ 196.4, height ≈ 110.5 + 111 → 221, child 98.
        float l = (float) (610 - 7 * (span - 1))/span ;
        float rW = l / 640f *width ;
        layoutParams.width = (int) rW;
        layoutParams.height = (int) ( (rW * 9)/16 + 45 + 51 + 15);
        root.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams1 = root.getChildAt(0).getLayoutParams();
        layoutParams1.height =  layoutParams.width /2 ;
        layoutParams1.width =  layoutParams.width /2 ;
        root.getChildAt(0).setLayoutParams(layoutParams1);
    }

}
