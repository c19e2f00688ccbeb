/*
 * Routes a scanned QR code string to an action: a login broadcast, a friend request, a group
 * check, or opening a screen, with short toasts for results and errors. regonize tests substrings
 * in a fixed order, and the first match wins. JSON payloads are parsed with JSONObject, and
 * URL-style payloads are read through Uri query parameters. Network-backed branches show a loading
 * dialog that their RCManager callback dismisses. Several branches cast the context to Activity,
 * so callers must pass one.
 */
package com.sybeto.yidingdong.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.Friend;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.yidingdong.ui.BindActivity;
import com.sybeto.yidingdong.ui.ContactsActivity2;
import com.sybeto.yidingdong.ui.ModifyDPLoginedActivity;
import com.sybeto.yidingdong.ui.chat.ChatActivity;
import com.sybeto.yidingdong.ui.friend.FriendInfoActivity;
import com.sybeto.yidingdong.ui.group.AddGroupActivity;
import com.sybeto.yidingdong.ui.group.BigScreenInfoActivity;
import com.yl.filemodule.dialog.LoadingDialog2;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeUtils {

    private static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 解析二维码
     */
    public static void regonize(Context mContext, String result) {
        // Null or empty input does nothing and shows no toast.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // This test must stay ahead of the mac branch, because any string containing the
        // macaddress key also contains mac and would otherwise be sent as a friend request.
        if (result.contains("{\"macaddress\":\"")) {  //调用IOT广播
            try {
                JSONObject jsonObject = new JSONObject(result);
                LoadingDialog2 loadingDialog2 = LoadingDialog2.show(mContext, "正在登录...");
                // The macaddress value is passed to loginBroadcast with 1, while the webID branch
                // below passes 2.
                RCManager.getInstance().loginBroadcast(jsonObject.getString("macaddress"),
                        1, new OnSimpleCallback<String>() {
                            @Override
                            public void onCallback(boolean success, String errMsg, String data) {
                                // The callback owns the dialog: it dismisses it, then toasts
                                // either success or the error message it received.
                                loadingDialog2.dismiss();
                                if (success) {
                                    toast(mContext, "捆绑成功");
                                } else
                                    toast(mContext, errMsg);
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (result.contains("webID")) {  //调用网页广播
            try {
                JSONObject jsonObject = new JSONObject(result);
                LoadingDialog2 loadingDialog2 = LoadingDialog2.show(mContext, "正在登录...");
                RCManager.getInstance().loginBroadcast(jsonObject.getString("webID"),
                        2, new OnSimpleCallback<String>() {
                            @Override
                            public void onCallback(boolean success, String errMsg, String data) {
                                loadingDialog2.dismiss();
                                if (success)
                                    toast(mContext, "捆绑成功");
                                else
                                    toast(mContext, errMsg);
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (result.contains("mac")) {  //添加大屏端为好友
                LoadingDialog2 loadingDialog2 = LoadingDialog2.show(mContext, "发送中...");
                // Here the input is read as a URL, and the friend id is its userid query
                // parameter. For example, a link ending in ?mac=x&userid=42 sends a request for
                // user 42.
                RCManager.getInstance().addFriend(Uri.parse(result).getQueryParameter("userid"), 0, new OnSimpleCallback<Friend>() {
                    @Override
                    public void onCallback(boolean success, String errMsg, Friend data) {
                        loadingDialog2.dismiss();
                        if (success) {
                            toast(mContext, "你们已经互为好友。");
                        } else {
                            toast(mContext, "添加大屏为好友失败，请重试。");
                        }
                    }
                });
        } else if (result.contains("userid")) {
            // Reached only by strings that contain userid but not mac; it opens a profile screen
            // instead of sending a request.
            determineIfFriend(mContext, result);
        } else if (result.contains("groupid")) {
            // The dialog is shown before parsing so that the JSONException handler below can
            // dismiss it.
            LoadingDialog2 loadingDialog2 = LoadingDialog2.show(mContext, "发送中...");
            try {
                JSONObject jsonObject = new JSONObject(result);
                RCManager.getInstance().queryMemberWhetherInGroup(jsonObject.optString("groupid"), new OnSimpleCallback<Boolean>() {
                    @Override
                    public void onCallback(boolean success, String errMsg, Boolean data) {
                        loadingDialog2.dismiss();
                        if (success) {
                            if (data) {
                                // Membership alone is not enough: the group must also be in
                                // RCManager's local cache, otherwise nothing opens.
                                YLGroup group= RCManager.getInstance().getGroupFromLocalCache(jsonObject.optString("groupid"));
                                Log.i("fx","group-->"+group+"data-->"+data);
                                if(group==null){
                                    return;
                                }
                                ChatActivity.newInstance(mContext,group.getGroupId(),null);
                            } else {
                                // A non-member, or a failed membership query, gets the join screen
                                // with the raw scanned text.
                                AddGroupActivity.newInstance(mContext,result);
                            }
                        } else {
                            AddGroupActivity.newInstance(mContext,result);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                loadingDialog2.dismiss();
                toast(mContext, "不可识别的二维码");
            }
        } else if (result.contains("token") && result.contains("account")) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                // JSON holding both token and account opens this screen with the two values; a
                // missing key raises JSONException, which is only printed.
                ModifyDPLoginedActivity.newInstance(mContext, jsonObject.getString("token"), jsonObject.getString("account"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (result.contains("token") && result.contains("dpinviteName")) {
            // This form is a URL: token and dpinviteName are query parameters, and the name is
            // also passed through URLDecoder. 116 is the request code.
            String token = Uri.parse(result).getQueryParameter("token");
            String account = URLDecoder.decode(Uri.parse(result).getQueryParameter("dpinviteName"));
            Log.i("wqm", "dpinviteName=" + account);
            ContactsActivity2.newInstance((Activity) mContext, token, account, 116);
        } else if (result.contains("companyid")&&result.contains("qrcode_type")&&result.contains("bind")&&result.contains("token")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                BindActivity.newInstance((Activity) mContext,jsonObject.getString("companyid"),jsonObject.getString("token"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (!(result.contains("account_yunbang") && result.contains("qrcode_type") && result.contains("update"))) {
            toast(mContext, "不可识别的二维码");
        }
    }


    /**
     * 判断是否为好友
     */
    private static void determineIfFriend(final Context context, String result) {
        // Picks the user id and the screen. A string with mac is read as a URL and opens the
        // big-screen info page. Otherwise the id comes from JSON and the friend info page opens.
        // Both use request code 110.
        boolean isDP = false;//是否是大屏兑换
        String userID = "";
        if (result.contains("mac")) {
            userID = Uri.parse(result).getQueryParameter("userid");
            isDP = true;
        } else if (result.contains("userid")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                userID = jsonObject.optString("userid");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // If JSON parsing failed, userID is still empty and the friend page opens with it.
        if (isDP) {
            BigScreenInfoActivity.newInstance((Activity) context, userID, 110);
        } else {
            FriendInfoActivity.newInstance((Activity) context, userID, 110);
        }

    }

}
