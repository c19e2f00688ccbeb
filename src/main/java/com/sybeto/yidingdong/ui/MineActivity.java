/*
 * Profile screen showing the logged-in user's avatar, name, number, region, nickname and gender,
 * all read from RCManager's user object. Data is reloaded on every onResume, so edits made in the
 * editor screens launched from here show up on return. The only way out is the enterChatPage row,
 * which opens MainActivity and finishes, because back is swallowed.
 */
package com.sybeto.yidingdong.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sybeto.rclib.RCManager;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.util.GlideTools;
import com.sybeto.yidingdong.view.RoundRectImageView;
import com.yl.filemodule.utils.StatusBarUtil;

public class MineActivity extends AppCompatActivity implements View.OnClickListener {

    RoundRectImageView head;
    TextView name;
    TextView dingdong;
    TextView location;
    TextView myNickname;
    TextView myGender;

    public static void newInstance(Activity activity, int reqCode) {
        Intent intent = new Intent(activity, MineActivity.class);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView to tint the status bar to match the page background.
        StatusBarUtil.setColor(this, Color.parseColor("#EDEDED"));
        setContentView(R.layout.activity_mine);
        head = (RoundRectImageView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        dingdong = (TextView) findViewById(R.id.dingdong);
        location = (TextView) findViewById(R.id.location);
        myNickname = (TextView) findViewById(R.id.myNickname);
        myGender = (TextView) findViewById(R.id.myGender);
        findViewById(R.id.userInfo).setOnClickListener(this);
        findViewById(R.id.modifyMyGender).setOnClickListener(this);
        findViewById(R.id.modifyMyNickname).setOnClickListener(this);
        findViewById(R.id.enterChatPage).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate picks up values changed by the editor activities
        // started below.
        LoadData();
    }


    /**
     * Left empty so the back key does nothing; the user must leave through enterChatPage.
     */
    @Override
    public void onBackPressed() {
        //不能返回哦
    }

    private void LoadData() {
        Log.i("fx_LoadData", RCManager.getInstance().getUser().toString());
        GlideTools.loadImage(this, RCManager.getInstance().getUser().getImagePath(), head);
        name.setText(RCManager.getInstance().getUser().getName());
        dingdong.setText("叮咚号：" + RCManager.getInstance().getUser().getYddNumber());
        location.setText("地区：" + RCManager.getInstance().getUser().getHomeAddress());
        myNickname.setText(RCManager.getInstance().getUser().getNickName());
        // A gender value of 0 shows 女, and any other value shows 男.
        myGender.setText(RCManager.getInstance().getUser().getUserSex() == 0 ? "女" : "男");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.userInfo:
                // Request codes 11, 10 and 100 are not read through onActivityResult here; updated
                // values appear through LoadData in onResume.
                Intent intent = new Intent(this, EditHeadImageActivity.class);
                intent.putExtra("edit", "pic");
                intent.putExtra("edittext", "pic");
                startActivityForResult(intent, 11);
                break;
            case R.id.modifyMyNickname:
                Intent intent2 = new Intent(this, EditUserInfoActivity.class);
                intent2.putExtra("edit", "username");
                intent2.putExtra("edittext", RCManager.getInstance().getUser().getName());
                startActivityForResult(intent2, 10);
                break;
            case R.id.modifyMyGender:
                Intent intent3 = new Intent(this, EditUserSexActivity.class);
                // Passes the current gender label in the same 0 → 女 form used by LoadData.
                intent3.putExtra("edit", RCManager.getInstance().getUser().getUserSex() == 0 ? "女" : "男");
                startActivityForResult(intent3, 100);
                break;
            case R.id.enterChatPage:
                // finish() removes this screen so it is not left under MainActivity.
                MainActivity.newInstance(this);
                finish();
                break;
        }
    }
}
