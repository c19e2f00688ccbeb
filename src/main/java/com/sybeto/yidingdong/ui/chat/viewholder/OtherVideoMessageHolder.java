/*
 * Holder for a received video message. The thumbnail and type images are public for outside code
 * to fill, and the duration text is set through IVideoMessage. The video frame takes long clicks,
 * and the yb_message indicator is driven through IYBMessage.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeto.yidingdong.R;

public class OtherVideoMessageHolder extends BaseMessageHolder implements IVideoMessage,IYBMessage {
    public ImageView videoContent;
    public ImageView videoType;
    private FrameLayout videoHolder;
    private TextView duration;

    public OtherVideoMessageHolder(View itemView) {
        super(itemView);
        videoHolder = itemView.findViewById(R.id.videoHolder);
        videoHolder.setLongClickable(true);
        duration = itemView.findViewById(R.id.duration);
        videoContent = itemView.findViewById(R.id.videoContent);
        videoType = itemView.findViewById(R.id.video_type);
    }

    /**
     * Takes the duration already formatted; no conversion happens here.
     */
    @Override
    public void setDuration(String text) {
        duration.setText(text);
    }

    @Override
    public void setOnContentLongClickListener(View.OnLongClickListener onLongClickListener) {
        videoHolder.setOnLongClickListener(onLongClickListener);
    }

    @Override
    public void isShowUploadImg(boolean isShowUploadImg) {
        // Uses GONE rather than INVISIBLE, so the hidden indicator frees its space.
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
        // No-op when the layout has no yb_message view.
        if (yb_message!=null) {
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
