/*
 * Holder for a received file message. It binds the name, size and type-icon views and makes the
 * file frame the long-click target. It also shows or hides the yb_message image and sets that
 * image's resource and click listener.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeto.yidingdong.R;

public class OtherFileMessageHolder extends BaseMessageHolder implements IFileMessage,IYBMessage{
    private FrameLayout fileHolder;
    private TextView nameTv;
    private TextView sizeTv;
    private ImageView imageType;

    public OtherFileMessageHolder(View itemView) {
        super(itemView);
        fileHolder = itemView.findViewById(R.id.fileHolder);
        fileHolder.setLongClickable(true);
        nameTv = itemView.findViewById(R.id.name);
        sizeTv = itemView.findViewById(R.id.size);
        imageType = itemView.findViewById(R.id.imageType);
    }

    @Override
    public void setFileName(String name) {
        nameTv.setText(name);
    }

    @Override
    public void setFileSize(String fileSize) {
        sizeTv.setText(fileSize);
    }

    /**
     * res is a drawable resource id passed to setImageResource.
     */
    @Override
    public void setFileImage(int res) {
        imageType.setImageResource(res);
    }

    /**
     * Long clicks go to the file frame, not the whole row.
     */
    @Override
    public void setOnContentLongClickListener(View.OnLongClickListener onLongClickListener) {
        fileHolder.setOnLongClickListener(onLongClickListener);
    }

    @Override
    public void isShowUploadImg(boolean isShowUploadImg) {
        // Each yb_message method is a no-op when the layout has no such view.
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
