package io.rong.imlib.model;

/**
 * Stand-in for the IM SDK's MessageContent: the body of a message, with the sender's user info.
 */
public abstract class MessageContent {

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
