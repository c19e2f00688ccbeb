/*
 * Wraps each backend HTTP endpoint of the chat and meeting service in one static method, so
 * callers never build URLs or request bodies themselves. Most methods prefix a path to DOMAIN and
 * then follow one of two patterns. POST methods put their arguments into a BaseJson and send its
 * toString() as the body. GET methods append their arguments to the URL query string. Results
 * usually arrive asynchronously through the YLCallbackHandler passed in, while the postSync-based
 * methods return the response String to the caller directly. The class holds no mutable state; the
 * only shared value is the DOMAIN prefix, computed once when the class loads.
 */
package com.sybeto.rclib.http;

import android.os.Build;
import android.text.TextUtils;

import com.sybeto.common.base.BaseJson;
import com.sybeto.common.http.HttpClient;
import com.sybeto.common.http.ServerSetting;
import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.common.utils.ArrayUtils;
import com.sybeto.rclib.FriendType;
import com.sybeto.rclib.http.model.ReqParamFriend;
import com.sybeto.rclib.http.model.ReqParamUser;
import com.sybeto.rclib.http.model.msgext.BaseMsgExt;

import java.net.URLEncoder;
import java.util.HashMap;

public class RCHttpUtils {

    /**
     * Computed once at class initialisation by passing the default host to ServerSetting.url, so
     * whatever host that call resolves to is fixed for the life of the process; every endpoint
     * except getYunBangs builds its URL by appending a path to this prefix.
     */
    public final static String DOMAIN = ServerSetting.url("http://backend.example");

    /**
     * Percent-encodes one query value as UTF-8 for the GET methods that call it. Any exception is
     * caught and turned into a null return. A null argument makes URLEncoder.encode throw, so it
     * also lands here; concatenating that null into a URL produces the literal text "null", for
     * example "...?token=null".
     */
    protected static String encodeParam(String param) {
        try {
            return URLEncoder.encode(param, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Callers concatenate the result straight into a URL string without a null check, so
            // returning null here does not abort the request.
            return null;
        }
    }

    /**
     * Sends the phone number and an integer type code as a JSON body to /user/getcode; the meaning
     * of each type value is defined by the server, not here.
     */
    public static void getCode(String phone, int type, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/getcode";
        BaseJson params = new BaseJson();
        params.put("phone", phone);
        params.put("type", type);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Shared by loginByMobile and loginByYunBang, which differ only in the account_type string,
     * whether a code is passed and the device-name prefix; it posts account, account_type, code
     * and devicename as JSON to /user/login.
     */
    static void login(String account, String accountType, String code, String deviceName, boolean isCheckCode, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/login";
        BaseJson params = new BaseJson();
        params.put("account", account);
        params.put("account_type", accountType);
        params.put("code", code);
        // The devicename value is built by the two public wrappers from android.os.Build fields,
        // so the server sees which phone or TV model logged in.
        params.put("devicename", deviceName);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Mobile login uses account_type "0" and a device name of the form "android-BRAND(MODEL)";
     * with Build.BRAND "acme" and Build.MODEL "X1" the server receives "android-acme(X1)".
     */
    public static void loginByMobile(String account, String code, YLCallbackHandler yLCallbackHandler) {
        login(account, "0", code, "android-" + Build.BRAND + "(" + Build.MODEL + ")", false, yLCallbackHandler);
    }

    /**
     * This variant sends account_type "1" with a null code, and prefixes the device name with
     * "android-tv-", so the same device reports "android-tv-acme(X1)".
     */
    public static void loginByYunBang(String account, YLCallbackHandler yLCallbackHandler) {
        login(account, "1", null, "android-tv-" + Build.BRAND + "(" + Build.MODEL + ")", true, yLCallbackHandler);
    }

    public static void logout(String token, YLCallbackHandler handler) {
        String url = DOMAIN + "/user/logout";
        BaseJson params = new BaseJson();
        params.put("token", token);
        HttpClient.getInstance().post(url, params.toString(), handler);
    }

    /**
     * Posts both the new and the old password alongside the token to the /user/forgetPwd path; the
     * server receives them under password_new and password_old.
     */
    public static void modifyPwd(String token, String newPwd, String oldPwd, YLCallbackHandler handler) {
        String url = DOMAIN + "/user/forgetPwd";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("password_new", newPwd);
        params.put("password_old", oldPwd);
        HttpClient.getInstance().post(url, params.toString(), handler);
    }

    /**
     * The body is exactly param.toString(), so the fields the server receives are whatever
     * ReqParamUser serialises; this method adds no token or fields of its own.
     */
    public static void modifyUserInfo(ReqParamUser param, YLCallbackHandler handler) {
        String url = DOMAIN + "/user/update";
        HttpClient.getInstance().post(url, param.toString(), handler);
    }

    /**
     * Creates a group from a name, a picture value and the initial member ids; the member array is
     * collapsed into a single string field before sending.
     */
    public static void createGroup(String token, String groupName, String userId[], String pic, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/create";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("groupname", groupName);
        // ArrayUtils.array2String turns the id array into the one "userid" string the endpoint
        // expects; the same conversion is used wherever this class sends an id list.
        String userids = ArrayUtils.array2String(userId);
        params.put("userid", userids);
        params.put("pic", pic);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * GET with the token percent-encoded into the query string; the request carries the token as
     * its only parameter.
     */
    public static void obtainGroups(String token, String accountType, YLCallbackHandler handler) {
        String url = DOMAIN + "/group/getgroups?token=" + encodeParam(token);
        HttpClient.getInstance().get(url, handler);
    }

    /**
     * Same shape as obtainGroups but against a separate server path; the token is encoded the same
     * way.
     */
    public static void obtainGroupsExceptSmartScreen(String token, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/getgroups_nocontainManagerDP?token=" + encodeParam(token);
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }

    /**
     * Sends the group id, new name and picture in one JSON body; fields passed as null are still
     * put into the BaseJson, and how they serialise depends on that class.
     */
    public static void updateGroupInfo(String token, String groudId, String groupName, String pic, YLCallbackHandler handler) {
        String url = DOMAIN + "/group/update";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("groupid", groudId);
        params.put("groupname", groupName);
        params.put("pic", pic);
        HttpClient.getInstance().post(url, params.toString(), handler);
    }

    /**
     * Changes the caller's own nickname inside one group, sent as groupnickname.
     */
    public static void modifyMemberNickNameInGroup(String token, String groudId, String gNickName, YLCallbackHandler handler) {
        String url = DOMAIN + "/group/update_groupnickname";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("groupid", groudId);
        params.put("groupnickname", gNickName);
        HttpClient.getInstance().post(url, params.toString(), handler);
    }

    /**
     * Although it only reads data, this uses POST with a JSON body rather than a query string.
     */
    public static void getGroupMembers(String token, String groudId, YLCallbackHandler handler) {
        String url = DOMAIN + "/group/getgroupmembers";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("groupid", groudId);
        HttpClient.getInstance().post(url, params.toString(), handler);
    }

    /**
     * The friend type is sent as an int under friendtype, while friendNumber identifies the other
     * account under friendnum.
     */
    public static void addFriend(String token, String friendNumber, int friendType, YLCallbackHandler handler) {
        String url = DOMAIN + "/friend/addfriend";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("friendnum", friendNumber);
        params.put("friendtype", friendType);
        HttpClient.getInstance().post(url, params.toString(), handler);
    }

    /**
     * Fetches the friend list by GET; the type filter is added to the query only for the two
     * recognised FriendType values.
     */
    public static void obtainFriends(String token, int friendType, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/friend/getfriends?token=" + encodeParam(token);
        // Any other friendType value leaves the parameter off entirely, so the server applies its
        // default; e.g. FriendType.TV yields "...getfriends?token=T&friendType=" followed by that
        // constant's value.
        if (friendType == FriendType.PHONE || friendType == FriendType.TV) {
            url += ("&friendType=" + friendType);
        }
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }

    /**
     * Both query values pass through encodeParam, so characters such as '&' or '=' in the user id
     * cannot split the query.
     */
    public static void getFriendInfo(String token, String userId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/friend/getfriendinfos?token=" + encodeParam(token) + "&userid=" + encodeParam(userId);
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }

    /**
     * Like modifyUserInfo, the body is the serialised ReqParamFriend object as is.
     */
    public static void modifyFriendInfo(ReqParamFriend param, YLCallbackHandler handler) {
        String url = DOMAIN + "/friend/update";
        HttpClient.getInstance().post(url, param.toString(), handler);
    }

    /**
     * token and userNum are encoded, while userType is an int and is appended directly since
     * digits need no escaping.
     */
    public static void getUserInfo(String token, String userNum, int userType, YLCallbackHandler handler) {
        String url = DOMAIN + "/user/getuserinfos?token=" + encodeParam(token) + "&usernum=" + encodeParam(userNum) + "&usertype=" + userType;
        HttpClient.getInstance().get(url, handler);
    }

    /**
     * Adds members by id list with an optype integer; addMemberByPublic posts to the same
     * /group/addmember path but takes the group id as an int.
     */
    public static void addMember2Group(String token, String groupId, String[] userId, int type, YLCallbackHandler handler) {
        String url = DOMAIN + "/group/addmember";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("groupid", groupId);
        params.put("userid", ArrayUtils.array2String(userId));
        params.put("optype", type);
        HttpClient.getInstance().post(url, params.toString(), handler);
    }

    /**
     * sourceDeviceType tells the server whether a TV (1) or another device (0) performed the
     * removal.
     */
    public static void deleteMemberFromGroup(String token, String groupId, String[] userId, boolean isTV, YLCallbackHandler handler) {
        String url = DOMAIN + "/group/deletemember";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("groupid", groupId);
        // The boolean is mapped to 1 or 0 because the field is sent as a number, not a JSON
        // boolean.
        params.put("sourceDeviceType", isTV ? 1 : 0);
        params.put("userid", ArrayUtils.array2String(userId));
        HttpClient.getInstance().post(url, params.toString(), handler);
    }

    /**
     * Uses the same 1/0 sourceDeviceType encoding as deleteMemberFromGroup.
     */
    public static void deleteGroup(String token, String groupId, boolean isTV, YLCallbackHandler handler) {
        String url = DOMAIN + "/group/deletegroup";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("groupid", groupId);
        params.put("sourceDeviceType", isTV ? 1 : 0);
        HttpClient.getInstance().post(url, params.toString(), handler);
    }

    /**
     * Invites one user by id with a message text.
     */
    public static void addInvite(String token, String userId, String inviteMsg, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/addinvite";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("userid", userId);
        params.put("invitemsg", inviteMsg);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Sends the account under the plural key useraccounts, unlike addInvitePhone which uses
     * useraccount and also sends a phone nickname.
     */
    public static void dpAddInvitePhone(String token, String userAccount, String inviteMsg, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/DPaddinvitephone";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("useraccounts", userAccount);
        params.put("invitemsg", inviteMsg);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Invites by account rather than user id and attaches the nickname under phonenickname.
     */
    public static void addInvitePhone(String token, String userAccount, String inviteMsg, String phoneNickName, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/addinvitephone";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("useraccount", userAccount);
        params.put("invitemsg", inviteMsg);
        params.put("phonenickname", phoneNickName);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * The integer type is sent under inviteType to select which invite list the server returns.
     */
    public static void getInvites(String token, int type, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/getinvites";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("inviteType", type);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Answers one invite by its numeric id; the statue integer carries the chosen response as the
     * server defines it.
     */
    public static void dealInvite(String token, int id, int statue, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/dealinvite";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("id", id);
        params.put("statue", statue);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Asks the server whether the given user is already a friend; the answer arrives in the
     * handler.
     */
    public static void obtainIsFriend(String token, String userId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/friend/query";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("userid", userId);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * GET where token and groupId are appended as given, without encodeParam, so they must already
     * be URL-safe.
     */
    public static void obtainGroupInfo(String token, String groupId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/query?token=" + token + "&groupid=" + groupId;
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }

    /**
     * Posts only the token and group id; the server decides membership from the token's owner.
     */
    public static void queryMemberWhetherInGroup(String token, String groupId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/querymember";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("groupid", groupId);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Verifies a verification code for an account, sending the same kind of type integer as
     * getCode.
     */
    public static void checkCode(String account, int type, String code, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/checkcode";
        BaseJson params = new BaseJson();
        params.put("account", account);
        params.put("type", type);
        params.put("code", code);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Sends the new password under the single key password, with no old password, unlike
     * modifyPwd.
     */
    public static void resetPwd(String token, String pwd, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/resetPwd";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("password", pwd);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Identifies the friend by account under friendaccount rather than by user id.
     */
    public static void deleteFriend(String token, String friendAccount, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/friend/deletefriend";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("friendaccount", friendAccount);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Sets the caller's number under yddnumber, while checkDingDongNumber sends its candidate
     * under newyddnumber.
     */
    public static void updateDingDongNumber(String token, String myDDNumber, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/updatedingdongnumber";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("yddnumber", myDDNumber);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Checks a candidate number with the server before it is set via updateDingDongNumber.
     */
    public static void checkDingDongNumber(String token, String ddNumber, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/checkdingdongnumber";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("newyddnumber", ddNumber);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Submits a password for the server to check against the token's account.
     */
    public static void checkPassword(String token, String newPassword, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/checkpassword";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("password", newPassword);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Binds a phone number to the token's account, sent as phonenum.
     */
    public static void bingPhone(String token, String phone, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/bind";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("phonenum", phone);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * The only parameter is the token, so the server unbinds whatever phone is bound to that
     * account.
     */
    public static void unbindPhone(String token, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/unbind";
        BaseJson params = new BaseJson();
        params.put("token", token);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Unlike the callback methods, this returns whatever String HttpClient.postSync returns, so
     * the caller handles the response inline on its own thread; no token is sent.
     */
    public static String obtainUploadVideoCertificate(String title, String fileName) {
        String url = DOMAIN + "/plugs/CreateUploadVideo";
        BaseJson params = new BaseJson();
        params.put("title", title);
        params.put("filename", fileName);
        return HttpClient.getInstance().postSync(url, params.toString());
    }

    /**
     * The video id key is sent capitalised as VideoId, matching this endpoint rather than the
     * lower-case keys used elsewhere.
     */
    public static String refreshUploadVideoCertificate(String videoId) {
        String url = DOMAIN + "/plugs/UpdateUploadVideo";
        BaseJson params = new BaseJson();
        params.put("VideoId", videoId);
        return HttpClient.getInstance().postSync(url, params.toString());
    }

    /**
     * Fetches the VIP recharge options for the token's account.
     */
    public static void obtainVipRecharge(String token, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/vip/getrecharges";
        BaseJson params = new BaseJson();
        params.put("token", token);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Identifies the device only by MAC address; no token is sent.
     */
    public static void refreshUserInfo(String macAddress, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/refreshUserinfo";
        BaseJson params = new BaseJson();
        params.put("macaddress", macAddress);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Sends one group's order value as a string under grouporder; orderGroup instead sends a whole
     * ordering at once.
     */
    public static void setGroupOrder(String token, String groupId, String order, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/setorder";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("groupid", groupId);
        params.put("grouporder", order);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * TV login path that sends phone, code and MAC address together in one request.
     */
    public static void login4TV(String phone, String code, String macAddress, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/loginDP_phone";
        BaseJson params = new BaseJson();
        params.put("phone", phone);
        params.put("code", code);
        params.put("macaddress", macAddress);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Asks the server for the current state of the token's session.
     */
    public static void checkState(String token, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/checkstate";
        BaseJson params = new BaseJson();
        params.put("token", token);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * position is a long, so large playback offsets are sent without truncation.
     */
    public static void saveMediaPosition(String token, String messageId, String mediaId, long position, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/plugs/saveMediaPosition";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("messageId", messageId);
        params.put("mediaId", mediaId);
        params.put("position", position);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * mediaType is declared long and sent as a number alongside the message and media ids.
     */
    public static void getMediaPlayInfo(String token, String messageId, String mediaId, long mediaType, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/plugs/getMediaPlayinfo";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("messageId", messageId);
        params.put("mediaId", mediaId);
        params.put("mediaType", mediaType);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * The picture URL is sent under bgUrl and the groupType string is passed through unchanged.
     */
    public static void saveGroupPicture(String token, String groupId, String picUrl, String groupType, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/updateGroupBG";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("groupId", groupId);
        params.put("bgUrl", picUrl);
        params.put("groupType", groupType);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Reloads the caller's own profile, identified only by the token.
     */
    public static void refreshMyInfo(String token, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/refreshMyInfo";
        BaseJson params = new BaseJson();
        params.put("token", token);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Synchronous; the id array is collapsed into one ids string and the postSync result is
     * returned to the caller.
     */
    public static String saveDeleteMsgLog(String token, String[] ids) {
        String url = DOMAIN + "/chat/saveDeletedMsgs";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("ids", ArrayUtils.array2String(ids));
        return HttpClient.getInstance().postSync(url, params.toString());
    }

    /**
     * Synchronous paged read: pageNum picks the page and pageCount the page size, both sent as
     * ints.
     */
    public static String getDeleteMsgLog(String token, int pageNum, int pageCount) {
        String url = DOMAIN + "/chat/getDeletedMsgs";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("pageNum", pageNum);
        params.put("pageCount", pageCount);
        return HttpClient.getInstance().postSync(url, params.toString());
    }

    /**
     * Synchronous; records that the group's chat was cleared and returns the raw response.
     */
    public static String saveGroupClean(String token, String groupId) {
        String url = DOMAIN + "/chat/saveGroupClean";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("groupid", groupId);
        return HttpClient.getInstance().postSync(url, params.toString());
    }

    /**
     * Synchronous counterpart that reads back the group-clean records for the token's account.
     */
    public static String getGroupClean(String token) {
        String url = DOMAIN + "/chat/getGroupClean";
        BaseJson params = new BaseJson();
        params.put("token", token);
        return HttpClient.getInstance().postSync(url, params.toString());
    }

    /**
     * Fetches group categories for the token's account.
     */
    public static void getCategories(String token, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/getCategorys";
        BaseJson params = new BaseJson();
        params.put("token", token);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Follows or unfollows a group; isFocus is sent as 1 for follow and 0 otherwise.
     */
    public static void focusOperation(String token, String groupId, boolean isFocus, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/focusOperation";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("groupId", groupId);
        params.put("isFocus", isFocus ? 1 : 0);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Requests a video room id for a call with one friend, sent under friend_userId.
     */
    public static void getVideoRoomId(String token, String userId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/videoGetRoomid";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("friend_userId", userId);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Looks up several users at once; the id array is sent as one userids string.
     */
    public static void getCallUserInfo(String token, String[] userIds, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/getusersinfo";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("userids", ArrayUtils.array2String(userIds));
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Checks the room state of one group, keyed by groupId in camel case.
     */
    public static void checkRoomState(String token, String groupId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/roomCheck";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("groupId", groupId);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * TV invites send only isDP 1 and no user list, so userIds is not read and may be null;
     * otherwise the ids are joined into userids and isDP is 0.
     */
    public static void sendInvite2Meeting(String token, String groupId, String[] userIds, boolean isTV, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/meetingSendInvite";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("groupId", groupId);
        // With isTV set, the server receives only the token, groupId and isDP fields.
        if (isTV) {
            params.put("isDP", 1);
        } else {
            String userIdsS = ArrayUtils.array2String(userIds);
            params.put("userids", userIdsS);
            params.put("isDP", 0);
        }
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Joins the meeting of the given group.
     */
    public static void joinMeeting(String token, String groupId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/meetingJoin";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("groupId", groupId);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Looks up a meeting by its id rather than by the group.
     */
    public static void checkMeetingState(String token, String meetingId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/meetingStatue";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("meetingId", meetingId);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Posts a statue response for a meeting to /group/responseMeetingInvite; the public accept,
     * reject and exit methods below go through responseInvite instead.
     */
    private static void responseMeetingInvite(String token, String meetingId, int statue, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/responseMeetingInvite";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("meetingId", meetingId);
        params.put("statue", statue);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Sends statue 1 through responseInvite, which posts to the /group/meeting/responseInvite
     * path.
     */
    public static void acceptMeetingInvite(String token, String meetingId, YLCallbackHandler yLCallbackHandler) {
        responseInvite(token, meetingId, 1, yLCallbackHandler);
    }

    /**
     * Sends statue 0 through the same responseInvite request.
     */
    public static void rejectMeetingInvite(String token, String meetingId, YLCallbackHandler yLCallbackHandler) {
        responseInvite(token, meetingId, 0, yLCallbackHandler);
    }

    /**
     * Leaving a meeting is expressed as statue 2 on the same invite-response endpoint.
     */
    public static void exitMeeting(String token, String meetingId, YLCallbackHandler yLCallbackHandler) {
        responseInvite(token, meetingId, 2, yLCallbackHandler);
    }

    /**
     * Lists the members of one meeting.
     */
    public static void getMeetingMembers(String token, String meetingId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/getMeetingMembers";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("meetingId", meetingId);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Combines a meeting id with an id list; the ids are joined into one userids string and the
     * meeting id is sent as lower-case meetingid.
     */
    public static void getMeetingMemberInfo(String token, String[] userIds, String meetingId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/getUserMeetingInfo";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("meetingid", meetingId);
        params.put("userids", ArrayUtils.array2String(userIds));
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Returns the invite count for one meeting.
     */
    public static void getMeetingInviteCount(String token, String meetingId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/getMeetingInviteCount";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("meetingId", meetingId);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * GET with an encoded token; pageIndex is appended, unencoded, only when non-empty.
     */
    public static void obtainPushFriends(String token, String pageIndex, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/friend/pushfriends?token=" + encodeParam(token);
        // TextUtils.isEmpty treats both null and "" as empty, so the first page request carries no
        // pageIndex.
        if (!TextUtils.isEmpty(pageIndex)) {
            url += ("&pageIndex=" + pageIndex);
        }
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }

    /**
     * Sends friend invites to several users at once; the remark becomes invitemsg.
     */
    public static void sendAddPushFriends(String token, String[] userIds, String remark, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/addPushInvite";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("userids", ArrayUtils.array2String(userIds));
        params.put("invitemsg", remark);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Closes the meeting identified by meetingId.
     */
    public static void closeMeeting(String token, String meetingId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/closeMeeting";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("meetingId", meetingId);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    public static void queryMemberCountNotFriend(String token, String groupId, YLCallbackHandler yLCallbackHandler) {
        // Both query values are appended as given, without encodeParam.
        String url = DOMAIN + "/group/queryMemberCountNotFriend?token=" + token + "&groupid=" + groupId;
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }

    /**
     * Same paging rule as obtainPushFriends, but the token is appended without encoding.
     */
    public static void pushFriends4DaPing(String token, String pageIndex, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/friend/pushfriends_DP?token=" + token;
        if (!TextUtils.isEmpty(pageIndex)) {
            url += "&pageIndex=" + pageIndex;
        }
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }

    /**
     * Reads vendor information for one group via GET with raw query values.
     */
    public static void getVendorInfo(String token, String groupId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/getVendorInfo?token=" + token + "&groupid=" + groupId;
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }

    /**
     * Returns the public groups available to follow on the large-screen path, keyed only by the
     * token.
     */
    public static void obtainPublicGroups4Follow(String token, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/getgroups4DP?token=" + token;
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }

    /**
     * Registers a login broadcast with the token, an integer login type and the MAC address.
     */
    public static void loginBroadcast(String token, String macAddress, int type, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/add_loginBroadcast";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("loginType", type);
        params.put("macaddress", macAddress);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Queries by MAC address alone, so a device can check for a broadcast before it holds a token.
     */
    public static void checkLoginBroadcast(String macAddress, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/chcek_loginBroadcast";
        BaseJson params = new BaseJson();
        params.put("macaddress", macAddress);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Fetches friend statistics for the token's account.
     */
    public static void getFriendStatistics(String token, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/friend/getStatistics?token=" + token;
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }

    /**
     * Logs in with an external account string and an integer customer id, with no token; the
     * server reply carries the session.
     */
    public static void loginYunbang(String accountYunbang, int customerId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/login4YunBang";
        BaseJson params = new BaseJson();
        params.put("account_yunbang", accountYunbang);
        params.put("yunbang_customerid", customerId);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * GET where the int customer id is appended directly after the raw token.
     */
    public static void getYunbangFriends(String token, int customerId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/friend/getYunBangsManagerInfo?token=" + token + "&customerid=" + customerId;
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }

    /**
     * Sends both the caller's token and the other account's token, under binded_token, with the
     * customer id.
     */
    public static void bindYunbangAdmin(String token, String bindedToken, int customerId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/friend/bindYunBangs";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("binded_token", bindedToken);
        params.put("yunbang_customerid", customerId);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Starts a change of the bound administrator for one customer id.
     */
    public static void changeYunBangAdmin(String token, int customerId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/friend/bindYunBangs_change";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("yunbang_customerid", customerId);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Answers a change request from userId; response is the integer answer sent as is.
     */
    public static void responseChangeBindYunbang(String token, String userId, int response, int customerId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/friend/bindYunBangs_change_response";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("userid", userId);
        params.put("response", response);
        params.put("yunbang_customerid", customerId);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Unlike every other method, this targets a separate host passed through ServerSetting.url and
     * sends a String map rather than a BaseJson body, using HttpClient's map overload.
     */
    public static void getYunBangs(int companyId, YLCallbackHandler yLCallbackHandler) {
        String url = ServerSetting.url("http://partner.example:8015//getYunBangs.aspx");
        HashMap<String, String> params = new HashMap<>();
        // Appending "" converts the int to its decimal string, e.g. 42 becomes "42", because the
        // map only holds Strings.
        params.put("companyid", companyId + "");
        HttpClient.getInstance().post(url, params, yLCallbackHandler);
    }

    /**
     * Polls the status of an add-member request by its invite message id, appended as an int.
     */
    public static void checkAddMemberByPublicStatus(String token, int inviteMsgId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/addmember_query?token=" + token + "&invitemsgid=" + inviteMsgId;
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }

    /**
     * Posts to the same /group/addmember path as addMember2Group, but the group id is an int here,
     * so it serialises as a number rather than a string.
     */
    public static void addMemberByPublic(String token, int groupId, String[] userIds, int opType, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/addmember";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("groupid", groupId);
        params.put("userid", ArrayUtils.array2String(userIds));
        params.put("optype", opType);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Confirms a pending add, sending the requester as fromUserId together with the group, joined
     * ids, optype and the invite message id from checkAddMemberByPublicStatus.
     */
    public static void confirmAddMemberByPublic(String token, String userId, int groupId, String[] userIds, int opType, int inviteMsgId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/addmember_confirm";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("fromUserId", userId);
        params.put("groupid", groupId);
        params.put("userid", ArrayUtils.array2String(userIds));
        params.put("optype", opType);
        params.put("invitemsgid", inviteMsgId);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * The array order of groupIds is the ordering sent; it is collapsed into one orders string.
     */
    public static void orderGroup(String token, String[] groupIds, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/orderGroup";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("orders", ArrayUtils.array2String(groupIds));
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    //获取包含智能屏幕的群组列表
    public static void getGroupsContainSmartDevice(String token, YLCallbackHandler yLCallbackHandler) {
        // The token is appended without encodeParam.
        String url = DOMAIN + "/group/getgroups_containSmartdevice?token=" + token;
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }

    /**
     * Reads the compose group list by GET with the raw token.
     */
    public static void getComposeGroups(String token, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/getgroups_compose?token=" + token;
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }

    /**
     * Reads user info for the groups the token's account manages.
     */
    public static void getManagerGroupsUserInfo(String token, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/getManagerGroupsUserInfo?token=" + token;
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }

    /**
     * Identifies the message to recall by sender, conversation type, target, messageUID and
     * sentTime; sentTime is a long and is sent unchanged.
     */
    public static void recallMessage(String token, String fromUserId, int conversationType, String targetId, String messageUID, long sentTime, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/system/recall";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("fromUserId", fromUserId);
        params.put("conversationType", conversationType);
        params.put("targetId", targetId);
        params.put("messageUID", messageUID);
        params.put("sentTime", sentTime);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Carries the same identifying fields as recallMessage plus baseUID, to record a message on
     * the server.
     */
    public static void uploadYBMessageInfo(String token, String baseUID, String fromUserId, int conversationType, String targetId, String messageUID, long sentTime, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/system/uploadYunbangMessage";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("baseUID", baseUID);
        params.put("fromUserId", fromUserId);
        params.put("conversationType", conversationType);
        params.put("targetId", targetId);
        params.put("messageUID", messageUID);
        params.put("sentTime", sentTime);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Recalls a recorded message by the integer id the server assigned, not by its message UID.
     */
    public static void recallYBMessageInfo(String token, int msgId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/system/recallYunbangMessage";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("id", msgId);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Reads the recorded messages for the token's account.
     */
    public static void obtainYBMessageInfo(String token, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/system/getYunbangMessage?token=" + token;
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }

    /**
     * Variant of getGroupMembers that posts to a separate path with the same token and groupid
     * body.
     */
    public static void getGroupMembers4YB(String token, String groupId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/getgroupmembers_yunbang";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("groupid", groupId);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * The price is a double, so it is sent as a decimal number alongside the integer pay mode.
     */
    public static void setPayMode(String token, String groupId, int payMode, double money, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/meeting/setPayMode";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("groupid", groupId);
        params.put("paymode", payMode);
        params.put("price", money);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * GET where token and groupId are appended raw.
     */
    public static void getGroupMeetingInfo(String token, String groupId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/meeting/getGroupMeetingInfos?token=" + token + "&groupid=" + groupId;
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }

    /**
     * Same isDP rule as sendInvite2Meeting, but it posts to the /group/meeting/sendInvite path.
     */
    public static void sendMeetingInvite(String token, String groupId, String[] userIds, boolean isDp, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/meeting/sendInvite";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("groupId", groupId);
        if (isDp) {
            params.put("isDP", 1);
        } else {
            String userIdsS = ArrayUtils.array2String(userIds);
            params.put("userids", userIdsS);
            params.put("isDP", 0);
        }
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Public endpoint behind acceptMeetingInvite (statue 1), rejectMeetingInvite (0) and
     * exitMeeting (2); callers may also pass a statue directly.
     */
    public static void responseInvite(String token, String meetingId, int statue, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/meeting/responseInvite";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("meetingId", meetingId);
        params.put("statue", statue);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * The amount is an int, so fractional amounts cannot be expressed through this method.
     */
    public static void recharge(String token, int money, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/user/finance/recharge";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("money", money);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * The invite user id is appended under the key inivite_userid as the server spells it, only
     * when non-empty.
     */
    public static void getMeetingInfoBalance(String token, String groupId, String inviteId, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/group/meeting/get_meetingRoomInfo_balance?token=" + token + "&groupid=" + groupId;
        // null and "" both skip the parameter, so a plain room lookup sends only token and
        // groupid.
        if (!TextUtils.isEmpty(inviteId)) {
            url += "&inivite_userid=" + inviteId;
        }
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }

    /**
     * The BaseMsgExt object is put under extend as an object, so its serialisation inside the body
     * is decided by BaseJson.
     */
    public static void postExtendCommand(String token, BaseMsgExt extendCommand, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/system/extend_command";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("extend", extendCommand);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    //会议心跳
    public static void sendMeetingHeartBeet(String token, String meetingId, String groupId, YLCallbackHandler yLCallbackHandler) {
        // Heartbeat path under the /finance prefix; meetingId and groupId arrive as Strings but
        // are sent as numbers.
        String url = DOMAIN + "/finance/user/finance/heartbeat_meeting";
        BaseJson params = new BaseJson();
        params.put("token", token);
        // Integer.parseInt throws NumberFormatException for null, empty or non-numeric ids, e.g.
        // "12a", before any request is made, so callers must pass decimal strings.
        params.put("meetingId", Integer.parseInt(meetingId));
        params.put("groupid", Integer.parseInt(groupId));
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    //点对点呼叫
    public static void sendSingleCall(String token, String userId, int callType, YLCallbackHandler yLCallbackHandler) {
        // Starts a call to one user; callType is sent as an int under callType.
        String url = DOMAIN + "/friend/sendCall";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("userid", userId);
        params.put("callType", callType);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    //点对点响应接口
    public static void operateCall(String token, String chatId, int operationType, YLCallbackHandler yLCallbackHandler) {
        // Acts on an existing call identified by chatId, with operationType choosing the action.
        String url = DOMAIN + "/friend/operateCall";
        BaseJson params = new BaseJson();
        params.put("token", token);
        params.put("chatId", chatId);
        params.put("operationType", operationType);
        HttpClient.getInstance().post(url, params.toString(), yLCallbackHandler);
    }

    /**
     * Reads the account balance via GET with the raw token.
     */
    public static void obtainBalance(String token, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/finance/user/finance/getBalance?token=" + token;
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }

    /**
     * Reads communication pricing for the token's account.
     */
    public static void obtainCommunicationPrice(String token, YLCallbackHandler yLCallbackHandler) {
        String url = DOMAIN + "/finance/user/finance/getCommunicationPrice?token=" + token;
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }

    //获取创建主持会议收费项
    public static void obtainFinanceDetail4create(String token, YLCallbackHandler yLCallbackHandler) {
        // All finance GETs below append the token, and where present the meetingId, without
        // encodeParam.
        String url = DOMAIN + "/finance/user/finance/meeting_owner_financedetail?token=" + token;
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }

    //获取接入会议收费项列表
    public static void obtainFinanceDetail4join(String token, YLCallbackHandler yLCallbackHandler) {
        // Returns the fee items for joining a meeting.
        String url = DOMAIN + "/finance/user/finance/meeting_join_financedetail?token=" + token;
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }


    //会议主持人收费列表
    public static void getOwnerFinanceDetail(String token, YLCallbackHandler yLCallbackHandler) {
        // Lists the fees charged to meeting hosts.
        String url = DOMAIN + "/finance/user/finance/yunbang_meeting_owner_financedetail?token=" + token;
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }

    //会议主持人收费项详情列表
    public static void getOwnerFinanceDetailInfo(String token, String meetingId, YLCallbackHandler yLCallbackHandler) {
        // Narrows the host fee details to one meeting through the meetingId query value.
        String url = DOMAIN + "/finance/user/finance/yunbang_meeting_owner_infos?token=" + token + "&meetingId=" + meetingId;
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }


    //会议接入人收费列表
    public static void getJoinFinanceDetail(String token, YLCallbackHandler yLCallbackHandler) {
        // Lists the fees charged to meeting participants.
        String url = DOMAIN + "/finance/user/finance/yunbang_meeting_join_financedetail?token=" + token;
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }

    //会议接入人收费项详情列表
    public static void getJoinFinanceDetailInfo(String token, String meetingId, YLCallbackHandler yLCallbackHandler) {
        // Returns per-meeting fee details for participants, keyed by meetingId.
        String url = DOMAIN + "/finance/user/finance/yunbang_meeting_join_infos?token=" + token + "&meetingId=" + meetingId;
        HttpClient.getInstance().get(url, yLCallbackHandler);
    }
}
