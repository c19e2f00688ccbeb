/*
 * Binds an outgoing voice message row: a text label for the content, a public play icon the caller
 * animates or swaps, and a background layout that takes long-presses.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeto.yidingdong.R;

public class OwnVoiceMessageHolder extends OwnMessageHolder implements IVoiceMessage {
    private View bgLayout;
    private TextView content;
    /**
     * Public so the caller can change the play icon directly; no setter wraps it.
     */
    public ImageView play;
    public OwnVoiceMessageHolder(View itemView) {
        super(itemView);
        content = itemView.findViewById(R.id.content);
        play = itemView.findViewById(R.id.play);
        // Long-presses go to this background layout, so the whole bubble responds, not only the
        // text.
        bgLayout = itemView.findViewById(R.id.linearLayout5);
        bgLayout.setLongClickable(true);
    }
    @Override
    public void setText(String text) {
        content.setText(text);
    }
    @Override
    public void setOnContentLongClickListener(View.OnLongClickListener listener) {
        bgLayout.setOnLongClickListener(listener);
    }
}
