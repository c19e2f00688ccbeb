/*
 * Builds the app's server requests and sends them through the shared HttpClient singleton. Every
 * path is appended to one fixed prefix. There are two request styles: POST with a BaseJson body
 * serialized by toString, and GET with parameters in the query string. GET parameters are either
 * concatenated by hand or added from a map through ChatsDealer.appendUrl. Every method except
 * getSystemInfo hands its result to the YLCallbackHandler it is given; getSystemInfo returns the
 * okhttp Response directly.
 */
package com.sybeto.yidingdong.http;

import android.text.TextUtils;

import com.sybeto.common.base.BaseJson;
import com.sybeto.common.http.HttpClient;
import com.sybeto.common.http.ServerSetting;
import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.rclib.http.RCHttpUtils;
import com.sybeto.yidingdong.db.ChatsDealer;
import com.sybeto.yidingdong.http.model.UploadInfo;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class HttpUtils extends RCHttpUtils {

    /**
     * The prefix is whatever ServerSetting.url returns for the built-in address, computed once
     * when the class loads.
     */
    private static final String HTTP_URL_PREFIX = ServerSetting.url("http://api.chatgroup.example/");

    /**
     * A null or empty nickname or picUrl is left out of the body, so a caller can change just one
     * field. The picture goes under the key Pic.
     */
    public static void modifyUser(String token, String nickname, String picUrl, YLCallbackHandler handler) {
        BaseJson json = new BaseJson();
        json.put("token", token);
        if (!TextUtils.isEmpty(nickname)) {
            json.put("nickname", nickname);
        }
        if (!TextUtils.isEmpty(picUrl)) {
            json.put("Pic", picUrl);
        }
        HttpClient.getInstance().post(HTTP_URL_PREFIX + "user/update", json.toString(), handler);
    }

    public static void modifyPwd(String phone, String pwd, YLCallbackHandler handler) {
        BaseJson json = new BaseJson();
        // The phone argument is sent under the key token, the key the other calls use for their
        // token argument.
        json.put("token", phone);
        json.put("password", pwd);
        HttpClient.getInstance().post(HTTP_URL_PREFIX + "user/forgetPwd", json.toString(), handler);
    }

    public static void logout(String phone, YLCallbackHandler handler) {
        // The phone value is concatenated into the query as given, without encodeParam.
        String url = HTTP_URL_PREFIX + "user/logout?token=" + phone;
        HttpClient.getInstance().get(url, handler);
    }

    public static void checkYbHasBound(String yb_account, String yb_nickname, YLCallbackHandler handler) {
        Map<String, Object> params = new HashMap<>();
        // Both values go through encodeParam before appendUrl builds the query.
        // deleteUserFromGroup, unBind and deleteGroup put their map values in as given.
        params.put("yb_account", encodeParam(yb_account));
        params.put("yb_nickname", encodeParam(yb_nickname));
        String url = HTTP_URL_PREFIX + "user/checkbind/";
        url = ChatsDealer.appendUrl(url, params);
        HttpClient.getInstance().get(url, handler);
    }

    public static void deleteUserFromGroup(String token, String userid, String groupid
            , YLCallbackHandler handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("groupid", groupid);
        params.put("userid", userid);
        String url = HTTP_URL_PREFIX + "groupchat/deleteitems/";
        url = ChatsDealer.appendUrl(url, params);
        HttpClient.getInstance().get(url, handler);
    }

    public static void unBind(String token, String yb_id, String msg, YLCallbackHandler handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("yb_id", yb_id);
        params.put("msg", msg);
        String url = HTTP_URL_PREFIX + "system/unbind_request";
        url = ChatsDealer.appendUrl(url, params);
        HttpClient.getInstance().get(url, handler);
    }

    public static void deleteGroup(String token, String groupId, String msg, YLCallbackHandler handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("groupid", groupId);
        params.put("msg", msg);
        String url = HTTP_URL_PREFIX + "system/deletegroup_request";
        url = ChatsDealer.appendUrl(url, params);
        HttpClient.getInstance().get(url, handler);
    }

    public static void changeGroupName(String token, String groupId, String newName, YLCallbackHandler handler) {
        BaseJson json = new BaseJson();
        json.put("token", token);
        json.put("group_id", groupId);
        json.put("group_name", newName);
        HttpClient.getInstance().post(HTTP_URL_PREFIX + "groupchat/updategroupname", json.toString(), handler);
    }

    public static void changeGroupOwner(String token, String ybAccount, String ybUuid, YLCallbackHandler handler) {
        BaseJson json = new BaseJson();
        json.put("token", token);
        // The key names match bindYb: ybUuid is sent as yb_nickname, and the body goes to the same
        // user/bind path.
        json.put("yb_account", ybAccount);
        json.put("yb_nickname", ybUuid);
        HttpClient.getInstance().post(HTTP_URL_PREFIX + "user/bind", json.toString(), handler);
    }

    public static void bindYb(String token, String ybAccount, String ybUuid, YLCallbackHandler handler) {
        BaseJson json = new BaseJson();
        json.put("token", token);
        json.put("yb_account", ybAccount);
        json.put("yb_nickname", ybUuid);
        HttpClient.getInstance().post(HTTP_URL_PREFIX + "user/bind", json.toString(), handler);
    }

    public static void unbindYb(String token, String ybNum, YLCallbackHandler handler) {
        BaseJson json = new BaseJson();
        json.put("token", token);
        json.put("yb_account", ybNum);
        HttpClient.getInstance().post(HTTP_URL_PREFIX + "user/unbind", json.toString(), handler);
    }

    public static void joinGroup(String token, String groupId, YLCallbackHandler handler) {
        BaseJson json = new BaseJson();
        json.put("token", token);
        json.put("groupid", groupId);
        HttpClient.getInstance().post(HTTP_URL_PREFIX + "user/joingroup", json.toString(), handler);
    }

    /**
     * productNum is sent as account_owner. userPhones is sent as one string, exactly as the caller
     * formatted it.
     */
    public static void createGroup(String productNum, String token, String groupName, String userPhones, YLCallbackHandler handler) {
        BaseJson json = new BaseJson();
        json.put("token", token);
        json.put("groupname", groupName);
        json.put("account_owner", productNum);
        json.put("userphones", userPhones);
        HttpClient.getInstance().post(HTTP_URL_PREFIX + "groupchat/addgroup", json.toString(), handler);
    }

    public static void obtainGroups(String phone, YLCallbackHandler handler) {
        // account_type is fixed at 0, and the phone argument fills the token parameter.
        String url = HTTP_URL_PREFIX + "groupchat/getgroups?account_type=0&token=" + phone;
        HttpClient.getInstance().get(url, handler);
    }

    public static void uploadMedia(UploadInfo uploadInfo, YLCallbackHandler handler) {
        // The body is the JSON text of UploadInfo, so the request fields are whatever its
        // constructor put in.
        HttpClient.getInstance().post(HTTP_URL_PREFIX + "groupchat/upload", uploadInfo.toString(), handler);
    }

    public static void obtainGroupContent(String phone, YLCallbackHandler handler) {
        String url = HTTP_URL_PREFIX + "groupchat/getcontent?account_type=0&token=" + phone;
        HttpClient.getInstance().get(url, handler);
    }

    /**
     * msgIds must hold at least one id. An empty array leaves the builder empty, and
     * deleteCharAt(-1) then throws StringIndexOutOfBoundsException.
     */
    public static void submitDownloadRecord(String token, String[] msgIds, YLCallbackHandler handler) {
        BaseJson json = new BaseJson();
        // The account type is put as the number 0 here, while the GET calls send it as query text.
        json.put("accout_type", 0);
        json.put("token", token);
        StringBuilder stringBuilder = new StringBuilder();
        for (String msgId : msgIds) {
            stringBuilder.append(msgId).append(",");
        }
        // Strips the trailing comma. For example, {"12","34"} builds "12,34," and becomes "12,34".
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        json.put("contentids", stringBuilder.toString());
        HttpClient.getInstance().post(HTTP_URL_PREFIX + "groupchat/savedownloaded", json.toString(), handler);
    }

    public static void sendJoinGroupRequest(String token, String groupId, String msg, YLCallbackHandler handler) {
        String url = HTTP_URL_PREFIX + "system/joingroup_request?token=" + token;
        // Only msg goes through encodeParam. token and groupId are concatenated as given, and msg
        // is skipped entirely when null or empty.
        url += "&groupid=" + groupId;
        if (!TextUtils.isEmpty(msg)) {
            url += "&msg=" + encodeParam(msg);
        }
        HttpClient.getInstance().get(url, handler);
    }

    public static void answerJoinGroup(String token, String msgId, String msg, YLCallbackHandler handler) {
        String url = HTTP_URL_PREFIX + "system/joingroup_response?token=" + token;
        // This follows the same rules as sendJoinGroupRequest, keyed by msgId instead of groupid,
        // with msg optional.
        url += "&msgid=" + msgId;
        if (!TextUtils.isEmpty(msg)) {
            url += "&msg=" + encodeParam(msg);
        }
        HttpClient.getInstance().get(url, handler);
    }

    public static void requestUnbindGroup(String token, int groupId, String msg, YLCallbackHandler handler) {
        String url = HTTP_URL_PREFIX + "system/unbindgroup_request?token=" + token;
        // groupId is an int, so concatenation writes it in decimal; for example, 42 gives
        // &groupid=42.
        url += "&groupid=" + groupId;
        if (!TextUtils.isEmpty(msg)) {
            url += "&msg=" + encodeParam(msg);
        }
        HttpClient.getInstance().get(url, handler);
    }

    // 同步请求
    public static Response getSystemInfo(String token) {
        // The caller gets the okhttp Response and, per OkHttp, must close it. Waiting for the
        // response blocks the calling thread, so this must run off the Android main thread.
        String url = HTTP_URL_PREFIX + "system/getmsgs?token=" + token;
        return HttpClient.getInstance().getSync(url);
    }

    public static void sendSms4Invite(String token, String groupId, String userPhones, YLCallbackHandler handler) {
        BaseJson json = new BaseJson();
        json.put("token", token);
        json.put("groupid", groupId);
        // userPhones is passed through as one preformatted string, as in createGroup.
        json.put("userphones", userPhones);
        HttpClient.getInstance().post(HTTP_URL_PREFIX + "user/invitejoingroup", json.toString(), handler);
    }

    /**
     * This targets the same path as modifyUser but skips its emptiness checks, so both nickname
     * and Pic are always put into the body.
     */
    public static void modifyUserInformation(String token, String nickname, String Pic, YLCallbackHandler handler) {
        BaseJson json = new BaseJson();
        json.put("token", token);
        json.put("nickname", nickname);
        json.put("Pic", Pic);
        HttpClient.getInstance().post(HTTP_URL_PREFIX + "user/update", json.toString(), handler);
    }
}
