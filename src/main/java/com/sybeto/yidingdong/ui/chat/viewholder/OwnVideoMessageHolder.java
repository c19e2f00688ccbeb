/*
 * Binds an outgoing video message row. It caches the duration label, thumbnail, type badge and
 * long-clickable frame in the constructor. Only the duration has a setter. The thumbnail and badge
 * are public fields that callers fill directly. The inherited upload icon `yb_message` is handled
 * as in the other own-side holders, with a null check before each use.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeto.yidingdong.R;

public class OwnVideoMessageHolder extends OwnMessageHolder implements IVideoMessage, IYBMessage {
    private TextView duration;
    /**
     * Public with no setter, so adapters set the badge image straight on this view.
     */
    public ImageView videoType;
    public ImageView videoContent;
    private View videoHolder;
    public OwnVideoMessageHolder(View itemView) {
        super(itemView);
        videoHolder = itemView.findViewById(R.id.videoHolder);
        // The long-press target is the whole video frame, not just the thumbnail image inside it.
        videoHolder.setLongClickable(true);
        duration = itemView.findViewById(R.id.duration);
        videoContent = itemView.findViewById(R.id.videoContent);
        videoType = itemView.findViewById(R.id.video_type);
    }
    @Override
    public void setDuration(String text) {
        duration.setText(text);
    }

    @Override
    public void setOnContentLongClickListener(View.OnLongClickListener listener) {
        videoHolder.setOnLongClickListener(listener);
    }

    @Override
    public void isShowUploadImg(boolean isShowUploadImg) {
        if(yb_message != null){
            // GONE collapses the icon's space when no upload state is shown.
            yb_message.setVisibility(isShowUploadImg?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public void imgResourceId(int yb_message_load) {
        if(yb_message != null){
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
