package io.rong.imlib.model;

/**
 * Stand-in for the IM SDK's RemoteHistoryMsgOption: which page of a conversation's history to fetch
 * from the IM server (messages before dataTime, 0 for the newest; count of them; order 0 is newest
 * first, the only order the app asks for).
 */
public class RemoteHistoryMsgOption {

    private final long dataTime;
    private final int count;
    private final boolean includeLocalExistMessage;

    public RemoteHistoryMsgOption(long dataTime, int count, int order, boolean includeLocalExistMessage) {
        this.dataTime = dataTime;
        this.count = count;
        this.includeLocalExistMessage = includeLocalExistMessage;
    }

    public long getDataTime() {
        return dataTime;
    }

    public int getCount() {
        return count;
    }

    public boolean isIncludeLocalExistMessage() {
        return includeLocalExistMessage;
    }
}
