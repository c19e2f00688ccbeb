/*
 * Shows the profile of a User handed over in the launching intent and lets the user change its
 * avatar and nickname. onCreate reads the User and wires the views. onResume then fills in the
 * avatar, labelled fields and VIP expiry from that User, and requests the VIP recharge options for
 * a two-column grid. It does this each time the screen comes back to the front. Taps on the head
 * or nickname rows open edit screens for a result. onActivityResult writes the returned value into
 * the held User, so the onResume that follows redisplays the new value rather than the old one.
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
import com.sybeto.rclib.model.Recharges;
import com.sybeto.rclib.model.User;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.adapter.VipRechargeAdapter;
import com.sybeto.yidingdong.util.GlideTools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ModifyDPActivity extends BaseActivity implements View.OnClickListener {
    private ImageView nav,head_big,head_small;
    private TextView name,dingdong_number,location,vip_message,vip_time,dp_nickname,nickName;;
    private Context mContext;
    private ConstraintLayout modify_head,edit_nickname;
    private RecyclerView recyclerView;
    private User user;
    private ArrayList<Recharges> recharges = new ArrayList<>();
    private VipRechargeAdapter vipRechargeAdapter;
    private DateFormat bf;

    /**
     * The User travels as an extra under "user", and onCreate reads it back with
     * getSerializableExtra and a cast.
     */
    public static void newInstance(Context context, User user) {
        Intent intent = new Intent(context, ModifyDPActivity.class);
        intent.putExtra("user", user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_modify_dp);
        Intent intent = getIntent();
        // Without an intent, user stays null and the first onResume closes the screen.
        if(intent!=null){
            user = (User) (intent.getSerializableExtra("user"));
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
        nav.setOnClickListener(this);
        modify_head.setOnClickListener(this);
        edit_nickname.setOnClickListener(this);
        // One pattern serves for both parsing and formatting the expiry, so a stored value with a
        // trailing time part still parses from its leading date and is shown with the time
        // dropped.
        bf = new SimpleDateFormat("yyyy-MM-dd");
        // The adapter gets the recharges list at construction; the grid stays empty until
        // replaceAll delivers fetched data.
        vipRechargeAdapter = new VipRechargeAdapter(this, recharges);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(vipRechargeAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishing here and returning keeps every later line from dereferencing a missing User.
        if(user==null) {
            finish();
            return;
        }
        // The same image path goes into both the large and the small avatar view.
        GlideTools.loadImage(mContext,user.getImagePath(),head_big);
        GlideTools.loadImage(mContext,user.getImagePath(),head_small);
        nickName.setText("昵称："+user.getNickName());
        dp_nickname.setText(user.getNickName());
        dingdong_number.setText("叮咚号："+user.getYddNumber());
        location.setText("地区："+user.getHomeAddress());
        // If the expiry text does not parse, vip_time keeps its earlier text, while the other
        // fields and the recharge request still proceed.
        try {
            Date date = bf.parse(user.getVipExpireTime());
            vip_time.setText("有效截止日期："+bf.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // This runs on every resume, including a return from an edit screen, so the grid is
        // refetched each time. On failure only a toast with the reason appears and the grid keeps
        // its previous items.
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

    @Override
    public void onClick(View view) {
        // Each handled branch replaces this placeholder; an unmatched id leaves it unused.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.nav:
                finish();
                break;
            case R.id.modify_head:
                intent = new Intent(this, EditDPHeadImageActivity.class);
                intent.putExtra("imageUrl",user.getImagePath());
                intent.putExtra("token",user.getToken());
                // Request code 11 routes the returned image URL to the avatar branch of
                // onActivityResult.
                startActivityForResult(intent, 11);
                break;
            case R.id.edit_nickname:
                intent = new Intent(this, EditDPNickNameActivity.class);
                intent.putExtra("edit", "nickname");
                intent.putExtra("edittext", user.getNickName());
                intent.putExtra("token", user.getToken());
                // Request code 10 routes the returned nickname to the nickname branch of
                // onActivityResult.
                startActivityForResult(intent, 10);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed edit returns without RESULT_OK and leaves both User and views
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {
                String nickname = data.getStringExtra("nickname");
                // Writing into the held User matters because onResume runs after this method and
                // repaints the nickname fields from the User.
                user.setNickName(nickname);
                nickName.setText("昵称："+user.getNickName());
                dp_nickname.setText(user.getNickName());
            }else if(requestCode == 11){
                String imageUrl = data.getStringExtra("imageUrl");
                // The returned URL is shown directly, without rereading it from the User.
                user.setPic(imageUrl);
                GlideTools.loadImage(mContext,imageUrl,head_big);
                GlideTools.loadImage(mContext,imageUrl,head_small);
            }
        }
    }
}
