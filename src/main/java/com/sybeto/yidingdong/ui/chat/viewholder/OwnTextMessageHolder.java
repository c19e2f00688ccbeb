package com.sybeto.yidingdong.ui.chat.viewholder;

import android.view.View;
import android.widget.TextView;

import com.sybeto.yidingdong.R;

/**
 * The user's own text row. It gets the fail icon and upload progress from OwnMessageHolder.
 */
public class OwnTextMessageHolder extends OwnMessageHolder implements ITextMessage {
    private TextView content;

    public OwnTextMessageHolder(View itemView) {
        super(itemView);
        content = itemView.findViewById(R.id.content);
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
