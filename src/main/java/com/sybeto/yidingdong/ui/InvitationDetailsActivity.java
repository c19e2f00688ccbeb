/*
 * Shows a group invitation and lets the user confirm new members. The launch intent carries a
 * message id. Every onResume queries the invitation's status with it, then fills a grid of invited
 * people: phone users (userType 0) come first, TV users after. The grid has 20 spans per row, so a
 * row holds 4 phones or 5 TVs, and the last phone is widened so the TVs start on a new row. The
 * commit button sends the adapter's selected users to confirmAddMemberByPublic, and status 1 from
 * the server locks the button.
 */
package com.sybeto.yidingdong.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.listener.OnSimpleCallback2;
import com.sybeto.rclib.model.InviteMsgInfo;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.adapter.InvitedPersonAdapter;
import com.sybeto.yidingdong.view.RoundRectImageView;
import com.yl.filemodule.dialog.LoadingDialog2;

import java.util.ArrayList;
import java.util.List;

public class InvitationDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a non-Activity context. The groupId passed
     * here is later replaced by the server's value in onResume.
     */
    public static void newInstance(Context context, int msgID, int groupId) {
        Intent intent = new Intent(context, InvitationDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msgID", msgID);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }


    ImageView nav;
    /**
     * Inviter id from the last successful status load; addMemberByPublic sends it back with the
     * confirmation.
     */
    String fromID;
    RoundRectImageView head;
    TextView name;
    TextView info;
    TextView commit;
    RecyclerView mRecyclerView;
    ArrayList<InviteMsgInfo.InvitedPerson> ylCategories;
    InvitedPersonAdapter adapter;
    int msgID;
    int groupId;

    //这个是在一行中占多少格(这个数值表示一个人的格子占多少)
    int phoneSpanSize = 5;
    //这个是在一行中占多少格(这个数值表示一个TV的格子占多少)
    int tvSpanSize = 4;
    //这个是在一行中最大占多少格
    int MaxSpanSize = phoneSpanSize * tvSpanSize;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_details);
        nav = findViewById(R.id.nav);
        nav.setOnClickListener(this);

        head = findViewById(R.id.head);
        name = findViewById(R.id.name);
        info = findViewById(R.id.info);
        commit = findViewById(R.id.commit);
        commit.setOnClickListener(this);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        ylCategories = new ArrayList<>();

        //RecyclerView中的适配器
        adapter = new InvitedPersonAdapter(this, ylCategories);
        // The grid has MaxSpanSize (20) columns: a phone cell of 5 fits 4 per row, and a TV cell
        // of 4 fits 5 per row.
        GridLayoutManager manager = new GridLayoutManager(this, MaxSpanSize);
        //这个表示一个类型多少格单元
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads spans from ylCategories by position, so ylCategories must hold the same
                // items in the same order as the adapter's data.
                return ylCategories.get(position).spanSize;
            }
        });
        //设置布局
        mRecyclerView.setLayoutManager(manager);
        //设置适配器
        mRecyclerView.setAdapter(adapter);

        // Calling finish inside onCreate skips onResume, so no status request is made without a
        // msgID. groupId falls back to 1 only if its key is absent.
        if (getIntent() != null && getIntent().hasExtra("msgID")) {
            msgID = getIntent().getIntExtra("msgID", 1);
            groupId = getIntent().getIntExtra("groupId", 1);

        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen reloads the status and rebuilds the
        // list.
        LoadingDialog2 dialog2 = LoadingDialog2.show(this, "发送中...");
        RCManager.getInstance().checkAddMemberByPublicStatus(msgID, new OnSimpleCallback<InviteMsgInfo>() {
            @Override
            public void onCallback(boolean success, String errorReson, InviteMsgInfo result) {
                dialog2.dismiss();
                if (success) {
                    fromID = result.inviteId;
                    // The server's groupId replaces the intent value and is the one used when
                    // confirming.
                    groupId = result.groupId;
                    name.setText(result.inviteName);
                    Glide.with(InvitationDetailsActivity.this).load(result.invitePic).into(head);
                    // The count covers all invited people, both phones and TVs.
                    info.setText("邀请" + result.persons.size() + "位朋友进群");

                    List<InviteMsgInfo.InvitedPerson> list_phone = new ArrayList<>();
                    List<InviteMsgInfo.InvitedPerson> list_tv = new ArrayList<>();
                    for (InviteMsgInfo.InvitedPerson person : result.persons) {
                        // Only userType 0 gets a phone cell; every other type gets a TV cell.
                        if (person.userType == 0) {
                            person.spanSize = phoneSpanSize;
                            list_phone.add(person);
                        } else {
                            person.spanSize = tvSpanSize;
                            list_tv.add(person);
                        }
                    }
                    // The last phone's span is MaxSpanSize minus the spans of the other phones in
                    // its row, so it fills that row. For example, 3 phones give 20 - 10 = 10, and
                    // 5 phones give 20.
                    if (list_phone.size() > 0) {
                        //最后一个人需要补齐一行
                        list_phone.get(list_phone.size() - 1).spanSize = MaxSpanSize - (list_phone.size() - 1) % (MaxSpanSize / phoneSpanSize) * phoneSpanSize;
                    }
                    // Phones are added before TVs, so the stretched last phone closes the phone
                    // rows and TVs begin a fresh row.
                    ylCategories.clear();
                    ylCategories.addAll(list_phone);
                    ylCategories.addAll(list_tv);
                    // Whether status is 0 is passed to the adapter. Status 1 also disables the
                    // commit button and relabels it below.
                    adapter.replaceAll(ylCategories, result.status == 0);
                    if (result.status == 1) {
                        commit.setEnabled(false);
                        commit.setText("已确定");
                    }
                } else {
                    // A failed load leaves the screen without showing a message.
                    onBackPressed();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav:
                onBackPressed();
                break;
            case R.id.commit:
                addMemberByPublic();
                break;
        }
    }

    /**
     * Collects the userIds of the adapter's selected people and needs at least one. It sends them
     * with fromID, the groupId from the last load, a fixed 1 and msgID. On success the button is
     * disabled so the same confirmation cannot be sent twice. On failure the button stays enabled
     * so the user can retry.
     */
    private void addMemberByPublic() {
        List<String> addId = new ArrayList<>();
        for (InviteMsgInfo.InvitedPerson person : adapter.getSelectedList()) {
            addId.add(person.userId);
        }
        if ((addId.size()) == 0) {
            Toast.makeText(InvitationDetailsActivity.this, "最少选择1个新成员", Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingDialog2 dialog2 = LoadingDialog2.show(this, "发送中...");
        RCManager.getInstance().confirmAddMemberByPublic(fromID, groupId, addId, 1, msgID, new OnSimpleCallback2<Boolean>() {
            @Override
            public void onCallback(boolean success, int errorCode, String errorReson, Boolean result) {
                dialog2.dismiss();
                if (success) {
                    commit.setEnabled(false);
                } else {
                    Toast.makeText(InvitationDetailsActivity.this, "确认请求失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
