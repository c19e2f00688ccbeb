/*
 * Fits a file name into a TextView by measuring it with the view's paint and cutting it with an
 * ellipsis when it is too wide.
 */
package com.yl.filemodule.utils;

import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

public class TextTools {

    /**
     * 针对控件显示内容，做部分内容省略处理： abcde.. .bmp
     * 根据控件大小、合理显示文件名长度或截断。
     * 事先指定好shapeWidth（控件宽度），如单位不是px，则自己需做单位转换。
     * @param tv
     */
    public static void displayTextAccordingToViewSize(TextView tv, String text, float maxW) {
        if (tv != null && !TextUtils.isEmpty(text)) {
            Paint paint = tv.getPaint();
            float textSize = paint.measureText(text);
            if (textSize < maxW) {
                tv.setText(text);
            } else {
                // Keeps the extension after the ellipsis: for "holiday.photo.jpg" the tail is
                // "...jpg", and the prefix is cut to the width left after it. A name without a dot
                // ends in "..".
                int dot = text.lastIndexOf(".");
                String endStr = ".." + (dot >= 0 ? text.substring(dot) : "");
                float start = maxW - paint.measureText(endStr);
                tv.setText(text.substring(0,paint.breakText(text, true, start, null)) + endStr);
            }
        }
    }

    public static void displayTextAccordingToViewSizeFor2Line(TextView tv, String text, float maxW) {
        if (tv != null && !TextUtils.isEmpty(text)) {
            Paint paint = tv.getPaint();
            float textSize = paint.measureText(text);
            Log.i("TextTools", "textSize=" + textSize);
            // The text fits when half its width is under maxW, so it fills at most two lines.
            // Otherwise it is cut to fit twice maxW minus the width of "...".
            if (textSize / 2 < maxW) {
                tv.setText(text);
            } else {
                float start = maxW * 2 - paint.measureText("...");
                int brokenPoint = paint.breakText(text, true, start, null);
                Log.i("TextTools", "text.substring(0, brokenPoint) + endStr=" + text.substring(0, brokenPoint) + "...");
                tv.setText(text.substring(0, brokenPoint) + "...");
            }
        }
    }

}
