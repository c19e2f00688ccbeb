/*
 * Holder for a received music file, bound the same way as the received file row. It has name, size
 * and type-icon views, uses the file frame as its long-click target, and has a null-guarded
 * yb_message indicator.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeto.yidingdong.R;

public class OtherMusicMessageHolder extends BaseMessageHolder implements IMusicMessage,IYBMessage{
    private FrameLayout  fileHolder;
    private TextView nameTv;
    private TextView sizeTv;
    private ImageView imageType;

    public OtherMusicMessageHolder(View itemView) {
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
     * res is a drawable resource id for the type icon.
     */
    @Override
    public void setFileImage(int res) {
        imageType.setImageResource(res);
    }

    /**
     * Long clicks go to the file frame rather than the whole row.
     */
    @Override
    public void setOnContentLongClickListener(View.OnLongClickListener onLongClickListener) {
        fileHolder.setOnLongClickListener(onLongClickListener);
    }

    @Override
    public void isShowUploadImg(boolean isShowUploadImg) {
        // Visibility switches between VISIBLE and GONE, so a hidden indicator takes up no space.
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
