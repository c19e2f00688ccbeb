/*
 * Holds one recharge option parsed from JSON: its id, name, amount, bonus amounts, bonus days and
 * description. Fields are assigned only in the constructor and are read only through getters, so
 * an instance does not change after parsing.
 */
package com.sybeto.rclib.model;

import org.json.JSONObject;

public class Recharges {
    private int id;
    private String rechargeName;
    private int rechargerMoney; //充值金额
    private int rateMoney; //赠送金额
    private int rateMoneyFirstRecharge; //首次充值赠送金额
    private int vipDays; // 赠送vip天数
    private String memo; //充值赠送说明

    /**
     * Each field uses an opt accessor, so absent integers become 0 and absent strings become empty
     * instead of throwing.
     */
    public Recharges(JSONObject jsonObject) {
        this.id = jsonObject.optInt("id");
        this.rechargeName = jsonObject.optString("rechargeName");
        this.rechargerMoney = jsonObject.optInt("rechargerMoney");
        this.rateMoney = jsonObject.optInt("rateMoney");
        // This key mixes camelCase and snake_case and must match the JSON field name exactly.
        this.rateMoneyFirstRecharge = jsonObject.optInt("rateMoney_firstrecharge");
        this.vipDays = jsonObject.optInt("vipDays");
        this.memo = jsonObject.optString("memo");
    }

    public int getId() {
        return this.id;
    }

    public String getRechargeName() {
        return this.rechargeName;
    }

    public int getRechargerMoney() {
        return this.rechargerMoney;
    }

    public int getRateMoney() {
        return this.rateMoney;
    }

    /**
     * Kept separate from getRateMoney; nothing in this class chooses which of the two applies.
     */
    public int getRateMoneyFirstRecharge() {
        return this.rateMoneyFirstRecharge;
    }

    public int getVipDays() {
        return this.vipDays;
    }

    public String getMemo() {
        return this.memo;
    }

    @Override

    public String toString() {
        return "Recharges{" +
                "id=" + id +
                ", rechargeName='" + rechargeName + '\'' +
                ", rechargerMoney=" + rechargerMoney +
                ", rateMoney=" + rateMoney +
                ", rateMoneyFirstRecharge=" + rateMoneyFirstRecharge +
                ", vipDays=" + vipDays +
                ", memo='" + memo + '\'' +
                '}';
    }
}
