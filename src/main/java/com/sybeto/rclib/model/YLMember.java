/*
 * Reads one group member from a JSONObject and writes it back under the same keys with toJson, so
 * a member survives a round trip unchanged. A missing key gives 0 for the id and an empty string
 * for each text field.
 */
package com.sybeto.rclib.model;

import com.sybeto.common.base.BaseJson;

import java.io.Serializable;

import org.json.JSONObject;

public class YLMember implements Serializable {

    private int memberId;
    private String userId;
    private String name;
    private String groupNickName;
    private String memberPic;

    public YLMember(JSONObject js) {
        memberId = js.optInt("memberid");
        memberPic = js.optString("memberpic");
        userId = js.optString("userid");
        // name comes from "nickname" and groupNickName comes from "groupnickname".
        // YLGroup.getGroupCombineName uses groupNickName first and falls back to name only when it
        // is empty.
        name = js.optString("nickname");
        groupNickName = js.optString("groupnickname");
    }

    public JSONObject toJson() {
        BaseJson js = new BaseJson();
        js.put("memberid", memberId);
        js.put("memberpic", memberPic);
        js.put("userid", userId);
        js.put("nickname", name);
        js.put("groupnickname", groupNickName);
        return js;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getMemberPic() {
        return memberPic;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getGroupNickName() {
        return groupNickName;
    }

    @Override
    public String toString() {
        return "YLMember{" +
                "memberId=" + memberId +
                ", userId='" + userId + '\'' +
                ", name='" + name + '\'' +
                ", nickName='" + groupNickName + '\'' +
                ", memberPic='" + memberPic + '\'' +
                '}';
    }
}
