/*
 * Holds a uid set from outside; toString prefixes it with the subclass name, e.g.
 * RemoteStatsData{uid=42}.
 */
package com.galtedex.libs.agora.stats;

/**
 * 成员的通话统计数据
 */
public abstract class StatsData {

    private long uid;

    public void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{uid=" + uid + '}';
    }
}
