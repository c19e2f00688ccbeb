/*
 * Shows the profile of an account given by token and account id, fetching it each time the screen
 * resumes. It uses the same layout as the User-based profile screen but hides the VIP section.
 * onResume issues two independent requests. One fills the profile views and stores the result in
 * friend. The other loads VIP recharge options into a two-column grid. Avatar and nickname taps
 * start edit screens with the launch token, and they act only once friend has been filled. Since
 * every return from an edit screen triggers onResume, the profile shown afterwards comes from a
 * fresh request.
 */
package com.sybeto.yidingdong.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.common.base.BaseActivity;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.Friend;
import com.sybeto.rclib.model.Recharges;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.adapter.VipRechargeAdapter;
import com.sybeto.yidingdong.util.GlideTools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ModifyDPLoginedActivity extends BaseActivity implements View.OnClickListener {
    private ImageView nav,head_big,head_small;
    private TextView name,dingdong_number,location,vip_message,vip_time,dp_nickname,nickName;;
    private Context mContext;
    private ConstraintLayout modify_head,edit_nickname,vip_layout;
    private RecyclerView recyclerView;
    private ArrayList<Recharges> recharges = new ArrayList<>();
    private VipRechargeAdapter vipRechargeAdapter;
    private String token,account;
    private Friend friend;
    private DateFormat bf;

    /**
     * Both extras are read with getStringExtra and passed unchanged to the profile request, so a
     * missing one arrives there as null.
     */
    public static void newInstance(Context context, String token ,String account) {
        Intent intent = new Intent(context, ModifyDPLoginedActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("account", account);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout is shared with ModifyDPActivity, so it holds the same view ids, including
        // vip_layout.
        setContentView(R.layout.acticity_modify_dp);
        Intent intent = getIntent();
        if(intent!=null){
            token = intent.getStringExtra("token");
            account = intent.getStringExtra("account");
        }
        mContext = this;
        nav = findViewById(R.id.nav);
        head_big = findViewById(R.id.head_big);
        head_small = findViewById(R.id.head_small);
        nickName = findViewById(R.id.nickName);
        dingdong_number = findViewById(R.id.dingdong_number);
        location = findViewById(R.id.location);
        vip_message = findViewById(R.id.vip_message);
        vip_time = findViewById(R.id.vip_time);
        dp_nickname = findViewById(R.id.dp_nickname);
        modify_head = findViewById(R.id.modify_head);
        edit_nickname = findViewById(R.id.edit_nickname);
        recyclerView = findViewById(R.id.recyclerView);
        vip_layout = findViewById(R.id.vip_layout);
        // Hiding the VIP section is the visible difference from the User-based screen.
        vip_layout.setVisibility(View.GONE);
        nav.setOnClickListener(this);
        modify_head.setOnClickListener(this);
        edit_nickname.setOnClickListener(this);
        bf = new SimpleDateFormat("yyyy-MM-dd");
        vipRechargeAdapter = new VipRechargeAdapter(this, recharges);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(vipRechargeAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback checks only whether data is null and ignores the success flag. Non-null
        // data fills all four profile views and sets friend, which onClick relies on.
        RCManager.getInstance().getUserInfo4TV(token, account, 0, new OnSimpleCallback<Friend>() {
            @Override
            public void onCallback(boolean success, String reason, Friend data) {
                // With no data, the views and friend keep whatever an earlier resume put there.
                if (data == null) {
                    return;
                }
                friend = data;
                GlideTools.loadImage(mContext,friend.getPic(),head_big);
                GlideTools.loadImage(mContext,friend.getPic(),head_small);
                nickName.setText("昵称："+friend.getNickName());
                dp_nickname.setText(friend.getNickName());
                dingdong_number.setText("叮咚号："+friend.getYddnumber());
                location.setText("地区："+friend.getHomeAddress());
            }
        });
        // This request is independent of the profile request, so the two callbacks may arrive in
        // either order.
        RCManager.getInstance().obtainVipRecharge(new OnSimpleCallback<ArrayList<Recharges>>() {
            @Override
            public void onCallback(boolean success, String reason, ArrayList<Recharges> data) {
                if(success) {
                    vipRechargeAdapter.replaceAll(data);
                } else {
                    Toast.makeText(mContext,reason,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * friend is assigned only in the profile callback, so the head and nickname branches do
     * nothing until that callback has delivered a profile.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.nav:
                finish();
                break;
            case R.id.modify_head:
                if (friend == null) {
                    break;
                }
                intent = new Intent(this, EditDPHeadImageActivity.class);
                intent.putExtra("imageUrl",friend.getPic());
                // The token comes from the launch intent, not from the fetched profile.
                intent.putExtra("token", token);
                startActivityForResult(intent, 11);
                break;
            case R.id.edit_nickname:
                if (friend == null) {
                    break;
                }
                intent = new Intent(this, EditDPNickNameActivity.class);
                intent.putExtra("edit", "nickname");
                intent.putExtra("edittext", friend.getNickName());
                intent.putExtra("token", token);
                startActivityForResult(intent, 10);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The nickname is only read into a local. The screen is repainted by the profile
            // request that onResume issues after this method returns.
            if (requestCode == 10) {
                String nickname = data.getStringExtra("nickname");
            }
        }
    }
}
