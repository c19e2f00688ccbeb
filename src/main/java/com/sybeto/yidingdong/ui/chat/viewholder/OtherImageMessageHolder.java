/*
 * Holder for a received image message. The image view is public for outside code to fill, and the
 * frame around it takes long clicks. The yb_message indicator is shown, given an image and given a
 * click listener through IYBMessage.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sybeto.yidingdong.R;

public class OtherImageMessageHolder extends BaseMessageHolder implements IYBMessage {
    private FrameLayout imageHolder;
    public ImageView imageContent;

    public OtherImageMessageHolder(View itemView) {
        super(itemView);
        imageHolder = itemView.findViewById(R.id.imageHolder);
        imageContent = itemView.findViewById(R.id.imageContent);
        imageHolder.setLongClickable(true);
    }

    @Override
    public void setOnContentLongClickListener(View.OnLongClickListener onLongClickListener) {
        // Long clicks are set on the frame, not on the image view itself.
        imageHolder.setOnLongClickListener(onLongClickListener);
    }

    @Override
    public void isShowUploadImg(boolean isShowUploadImg) {
        // Skipped when the layout lacks the yb_message view.
        if (yb_message!=null){
            if (isShowUploadImg){
                yb_message.setVisibility(View.VISIBLE);
            }else {
                yb_message.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void imgResourceId(int imgResourceId) {
        if (yb_message!=null){
            yb_message.setImageResource(imgResourceId);
        }
    }

    @Override
    public void setYBMessageClick(View.OnClickListener onClickListener) {
        if (yb_message!=null){
            yb_message.setOnClickListener(onClickListener);
        }
    }
}
