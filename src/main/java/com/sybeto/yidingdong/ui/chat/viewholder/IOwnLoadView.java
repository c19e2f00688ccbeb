/*
 * Shows a progress indicator and updates it, matched to a message by a tag and an id.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

public interface IOwnLoadView {
    void showProgressView(boolean sending, Object tag);

    void updateProgress(int msgId, long progress, long totalProgress);
}
