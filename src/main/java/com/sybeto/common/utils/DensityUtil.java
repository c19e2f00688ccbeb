/*
 * Converts sizes between dp, px and sp using the display metrics of the given context, rounding by
 * adding 0.5 before the int cast.
 */
package com.sybeto.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DensityUtil {
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // E.g. density 2.0 and 10.3 dp give 20.6 + 0.5 = 21.1, cast to 21; negative inputs round
        // toward zero instead, so -1.2 becomes 0.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * dp转为px
     */
    public static int dp2px(float dpValue, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;
        // densityDpi / 160 gives the scale, e.g. 480 dpi gives 3.0, so 10 dp becomes 30 px.
        return (int) (dpValue * ((float) densityDpi / 160) + 0.5f);
    }

    /**
     * px转为dp
     */
    public static int px2dp(float pxValue, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;
        return (int) (pxValue * 160 / densityDpi + 0.5f);
    }

    /**
     * sp转px
     *
     * @param context 可为空
     */
    public static int sp2px(float fSP, Context context) {
        Resources r;
        // A null context falls back to the metrics from Resources.getSystem().
        if (context == null) {
            r = Resources.getSystem();
        } else {
            r = context.getResources();
        }
        DisplayMetrics dm = r.getDisplayMetrics();
        // scaledDensity includes the user's font size setting, so sp results change with it while
        // dp results do not.
        float scaledDensity = dm.scaledDensity;
        return (int) (fSP * scaledDensity + 0.5f);
    }

    /**
     * px转sp
     */
    public static int px2sp(float pxValue, Context context) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }
}
