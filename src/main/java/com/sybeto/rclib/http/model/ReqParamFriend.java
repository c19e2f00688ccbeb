package com.sybeto.rclib.http.model;

/**
 * Every setter here stores its argument without the empty check that ReqParamUser applies.
 */
public class ReqParamFriend extends BaseReqParam {

    public ReqParamFriend(String friendId) {
        put("friendid", friendId);
    }

    /**
     * @param remark 用户别名
     */
    public ReqParamFriend setRemark(String remark) {
        put("remark", remark);
        return this;
    }

    /**
     * 手机号
     *
     * @param phone 常用电话
     */
    public ReqParamFriend setPhone(String phone) {
        put("phone", phone);
        return this;
    }

    /**
     * @param memo 联系人备注
     */
    public ReqParamFriend setMemo(String memo) {
        put("memo", memo);
        return this;
    }

    /**
     * 用来 设置 名片卡信息
     *
     * @param name 名片信息
     */
    public ReqParamFriend setCard(String name) {
        // The argument is stored under "card", not under a name key.
        put("card", name);
        return this;
    }

}
