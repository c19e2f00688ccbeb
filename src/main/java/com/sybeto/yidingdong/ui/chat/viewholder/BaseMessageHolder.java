/*
 * Base row holder for chat messages. It looks up the sender avatar, sender name, attached text and
 * yb_message views once in the constructor. It offers setters to fill those views, and each
 * subclass picks which view takes long clicks through setOnContentLongClickListener.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.view.RoundRectImageView;

public abstract class BaseMessageHolder extends RecyclerView.ViewHolder {
    public final RoundRectImageView fromAvatar;
    private final TextView fromName;
    private final TextView attachTv;
    /**
     * Null when the layout has no such view, so subclasses check it before use.
     */
    public ImageView yb_message;

    public BaseMessageHolder(View itemView) {
        super(itemView);
        fromAvatar = itemView.findViewById(R.id.fromavatar);
        fromName = itemView.findViewById(R.id.fromname);
        attachTv = itemView.findViewById(R.id.attach_tv);
        yb_message = itemView.findViewById(R.id.yb_message);
    }

    /**
     * Name calls are ignored when the layout has no name view.
     */
    public void setFromName(String name) {
        if (fromName != null) {
            fromName.setText(name);
        }
    }

    public void showFromNameView(boolean show) {
        if (fromName != null) {
            fromName.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }



    // 显示附加文字
    public void showAttachText(boolean show,String data,View.OnClickListener onClickListener){
        // The listener is set in both branches, so hiding the text also replaces any earlier click
        // handler.
        if (show){
            attachTv.setVisibility(View.VISIBLE);
            attachTv.setText(data);
            attachTv.setOnClickListener(onClickListener);
        }else {
            attachTv.setVisibility(View.GONE);
            attachTv.setOnClickListener(onClickListener);
        }


    }


    public void setFromAvatarOnClickListener(View.OnClickListener onClickListener){
        fromAvatar.setOnClickListener(onClickListener);
    }


    public abstract void setOnContentLongClickListener(View.OnLongClickListener onLongClickListener);


}
