package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for the IM SDK's RecallNotificationMessage: the body a recalled message is left with.
 */
public class RecallNotificationMessage extends MessageContent {

    private final String operatorId;

    public RecallNotificationMessage(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorId() {
        return operatorId;
    }

    @Override
    public String toString() {
        return "RecallNotificationMessage{operatorId=" + operatorId + "}";
    }
}
