/*
 * Holder for a file message the user sent. On top of OwnMessageHolder's progress and failure
 * views, it binds the file name, size and type icon and drives the yb_message indicator. Long
 * clicks go to the file frame.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeto.yidingdong.R;

public class OwnFileMessageHolder extends OwnMessageHolder implements IFileMessage,IYBMessage {
    private View bgLayout;
    private TextView nameTv;
    private TextView sizeTv;
    private ImageView imageType;

    public OwnFileMessageHolder(View itemView) {
        super(itemView);
        // Stored as a plain View, though it is the same fileHolder id used by the received file
        // row.
        bgLayout = itemView.findViewById(R.id.fileHolder);
        bgLayout.setLongClickable(true);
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
     * res is a drawable resource id.
     */
    @Override
    public void setFileImage(int res) {
        imageType.setImageResource(res);
    }

    @Override
    public void setOnContentLongClickListener(View.OnLongClickListener onLongClickListener) {
        bgLayout.setOnLongClickListener(onLongClickListener);
    }

    @Override
    public void isShowUploadImg(boolean isShowUploadImg) {
        // All three yb_message methods do nothing when the layout lacks that view.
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
