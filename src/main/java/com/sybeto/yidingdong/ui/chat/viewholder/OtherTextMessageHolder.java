/*
 * Binds an incoming text row: the constructor looks up the content TextView once, and setText and
 * setOnContentLongClickListener both act on that view.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

import android.view.View;
import android.widget.TextView;

import com.sybeto.yidingdong.R;

/**
 * Incoming text row. Long presses are taken by the text bubble.
 */
public class OtherTextMessageHolder extends BaseMessageHolder implements ITextMessage {
    private TextView content;

    public OtherTextMessageHolder(View itemView) {
        super(itemView);
        content = itemView.findViewById(R.id.content);
        // Long-clickable from the start, before any listener is attached.
        content.setLongClickable(true);
    }

    @Override
    public void setText(String text) {
        content.setText(text);
    }

    @Override
    public void setOnContentLongClickListener(View.OnLongClickListener onLongClickListener) {
        content.setOnLongClickListener(onLongClickListener);
    }
}
