/*
 * Extends LinearLayoutManager so the RecyclerView it measures is never reported wider than 65% of
 * the screen width.
 */
package com.sybeto.yidingdong.view;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

public class IconLayoutManager extends LinearLayoutManager {
    Context context;
    public IconLayoutManager(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public void setMeasuredDimension(int widthSize, int heightSize) {
        // The width passed on is the smaller of the requested width and 65% of the screen width.
        // Example: a 1080 px wide screen caps it at 702.
        Log.i("fx_w","w="+widthSize);
        //不能过宽

        super.setMeasuredDimension(View.MeasureSpec.makeMeasureSpec((int)Math.min(widthSize,context.getResources().getDisplayMetrics().widthPixels*0.65), View.MeasureSpec.AT_MOST), heightSize);
    }
}
