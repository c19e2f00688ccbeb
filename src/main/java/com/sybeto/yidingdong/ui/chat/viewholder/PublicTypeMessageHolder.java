/*
 * Holds the views of a public-type message row: a rounded thumbnail with type badge and duration,
 * a text body, and an attachment label inside its own container. It extends BaseMessageHolder
 * directly, not the own-side holder. All view fields are public with no setters, so the adapter
 * binds them itself. Only the thumbnail receives long-presses.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.view.RoundRectImageView;

public class PublicTypeMessageHolder extends BaseMessageHolder {
    public RoundRectImageView videoContent;
    public ImageView video_type;
    public TextView duration;
    public TextView textContent;
    public TextView attach_tv;
    public ViewGroup attach_tvHolder;

    public PublicTypeMessageHolder(View itemView) {
        super(itemView);
        videoContent = itemView.findViewById(R.id.videoContent);
        video_type = itemView.findViewById(R.id.video_type);
        duration = itemView.findViewById(R.id.duration);
        textContent = itemView.findViewById(R.id.textContent);
        attach_tv = itemView.findViewById(R.id.attach_tv);
        attach_tvHolder = itemView.findViewById(R.id.attach_tvHolder);
    }
    @Override
    public  void setOnContentLongClickListener(View.OnLongClickListener listener) {
        // Long-presses on the text or attachment label are not routed to this listener; only the
        // thumbnail gets it.
        videoContent.setOnLongClickListener(listener);
    }
}
