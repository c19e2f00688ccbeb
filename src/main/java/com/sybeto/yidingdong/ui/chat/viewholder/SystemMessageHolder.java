package com.sybeto.yidingdong.ui.chat.viewholder;

import android.view.View;
import android.widget.TextView;

import com.sybeto.yidingdong.R;

/**
 * Centred system notice. The adapter fills content directly.
 */
public class SystemMessageHolder extends BaseMessageHolder {
    public TextView content;

    public SystemMessageHolder(View itemView) {
        super(itemView);
        content = itemView.findViewById(R.id.content);
    }

    /**
     * System notices have no long-press menu; the call does nothing.
     */
    @Override
    public void setOnContentLongClickListener(View.OnLongClickListener onLongClickListener) {
    }
}
