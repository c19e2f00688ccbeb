/*
 * Shows one group's members in a grid and lets the group owner rename, dissolve, add and remove
 * members, while any member can view a QR code or clear local chat history. Every onResume fetches
 * the member list over blocking HTTP on a pool thread, parses it into Groupitem objects plus a
 * trailing "add" cell, and posts it to mHandler, which swaps it into the adapter on the main
 * thread. The adapter's observer then resizes the grid. Owner-only actions compare userid_bind
 * with the logged-in user's uid. Leaving the screen returns the current group name and whether
 * history was cleared.
 */
package com.sybeto.yidingdong.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybeto.common.base.BaseActivity;
import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.common.utils.DensityUtil;
import com.sybeto.rclib.RCManager;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.adapter.ManagerGroupAdapter;
import com.sybeto.yidingdong.db.AdStoreDbHelper;
import com.sybeto.yidingdong.db.Groupitem;
import com.sybeto.yidingdong.http.HttpUtils;
import com.sybeto.yidingdong.ui.dialog.SendMessageDialog;
import com.sybeto.rclib.utils.FixThreadPoolExecutors;
import com.sybeto.yidingdong.util.ZxingTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerGroupActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "ManagerGroupActivity";
    //管理群界面
    private View name_layout;
    private View erwei_layout;
    private View clear_layout;
    private TextView group_name;
    private TextView group_name_title;

    private Button back_button;
    private ImageButton close_btn;
    private GridView gridView;
    private ManagerGroupAdapter managerGroupAdapter;
    private ArrayList<Groupitem> groupitems;

    //修改群名,跳转回来
    private final int REQ_MODIFY_NAME = 1;
    private final int WHAT_TIME = 0;



    /**
     * Created on the main thread, so it runs on the main looper; background fetches and HTTP
     * callbacks go through it to touch the adapter. A what of 1 with an ArrayList obj replaces
     * groupitems first; a what of 1 with no obj (as after a member removal) or a what of 2 just
     * redraws the current groupitems.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                managerGroupAdapter.replaceAll(groupitems);
            } else if (msg.what == 1) {
                if (msg.obj instanceof ArrayList) {
                    groupitems = (ArrayList<Groupitem>) msg.obj;
                }
                managerGroupAdapter.replaceAll(groupitems);
            }
        }
    };

    private Context mContext;
    //传过来的
    private String groupID;
    private String groupName;
    private String pic;
    private String userid_bind;//群主的userid
    private String yb_id;

    /**
     * The extra keys must match those read in onCreate, and the caller gets the result in
     * onActivityResult under requestCode.
     */
    public static void newInstance(Activity activity, String groupID, String groupName, String pic, String userid_bind, String yb_id, int requestCode) {
        Intent intent = new Intent(activity, ManagerGroupActivity.class);
        intent.putExtra("groupID", groupID);
        intent.putExtra("groupName", groupName);
        intent.putExtra("pic", pic);
        intent.putExtra("userid_bind", userid_bind);
        intent.putExtra("yb_id", yb_id);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Set to true once local history is deleted, and returned to the caller so it can refresh its
     * own chat view.
     */
    private boolean deleteChatHistory = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            groupID = intent.getStringExtra("groupID");
            groupName = intent.getStringExtra("groupName");
            pic = intent.getStringExtra("pic");
            userid_bind = intent.getStringExtra("userid_bind");
            yb_id = intent.getStringExtra("yb_id");
        }

        mContext = this;

        setContentView(R.layout.activity_manager_group);

        name_layout = findViewById(R.id.name_layout);
        erwei_layout = findViewById(R.id.erwei_layout);
        clear_layout = findViewById(R.id.clear_layout);
        group_name = (TextView) findViewById(R.id.group_name);
        group_name_title = (TextView) findViewById(R.id.group_name_title);

        back_button = (Button) findViewById(R.id.back_button);
        close_btn = (ImageButton) findViewById(R.id.close_btn);
        gridView = findViewById(R.id.gridView);

        name_layout.setOnClickListener(this);
        erwei_layout.setOnClickListener(this);
        clear_layout.setOnClickListener(this);

        back_button.setOnClickListener(this);
        close_btn.setOnClickListener(this);

        group_name.setText(groupName);
        group_name_title.setText(groupName);

        managerGroupAdapter = new ManagerGroupAdapter(this);

        // Hands the owner's userid to the adapter.
        managerGroupAdapter.getUserid_bind(userid_bind);

        // Registered before setAdapter so every later data change runs the grid-height logic
        // below; the matching unregister is in onDestroy.
        managerGroupAdapter.registerDataSetObserver(dataSetObserver);
        gridView.setAdapter(managerGroupAdapter);
        // back_button is the dissolve-group button, shown only to the owner; INVISIBLE keeps its
        // space in the layout so the screen does not shift.
        if (TextUtils.equals(userid_bind, RCManager.getInstance().getUser().getUid())) {
            back_button.setVisibility(View.VISIBLE);
        } else {
            back_button.setVisibility(View.INVISIBLE);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the trailing "add" cell reacts to a tap; request 256 is handled in
                // onActivityResult.
                if (groupitems.get(position).isAdd()) {
                    ContactsActivity.newInstance(ManagerGroupActivity.this, 256);
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("wqm", "position=" + position + " ,name=" + groupitems.get(position).getNickname());
                if (!TextUtils.equals(userid_bind, RCManager.getInstance().getUser().getUid())) {
                    //非群主，无删除权限
                    Toast.makeText(mContext, "非群主，无删除权限", Toast.LENGTH_LONG).show();
                } else {
                    // Here the current user is the owner, so this blocks the owner from deleting
                    // their own entry.
                    if (TextUtils.equals(groupitems.get(position).getUserid(), RCManager.getInstance().getUser().getUid())) {
                        //群主不能被删除
                        Toast.makeText(mContext, "群主不能被删除", Toast.LENGTH_LONG).show();
                        return true;
                    }
                    // The "add" placeholder has no real member behind it, so no dialog is shown
                    // for it.
                    if (!groupitems.get(position).isAdd()) {
                        showDeleteDialog(groupitems.get(position).getNickname(), position, groupitems.get(position).getUserid());
                    }

                }

                // Returning false leaves the long press unconsumed, so the list may still treat it
                // as an ordinary tap afterwards.
                return false;
            }
        });
        deleteChatHistory = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        managerGroupAdapter.unregisterDataSetObserver(dataSetObserver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name_layout:
                if (TextUtils.equals(userid_bind, RCManager.getInstance().getUser().getUid())) {
                    // The new name comes back under REQ_MODIFY_NAME (1) as EXTRA_GROUP_NAME.
                    ModifyGroupNameActivity.newInstance(mActivity, groupName, groupID, "", REQ_MODIFY_NAME);
                } else {
                    Toast.makeText(mContext, "非群主，不能修改", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.erwei_layout:
                showErweimaCode();
                break;
            case R.id.clear_layout:
                showDeleteChatHistoryDialog();
                break;
            case R.id.back_button://解散群
                // On success, local chat data for the group is deleted, MainActivity is started
                // with FLAG_ACTIVITY_NEW_TASK, and this screen finishes; on failure only the
                // server's reason is shown.
                HttpUtils.deleteGroup(RCManager.getInstance().getUser().getToken()
                        , groupID, "", new YLCallbackHandler() {
                            @Override
                            public void onFailure(int statusCode, int errorCode, String reason) {
                                showToast(reason);
                            }

                            @Override
                            public void onSuccess(JSONObject json) {
                                Log.i("wqm", "deleteGroup json=" + json.toString());
                                AdStoreDbHelper.getInstance(mContext).deleteChatForGroupid(groupID, true);
                                Intent intent=new Intent(mContext,MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                                finish();
                            }
                        });
                break;
            case R.id.close_btn://返回
                // Same result as onBackPressed: the possibly renamed groupName and the history
                // flag, both with RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("groupName", groupName);
                intent.putExtra("deleteChatHistory",deleteChatHistory);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetched on every resume, so members added through the contacts screen appear on
        // return. The work runs off the main thread because getGroupitemsForHttp blocks on the
        // network.
        FixThreadPoolExecutors.execute(new Runnable() {
            @Override
            public void run() {
                String result = getGroupitemsForHttp();
                // An empty string means the request threw an IOException, so the grid keeps its
                // current content.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        // Only a response whose code is 100 updates the grid; any other code, or
                        // malformed JSON, is dropped silently.
                        if (resultJson.getInt("code") == 100) {
                            ArrayList<Groupitem> items = dealAdPic(resultJson);
                            // The placeholder is appended last, so it always fills the final grid
                            // cell; its isAdd flag is what the click and long-click handlers test.
                            Groupitem groupitem = new Groupitem();
                            groupitem.setAdd(true);
                            groupitem.setNickname("添加");
                            items.add(groupitem);
                            mHandler.obtainMessage(1, items).sendToTarget();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.i(TAG, "getAdList（）为空");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and data is read without a null check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_MODIFY_NAME:
                    //修改群名返回
                    groupName = data.getStringExtra("EXTRA_GROUP_NAME");
                    group_name.setText(groupName);
                    group_name_title.setText(groupName);
                    break;
                // 256 matches the request code used when opening ContactsActivity. EXTRA_DATA_LIST
                // is only shown in the dialog, while EXTRA_DATA_LIST_ADD_NAME is what gets sent to
                // the server.
                case 256:
                    //选择联系人添加成员返回
                    String list = data.getStringExtra("EXTRA_DATA_LIST");
                    String contacts = data.getStringExtra("EXTRA_DATA_LIST_ADD_NAME");
                    Log.i(TAG, "contacts=" + contacts);
                    SendMessageDialog dialog = new SendMessageDialog();
                    dialog.setInviter(RCManager.getInstance().getUser().getName());
                    dialog.setTopic(groupName);
                    dialog.setContacts(list);
                    dialog.setOnCallback(new SendMessageDialog.OnCallback() {
                        @Override
                        public void callback() {
                            // Sent only after the user confirms in the dialog; success is logged
                            // and failure is ignored, so the member list changes only on the next
                            // resume.
                            HttpUtils.sendSms4Invite(RCManager.getInstance().getUser().getToken()
                                    , groupID, contacts, new YLCallbackHandler() {
                                        @Override
                                        public void onSuccess(JSONObject json) {
                                            Log.i(TAG, "json:" + json.toString());
                                        }

                                        @Override
                                        public void onFailure(int statusCode, int errorCode, String reason) {

                                        }
                                    });
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "SendMessageDialog");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors close_btn so the hardware back key returns the same result.
        Intent intent = new Intent();
        intent.putExtra("groupName", groupName);
        intent.putExtra("deleteChatHistory",deleteChatHistory);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 展示二维码
     */
    private void showErweimaCode() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_erweima, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();


        ImageView erweima_image = view.findViewById(R.id.erweima_image);

        // Encodes a fixed string into a 1000×1000 bitmap; groupID is not part of it.
        Bitmap erweima = ZxingTools.create2DCode("http://login.example:8089/service/downdapingws.html?pronum=", 1000, 1000);
        erweima_image.setImageBitmap(erweima);
        dialog.show();
        // Called after show, which makes a tap outside the code dismiss it.
        dialog.setCanceledOnTouchOutside(true);
    }


    /**
     * 删除群成员对话框
     */
    private void showDeleteDialog(String name, int position, String userid) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_delete_group_user, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();

        TextView title = view.findViewById(R.id.title);
        Button ok_button = view.findViewById(R.id.ok_button);
        Button cancel_button = view.findViewById(R.id.cancel_button);
        title.setText("确定要删除" + name);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HttpUtils.deleteUserFromGroup(RCManager.getInstance().getUser().getToken()
                        , userid, groupID, new YLCallbackHandler() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                groupitems.remove(position);
                                mHandler.sendEmptyMessage(1);
                            }

                            @Override
                            public void onFailure(int statusCode, int errorCode, String reason) {

                            }
                        });
                dialog.dismiss();
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // An outside tap does not close it, so the user must pick OK or Cancel.
        dialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Reuses the member-delete layout with a different title. OK clears local messages for this
     * group (passing false, unlike the dissolve path's true) and records the fact for the result.
     */
    private void showDeleteChatHistoryDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_delete_group_user, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();

        TextView title = view.findViewById(R.id.title);
        Button ok_button = view.findViewById(R.id.ok_button);
        Button cancel_button = view.findViewById(R.id.cancel_button);
        title.setText("确定要删除历史记录");
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdStoreDbHelper.getInstance(mContext).deleteChatForGroupid(groupID, false);
                deleteChatHistory=true;
                dialog.dismiss();
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 网络获取群item
     */
    private String getGroupitemsForHttp() {
        String host = "http://api.example";
        if (!TextUtils.isEmpty(host)) {
            String url = host + "/groupchat/getgroupitems";
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("groupid", groupID);
            map.put("token", RCManager.getInstance().getUser().getToken());
            String getUrl = appendUrl(url, map);
            // the full URL carries the token, so only the base is logged
            Log.i(TAG, "getUrl=" + url);
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(getUrl)
                    .build();

            try {
                // execute() blocks until the server answers; a missing body would throw outside
                // the IOException catch.
                String response = client.newCall(request).execute().body().string();
                Log.i(TAG, "response=" + response);
                return response;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * 拼接请求地址
     */
    public static String appendUrl(String url, Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        boolean isfrist = true;
        for (String key : params.keySet()) {
            if (key == null || params.get(key) == null) {
                continue;
            }
            if (isfrist) {
                isfrist = false;
                sb.append("?");
            } else {
                sb.append("&");
            }
            sb.append(key);
            sb.append("=");
            sb.append(params.get(key));
        }
        return sb.toString();
    }


    /**
     * Turns each element of the "yunbangs" array into a non-add Groupitem. A missing field or
     * array throws a JSONException that ends the loop, so the list holds only the members parsed
     * before the bad entry (none if the array is absent).
     */
    private ArrayList<Groupitem> dealAdPic(JSONObject jsonObject) {
        ArrayList<Groupitem> groupitems_data = new ArrayList<>();
        try {

            JSONArray groupitems = jsonObject.getJSONArray("yunbangs");
            for (int i = 0; i < groupitems.length(); i++) {
                JSONObject groupinfo = groupitems.getJSONObject(i);
                String groupid = groupinfo.getString("groupid");
                String userid = groupinfo.getString("userid");
                String nickname = groupinfo.getString("nickname");
                String pic = groupinfo.getString("pic");
                Groupitem groupitem = new Groupitem();
                groupitem.setGroupid(groupid);
                groupitem.setUserid(userid);
                groupitem.setNickname(nickname);
                groupitem.setPic(pic);
                groupitem.setAdd(false);
                groupitems_data.add(groupitem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groupitems_data;
    }

    /**
     * With 15 or fewer cells the grid wraps its content. Beyond that it is fixed at three times
     * 95dp in pixels and scrolls: for example, 16 cells at density 2 give 190 × 3 = 570 px.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (managerGroupAdapter.getCount() <= 15) {
                gridView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                gridView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mActivity, 95) * 3));
            }

        }
    };


}
