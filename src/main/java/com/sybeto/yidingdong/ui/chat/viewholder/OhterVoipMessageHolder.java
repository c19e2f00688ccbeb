/*
 * Shows a call record in the chat. setContent puts an audio or video icon at the left of the text,
 * then sets the text from parseDisconnectedReason, which maps end reasons to fixed labels. Only
 * hang-ups include the call duration.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

import android.view.View;
import android.widget.TextView;

import com.sybeto.common.utils.TimeUtils;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.rongyun.CallDisconnectedReason;
import com.sybeto.yidingdong.rongyun.CallMediaType;

public class OhterVoipMessageHolder extends BaseMessageHolder implements IVOIPMessage {
    private TextView content;

    public OhterVoipMessageHolder(View itemView) {
        super(itemView);
        content = itemView.findViewById(R.id.content);
    }

    @Override
    public void setOnContentLongClickListener(View.OnLongClickListener onLongClickListener) {
        content.setOnLongClickListener(onLongClickListener);
    }


    @Override
    public void setContent(CallMediaType mediaType, CallDisconnectedReason reason, long duration) {
        // For any other media type, the row keeps whatever icon the recycled view already had.
        if(mediaType == CallMediaType.AUDIO){
            content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio, 0, 0, 0);
        }else if(mediaType == CallMediaType.VIDEO){
            content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_video_in, 0, 0, 0);
        }
        content.setText(parseDisconnectedReason(reason, duration));
    }

    /**
     * Divides by 1000 with truncation before formatting, so 65500 becomes 65.
     */
    private static String duration2String(long duration) {
        return TimeUtils.second2HMS(duration / 1000, false);
    }

    /**
     * Local and remote hang-ups both show the duration, and reasons not listed fall back to the
     * enum constant's name. reason must not be null, because a switch on a null enum throws
     * NullPointerException.
     */
    public static String parseDisconnectedReason(CallDisconnectedReason reason, long duration) {
        switch (reason) {
            case CANCEL:
                return "已取消";
            case HANGUP:
            case REMOTE_HANGUP:
                return "聊天时长 " + duration2String(duration);
            case REJECT:
                return "已拒绝";
            case BUSY_LINE:
            case REMOTE_BUSY_LINE:
                return "对方忙线中";
            case NO_RESPONSE:
            case REMOTE_NO_RESPONSE:
                return "对方无应答";
            case NETWORK_ERROR:
                return "网络错误";
            case REMOTE_CANCEL:
                return "对方已取消";
            case REMOTE_REJECT:
                return "对方已拒绝";
            case OTHER_DEVICE_HAD_ACCEPTED:
                return "已在其他设备接听";
            default:
                return reason.name();
        }
    }
}
