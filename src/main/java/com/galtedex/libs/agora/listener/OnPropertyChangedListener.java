/*
 * Receives a member's audio, video and lock state changes, each as one flag.
 */
package com.galtedex.libs.agora.listener;

public interface OnPropertyChangedListener {

    void onAudioStateChanged(boolean isMute);

    void onVideoStateChanged(boolean isMute);

    void onLockStateChanged(boolean isLock);

}
