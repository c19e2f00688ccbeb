/*
 * Binds an outgoing call-record row into a single text view. It sets a trailing icon by media type
 * and fills the text from the reason and duration using the incoming-side holder's static
 * formatter, so both sides word call records alike.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

import android.view.View;
import android.widget.TextView;

import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.rongyun.CallDisconnectedReason;
import com.sybeto.yidingdong.rongyun.CallMediaType;

public class OwnVoipMessageHolder extends OwnMessageHolder implements IVOIPMessage {
    private TextView content;

    public OwnVoipMessageHolder(View itemView) {
        super(itemView);
        content = itemView.findViewById(R.id.content);
    }

    @Override
    public void setContent(CallMediaType mediaType, CallDisconnectedReason reason, long duration) {
        // Only AUDIO and VIDEO set an icon. Any other media type leaves whatever drawable the view
        // already had.
        if (mediaType == CallMediaType.AUDIO) {
            content.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_audio, 0);
        } else if (mediaType == CallMediaType.VIDEO) {
            content.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_video_out, 0);
        }
        // The formatter is shared with OhterVoipMessageHolder, so a change there alters outgoing
        // rows too.
        content.setText(OhterVoipMessageHolder.parseDisconnectedReason(reason, duration));
    }

    @Override
    public void setOnContentLongClickListener(View.OnLongClickListener listener) {
        content.setOnLongClickListener(listener);
    }
}
