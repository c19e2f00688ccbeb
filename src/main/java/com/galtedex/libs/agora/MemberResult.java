/*
 * Result of a member-paging request: a status code together with the page's members. MemberManager
 * passes a list only with CODE_NORMAL and passes null with every other code.
 */
package com.galtedex.libs.agora;

import com.galtedex.libs.agora.model.AgoraMemeber;

import java.util.ArrayList;

public class MemberResult {

    public static final int CODE_NORMAL = 100;//成功
    public static final int CODE_NO_CHANGE = 101;//无需刷新
    public static final int CODE_CAN_NOT_PREVIEW = 102;//最前页
    public static final int CODE_CAN_NOT_NEXT = 103;//最后页

    public final int code;
    public final ArrayList<AgoraMemeber> data;

    public MemberResult(int code, ArrayList<AgoraMemeber> data) {
        this.code = code;
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints only the list size, or null, rather than the members themselves.
        return "MemberResult{" +
                "code=" + code +
                ", data=" + (data != null ? data.size() : null) +
                '}';
    }
}
