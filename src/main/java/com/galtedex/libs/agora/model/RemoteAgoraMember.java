/*
 * Represents a remote participant and lets callers choose its high or low video stream through the
 * engine, logging the result.
 */
package com.galtedex.libs.agora.model;

import android.util.Log;

import com.galtedex.libs.agora.AgoraInstance;

public class RemoteAgoraMember extends AgoraMemeber {

    public RemoteAgoraMember(long uid) {
        super(uid, false);
    }

    public boolean useHighVideoStream(boolean isUseHighVideoStream) {
        // Passes the uid as a signed int, with 0 for the high stream and 1 for the low; only an
        // engine result of 0 counts as success.
        int state = AgoraInstance.rtcEngine().setRemoteVideoStreamType((int) uid, isUseHighVideoStream ? 0 : 1);

        boolean ok = state == 0;
        String type = isUseHighVideoStream ? "大流:" : "小流:";
        if (ok) {
            // The name part is empty when no MeetingMember is attached, so the uid identifies the
            // member.
            Log.i(TAG, "🕐成功 使用视频" + type + getName() + "\t" + uid);
        } else {
            Log.w(TAG, "🕐失败 使用视频" + type + getName() + "\t" + uid);
        }
        return ok;
    }

}
