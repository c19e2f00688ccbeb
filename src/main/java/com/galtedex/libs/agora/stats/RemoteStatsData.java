/*
 * Adds nothing to StatsData, so toString prints RemoteStatsData{uid=...}.
 */
package com.galtedex.libs.agora.stats;

public class RemoteStatsData extends StatsData {
}
