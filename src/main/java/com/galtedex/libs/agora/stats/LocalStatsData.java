/*
 * Adds nothing to StatsData, so toString prints LocalStatsData{uid=...}.
 */
package com.galtedex.libs.agora.stats;

public class LocalStatsData extends StatsData {
}
