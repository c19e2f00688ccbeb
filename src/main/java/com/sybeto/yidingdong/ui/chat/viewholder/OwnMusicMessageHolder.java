/*
 * Binds an outgoing file message row. The constructor looks up the name, size, type icon and
 * long-clickable container once, and the interface setters then write into those cached views. The
 * upload-status icon `yb_message` is not declared here but inherited. Each of its three setters
 * checks it for null and does nothing when the layout lacks it, so callers need not know which
 * layout was inflated.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeto.yidingdong.R;

public class OwnMusicMessageHolder extends OwnMessageHolder implements IMusicMessage,IYBMessage{
    private TextView nameTv;
    private TextView sizeTv;
    private View fileHolder;
    private ImageView imageType;
    public OwnMusicMessageHolder(View itemView) {
        super(itemView);
        fileHolder = itemView.findViewById(R.id.fileHolder);
        // The whole file box is marked long-clickable up front, so a press anywhere on it reaches
        // the listener given to setOnContentLongClickListener.
        fileHolder.setLongClickable(true);
        nameTv = itemView.findViewById(R.id.name);
        sizeTv = itemView.findViewById(R.id.size);
        imageType = itemView.findViewById(R.id.imageType);
    }

    @Override
    public void setFileName(String text) {
        nameTv.setText(text);
    }

    @Override
    public void setFileSize(String text) {
        sizeTv.setText(text);
    }

    @Override
    public void setFileImage(int res) {
        imageType.setImageResource(res);
    }

    @Override
    public void setOnContentLongClickListener(View.OnLongClickListener listener) {
        fileHolder.setOnLongClickListener(listener);
    }

    @Override
    public void isShowUploadImg(boolean isShowUploadImg) {
        if(yb_message != null){
            // True shows the icon. False uses GONE rather than INVISIBLE, so the hidden icon takes
            // no space in the row.
            yb_message.setVisibility(isShowUploadImg?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public void imgResourceId(int yb_message_load) {
        if(yb_message != null){
            // The caller passes a drawable resource id, so the same view can switch between
            // loading, failed or other states without being replaced.
            yb_message.setImageResource(yb_message_load);
        }
    }

    @Override
    public void setYBMessageClick(View.OnClickListener yb_messageClick) {
        if(yb_message != null) {
            yb_message.setOnClickListener(yb_messageClick);
        }
    }
}
