/*
 * Lets the current user build a chat group for one product number. The member grid starts with the
 * user. Members picked in a contacts screen are added to it, and the group name can be changed in
 * a separate screen. Both child screens report back through onActivityResult, which updates the
 * data list and the userMessages string that submitCreateGroup later posts with the name. A
 * data-set observer resizes the grid on each adapter change. The exit button instead unbinds the
 * product on the server and marks it in the local store before closing.
 */
package com.sybeto.yidingdong.ui;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybeto.common.base.BaseActivity;
import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.common.utils.DensityUtil;
import com.sybeto.rclib.RCManager;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.adapter.CreateGroupAdapter;
import com.sybeto.yidingdong.db.AdStoreDbHelper;
import com.sybeto.yidingdong.http.HttpUtils;
import com.sybeto.yidingdong.model.GroupMember;
import com.sybeto.yidingdong.ui.dialog.SendMessageDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class CreateGroupActivity extends BaseActivity {
    private static final String EXTRA_PRODUCT_NUM = "EXTRA_PRODUCT_NUM";

    private Context mContext;
    private String productNum;
    private final int REQ_MODIFY_NAME = 0X100;
    private final int ADD_USER = 0X300;

    private TextView groupNameTv;
    private TextView group_name_title;
    private Button saveButton;
    private GridView gridView;
    private CreateGroupAdapter groupAdapter;
    private ArrayList<GroupMember> data;

    // Comma-separated "mobile~name" entries of the group members
    private String userMessages;

    /**
     * Starts this screen for the given product number, which travels in the intent extra that
     * onCreate reads back.
     */
    public static void newInstance(Context context, String productNum) {
        Intent intent = new Intent(context, CreateGroupActivity.class);
        intent.putExtra(EXTRA_PRODUCT_NUM, productNum);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);

        productNum = getIntent().getStringExtra(EXTRA_PRODUCT_NUM);
        // The creator's own entry is always first, so the member string sent to the server
        // includes the user; later picks are appended after commas.
        userMessages = RCManager.getInstance().getUser().getMobile() + "~" + RCManager.getInstance().getUser().getName();

        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        groupNameTv = findViewById(R.id.group_name_tv);
        group_name_title = findViewById(R.id.group_name_title);
        groupNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current text so the name screen can prefill it; its answer comes back
                // under REQ_MODIFY_NAME.
                ModifyGroupNameActivity.newInstance(mActivity, groupNameTv.getText().toString(), "", "", REQ_MODIFY_NAME);
            }
        });
        saveButton = findViewById(R.id.save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCreateGroup();
            }
        });
        findViewById(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpUtils.unbindYb(RCManager.getInstance().getUser().getToken(), productNum, new YLCallbackHandler() {
                    @Override
                    public void onFailure(int statusCode, int errorCode, String reason) {
                        showToast(reason);
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        // After a successful unbind, the local record for this product is set to
                        // "-1" before the screen closes.
                        AdStoreDbHelper.getInstance(mActivity).updateYBForYBid(productNum, "-1");
                        finish();
                    }
                });
            }
        });
        gridView = findViewById(R.id.gridView);
        groupAdapter = new CreateGroupAdapter(mActivity);
        // Registering before replaceAll lets the first data change already set the grid height.
        groupAdapter.registerDataSetObserver(dataSetObserver);
        gridView.setAdapter(groupAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a click on the position equal to getRealCount opens the contacts picker;
                // with 3 members, for example, position 3 does and positions 0 to 2 do nothing.
                if (position == groupAdapter.getRealCount()) {
                    ContactsActivity.newInstance(CreateGroupActivity.this, ADD_USER);
                }
            }
        });

        data = new ArrayList<>();
        data.add(new GroupMember(RCManager.getInstance().getUser().getMobile(), RCManager.getInstance().getUser().getName(), RCManager.getInstance().getUser().getImagePath()));
        groupAdapter.replaceAll(data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the observer added in onCreate so the adapter stops calling into this screen's
        // views after it is destroyed.
        groupAdapter.unregisterDataSetObserver(dataSetObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // addGroupUser only changes data, so this refresh is what puts newly picked members into
        // the grid when the screen resumes.
        groupAdapter.replaceAll(data);
    }

    private void submitCreateGroup() {
        // Disabled so a pending request can't be sent twice; only the failure path enables it
        // again, since success closes the screen.
        saveButton.setEnabled(false);
        // The topic is whatever the name view shows at submit time.
        String topic = groupNameTv.getText().toString();
        HttpUtils.createGroup(productNum, RCManager.getInstance().getUser().getToken(), topic, userMessages, new YLCallbackHandler() {
            @Override
            public void onFailure(int statusCode, int errorCode, String reason) {
                saveButton.setEnabled(true);
                showToast(reason);
            }

            @Override
            public void onSuccess(JSONObject json) {
                Log.i("wqm", "createGroup json:" + json.toString());
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_MODIFY_NAME && data != null) {
                String name = data.getStringExtra("EXTRA_GROUP_NAME");
                groupNameTv.setText(name);
                // The title is updated too because the invitation dialog reads its topic from it.
                group_name_title.setText(name);
            } else if (requestCode == ADD_USER) {
                String ids = data.getStringExtra("EXTRA_DATA_LIST");
                String names = data.getStringExtra("EXTRA_DATA_LIST_ADD_NAME");
                if (!TextUtils.isEmpty(names)) {
                    // names holds comma-separated "mobile~name" entries and is appended whole, so
                    // userMessages keeps the same format: "a~b" plus "138~Li,139~Wang" gives
                    // "a~b,138~Li,139~Wang".
                    userMessages += "," + names;
                    String[] strings = names.split(",");
                    for (String string : strings) {
                        String[] nameSplit = string.split("~");
                        // An entry that doesn't split into exactly two parts is left out of the
                        // grid but still stays in userMessages.
                        if (nameSplit.length == 2) {
                            addGroupUser(new GroupMember(nameSplit[0], nameSplit[1], ""));
                        }
                    }
                }

                Log.i("wqm", "userMessages=" + userMessages);
                // After members are picked, a dialog is shown carrying the inviter's name, the
                // group title and the picked ids.
                SendMessageDialog dialog = new SendMessageDialog();
                dialog.setInviter(RCManager.getInstance().getUser().getName());
                dialog.setTopic(group_name_title.getText().toString());
                dialog.setContacts(ids);
                dialog.setOnCallback(new SendMessageDialog.OnCallback() {
                    @Override
                    public void callback() {

                    }
                });
                dialog.show(getSupportFragmentManager(), "SendMessageDialog");
            }
        }
    }

    /**
     * Adds the member only if no member in data has the same mid; TextUtils.equals also treats two
     * nulls as equal.
     */
    private void addGroupUser(GroupMember groupMembe) {
        for (GroupMember groupMember : data) {
            if (TextUtils.equals(groupMember.getMid(), groupMembe.getMid())) {
                return;
            }
        }
        data.add(groupMembe);
    }

    // Limits the grid height to three rows once it holds more than 15 items
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Up to 15 items the grid wraps its content. Above that it is fixed at three times the
            // pixel value of 95dp, so if dip2px returns 190 the height is 570.
            if (groupAdapter.getCount() <= 15) {
                gridView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                gridView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mActivity, 95.0f) * 3));
            }
        }
    };
}
