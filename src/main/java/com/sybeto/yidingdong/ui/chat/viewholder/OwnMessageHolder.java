/*
 * Base for rows of messages the user sent, adding a failure image and an upload progress view.
 * showProgressView stores a tag on the progress view. updateProgress moves the sweep only when
 * that tag is a ChatMessage with a matching id, so a recycled row ignores progress for a message
 * it no longer shows.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.view.UpLoadProgressView;

public abstract class OwnMessageHolder extends BaseMessageHolder implements IOwnLoadView {
    private UpLoadProgressView progressBar;
    private ImageView fail;

    public OwnMessageHolder(View itemView) {
        super(itemView);
        fail = itemView.findViewById(R.id.fail);
        progressBar = itemView.findViewById(R.id.sending_bar);
    }


    public void setFailClickListener(View.OnClickListener l) {
        fail.setOnClickListener(l);
    }

    public void showFailView(boolean show) {
        fail.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgressView(boolean show,Object tag) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        progressBar.setTag(tag);
        // Showing the view restarts the sweep at 0.
        if(show) {
            progressBar.setSweep(0f);
        }
    }

    @Override
    public void updateProgress(int msgId, long progress, long totalProgress) {
        Object tag = progressBar.getTag();
        if(tag instanceof ChatMessage && msgId == ((ChatMessage)tag).getMsgId()){
            // The sweep is the fraction done; for example, progress 512 of a total of 2048 gives
            // 0.25.
            progressBar.setSweep((float) progress / totalProgress);
        }
    }


}
