/*
 * Holds one participant's state: an unsigned uid, a stats object, mute, lock, camera and online
 * flags, and an optional MeetingMember that supplies name, avatar and TV status. The audio, video
 * and lock setters store the flag, then notify the bound OnPropertyChangedListener. When no view
 * is bound, a shared no-op listener stands in, so the listener field is never null and setters
 * need no checks. Subclasses fix whether the member is local or remote.
 */
package com.galtedex.libs.agora.model;

import com.sybeto.rclib.voip.model.MeetingMember;
import com.galtedex.libs.agora.listener.OnPropertyChangedListener;
import com.galtedex.libs.agora.stats.LocalStatsData;
import com.galtedex.libs.agora.stats.RemoteStatsData;
import com.galtedex.libs.agora.stats.StatsData;

public class AgoraMemeber {

    /**
     * One no-op instance serves every member as the fallback listener.
     */
    private static final DefaultOnPropertyChangedListener LISTENER = new DefaultOnPropertyChangedListener();

    protected final String TAG = getClass().getSimpleName();

    protected final long uid;
    private final StatsData data;
    /**
     * Video starts muted for every member; LocalAgoraMember unmutes it in its constructor.
     */
    protected boolean isVideoMute = true;
    protected boolean isAudioMute;
    protected boolean isLocal;
    private MeetingMember meetingMember;
    private boolean isLocked;
    private boolean hasCamera;
    private boolean isOnline;

    private OnPropertyChangedListener onPropertyChangedListener;

    public AgoraMemeber(long uid, boolean isLocal) {
        this.onPropertyChangedListener = LISTENER;
        // uid 按无符号 32 位处理
        this.uid = uid & 0xFFFFFFFFL;
        this.isLocal = isLocal;
        // Local members get LocalStatsData and remote ones RemoteStatsData, and both carry the
        // masked uid.
        this.data = isLocal ? new LocalStatsData() : new RemoteStatsData();
        this.data.setUid(this.uid);
    }

    public boolean hasCamera() {
        return hasCamera;
    }

    public void setHasCamera(boolean hasCamera) {
        this.hasCamera = hasCamera;
    }

    public boolean isTv() {
        // False while no MeetingMember is attached.
        return meetingMember != null && meetingMember.isTv();
    }

    /**
     * 获得头像地址
     */
    public String getAvatar() {
        // Returns an empty string, not null, until setMeetingMember attaches data; getName behaves
        // the same way.
        return meetingMember != null ? meetingMember.avatar : "";
    }

    public String getName() {
        return meetingMember != null ? meetingMember.nickName : "";
    }

    /**
     * Casts the masked value back to a signed int: constructed from -1, uid holds 4294967295 and
     * this returns -1 again.
     */
    public int getUid() {
        return (int) this.uid;
    }

    public StatsData getStatsData() {
        return data;
    }

    public MeetingMember getMeetingMember() {
        return meetingMember;
    }

    public void setMeetingMember(MeetingMember meetingMember) {
        this.meetingMember = meetingMember;
    }

    /**
     * 解除与 view 的绑定
     */
    public void unbindView() {
        // Passing null makes the setter fall back to the shared no-op listener, so later mute or
        // lock changes still work without a view.
        setOnPropertyChangedListener(null);
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public boolean isAudioMute() {
        return isAudioMute;
    }

    public void setAudioMute(boolean audioMute) {
        isAudioMute = audioMute;
        // The listener is notified even when the new value equals the old one.
        onPropertyChangedListener.onAudioStateChanged(audioMute);
    }

    public boolean isVideoMute() {
        return isVideoMute;
    }

    public void setVideoMute(boolean videoMute) {
        isVideoMute = videoMute;
        onPropertyChangedListener.onVideoStateChanged(videoMute);
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
        onPropertyChangedListener.onLockStateChanged(locked);
    }

    @Override
    public String toString() {
        return "AgoraMemeber{" +
                "uid=" + uid +
                ", data=" + data +
                ", meetingMember=" + (meetingMember == null ? null : meetingMember.nickName) +
                ", isLocal=" + isLocal +
                ", isLocked=" + isLocked +
                ", isAudioMute=" + isAudioMute +
                ", isVideoMute=" + isVideoMute +
                ", isOnline=" + isOnline +
                ", hasCamera=" + hasCamera +
                '}';
    }

    /**
     * Only one listener is held, so binding a new view replaces the previous one, and null
     * restores the no-op listener.
     */
    public void setOnPropertyChangedListener(OnPropertyChangedListener onPropertyChangedListener) {
        this.onPropertyChangedListener = onPropertyChangedListener != null ? onPropertyChangedListener : LISTENER;
    }

    public static String qualityToString(int quality) {
        // Maps codes 1 to 6 to short labels; any other value, including 0, yields Unk.
        switch (quality) {
            case 1:
                return "Exc";
            case 2:
                return "Good";
            case 3:
                return "Poor";
            case 4:
                return "Bad";
            case 5:
                return "VBad";
            case 6:
                return "Down";
        }
        return "Unk";
    }
}
