/*
 * Row holder with a content text and a confirm view. The content uses LinkMovementMethod so that
 * links in its text can be tapped.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.sybeto.yidingdong.R;

/**
 * 确认添加群聊
 */
public class ConfirmAddMemberHolder extends BaseMessageHolder {



    public TextView content;
    public TextView confirm;

    public ConfirmAddMemberHolder(View itemView) {
        super(itemView);
        content = itemView.findViewById(R.id.content);
        confirm = itemView.findViewById(R.id.confirm);
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Long clicks are left unwired for this row.
     */
    @Override
    public void setOnContentLongClickListener(View.OnLongClickListener onLongClickListener) {

    }
}
