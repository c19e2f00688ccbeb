/*
 * Holder for an image message the user sent. It combines OwnMessageHolder's progress and failure
 * views with a public image view for outside code to fill, a long-clickable frame and the
 * yb_message indicator.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sybeto.yidingdong.R;

public class OwnImageMessageHolder extends OwnMessageHolder implements IYBMessage {
    public ImageView imageContent;
    private FrameLayout imageHolder;

    public OwnImageMessageHolder(View itemView) {
        super(itemView);
        imageHolder = itemView.findViewById(R.id.imageHolder);
        imageContent = itemView.findViewById(R.id.imageContent);
        imageHolder.setLongClickable(true);
    }

    @Override
    public void setOnContentLongClickListener(View.OnLongClickListener onLongClickListener) {
        // Long clicks are taken by the frame around the image.
        imageHolder.setOnLongClickListener(onLongClickListener);
    }

    @Override
    public void isShowUploadImg(boolean isShowUploadImg) {

        // Skipped when the layout has no yb_message view; hiding uses GONE so the space collapses.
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
