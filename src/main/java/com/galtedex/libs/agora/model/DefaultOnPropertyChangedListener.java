/*
 * Implements every property callback as a no-op, so AgoraMemeber can always notify without null
 * checks.
 */
package com.galtedex.libs.agora.model;

import com.galtedex.libs.agora.listener.OnPropertyChangedListener;

public class DefaultOnPropertyChangedListener implements OnPropertyChangedListener {
    @Override
    public void onAudioStateChanged(boolean isMute) {
    }

    @Override
    public void onVideoStateChanged(boolean isMute) {
    }

    @Override
    public void onLockStateChanged(boolean isLock) {

    }

}
