/*
 * Holder for a received voice message. It shows text in the content view and takes long clicks on
 * the surrounding layout.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

import android.view.View;
import android.widget.TextView;

import com.sybeto.yidingdong.R;

public class OtherVoiceMessageHolder extends BaseMessageHolder implements IVoiceMessage {
    private TextView content;
    private View bgLayout;

    public OtherVoiceMessageHolder(View itemView) {
        super(itemView);
        content = itemView.findViewById(R.id.content);
        // The long-click target is the layout with id linearLayout3, not the text view.
        bgLayout = itemView.findViewById(R.id.linearLayout3);
        bgLayout.setLongClickable(true);
    }

    @Override
    public void setText(String text) {
        content.setText(text);
    }

    @Override
    public void setOnContentLongClickListener(View.OnLongClickListener onLongClickListener) {
        bgLayout.setOnLongClickListener(onLongClickListener);
    }
}
