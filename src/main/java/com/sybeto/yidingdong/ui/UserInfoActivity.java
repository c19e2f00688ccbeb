/*
 * Shows the signed-in user's profile, read from the RCManager singleton, and routes taps on its
 * rows to editor screens, a QR-code card screen or a logout confirmation. onCreate binds the views
 * and click handlers, then fills them through loadUserInfo. onResume calls loadUserInfo again, so
 * values changed in an editor appear when the user comes back. Logout goes through a full-screen
 * PopupWindow whose confirm button calls logout, and the task is cleared and the login screen
 * opened only when RCManager reports success.
 */
package com.sybeto.yidingdong.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.service.MessageService;
import com.sybeto.yidingdong.util.GlideTools;
import com.yl.filemodule.dialog.LoadingDialog2;
import com.yl.filemodule.utils.StatusBarUtil;

public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Sent as both the "edit" and "edittext" extras when the portrait editor is opened.
     */
    public  static  final String ACTION_PIC = "pic";
    private LinearLayout headimg_layout;
    private TextView tv_username,tv_unit,tv_job,tv_dept,tv_logout;
    private ImageView iv_photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.parseColor("#EDEDED"));
        setContentView(R.layout.activity_userinfo);
        iv_photo = findViewById(R.id.iv_photo);
        tv_username = findViewById(R.id.tv_username);
        tv_unit = findViewById(R.id.tv_unit);
        tv_job = findViewById(R.id.tv_job);
        tv_dept = findViewById(R.id.tv_dept);
        headimg_layout = findViewById(R.id.ll_portrait);
        headimg_layout.setOnClickListener(this);
        findViewById(R.id.ll_username).setOnClickListener(this);
        findViewById(R.id.ll_sex).setOnClickListener(this);
        findViewById(R.id.tv_destroy).setOnClickListener(this);
        findViewById(R.id.ll_qrCode).setOnClickListener(this);
        tv_logout = findViewById(R.id.tv_logout);
        tv_logout.setOnClickListener(this);
        // On a fresh start onResume follows right after onCreate, so the views are filled twice.
        loadUserInfo();
        findViewById(R.id.backText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Reads every value from RCManager.getInstance().getUser() on each call, so a user must be
     * present before this runs. A sex of 0 is shown as 女 (female) and any other value as 男 (male).
     * tv_unit, tv_job and tv_dept hold the sex, the home address and the number.
     */
    private void loadUserInfo() {
        Log.i("wqm","RCManager.getInstance().getUser():"+RCManager.getInstance().getUser().toString());
        GlideTools.loadImage(this, RCManager.getInstance().getUser().getImagePath(),iv_photo);
        tv_username.setText(RCManager.getInstance().getUser().getName());
        tv_unit.setText(RCManager.getInstance().getUser().getUserSex() == 0 ? "女" :"男");
        tv_job.setText(RCManager.getInstance().getUser().getHomeAddress());
        tv_dept.setText(RCManager.getInstance().getUser().getYddNumber());
    }

    @Override
    public void onClick(View v) {
        // Each editor is started with its own request code: 11 for the portrait, 10 for the name,
        // 100 for sex and 12 for the number. onActivityResult only passes these to the superclass,
        // so edited values reach the screen through onResume.
        switch (v.getId()){
            case R.id.ll_portrait:
                Intent intent = new Intent(UserInfoActivity.this,EditHeadImageActivity.class);
                intent.putExtra("edit",ACTION_PIC);
                intent.putExtra("edittext",ACTION_PIC);
                startActivityForResult(intent,11);
                break;
            case R.id.ll_username:
                 Intent usernameIntent = new Intent(UserInfoActivity.this,EditUserInfoActivity.class);
                usernameIntent.putExtra("edit","username");
                usernameIntent.putExtra("edittext", RCManager.getInstance().getUser().getName());
                startActivityForResult(usernameIntent,10);
                break;
            case R.id.ll_sex:
                Intent sexIntent = new Intent(UserInfoActivity.this,EditUserSexActivity.class);
                // The sex editor receives the display text 女 or 男, using the same 0-is-female
                // mapping as loadUserInfo.
                sexIntent.putExtra("edit", RCManager.getInstance().getUser().getUserSex() == 0 ? "女" :"男");
                startActivityForResult(sexIntent,100);
                break;
            case R.id.ll_dept:
                Intent numberIntent = new Intent(UserInfoActivity.this,EditYidingdongNumberActivity.class);
                numberIntent.putExtra("edit", RCManager.getInstance().getUser().getYddNumber());
                startActivityForResult(numberIntent,12);
                break;
            case R.id.tv_destroy:

                break;
            case R.id.ll_qrCode:
                startActivity(new Intent(UserInfoActivity.this, QRCodeBusinessCardActivity.class));
                break;
            case R.id.tv_logout:
                LogoutPopupWindow();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the confirmation on the delete_meeting layout and replaces its title and image. The
     * -1 width and height are MATCH_PARENT, so the popup covers the window, and the final true
     * makes it focusable.
     */
    public void LogoutPopupWindow() {
        View contentView = LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.delete_meeting, null);
        TextView title = contentView.findViewById(R.id.fail_notic);
        TextView btnDelete = contentView.findViewById(R.id.btn_delete);
        TextView btnCancel = contentView.findViewById(R.id.btn_delete_cancle);
        ImageView imgBg = contentView.findViewById(R.id.pop_delete_pic);
        imgBg.setImageResource(R.mipmap.pop_watching);
        title.setText("确定退出?");
        PopupWindow mPopupWindow = new PopupWindow(contentView,-1, -1, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        btnDelete.setSelected(true);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before logout starts, so only the loading dialog stays
                // visible during the request.
                mPopupWindow.dismiss();
                logout();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        // tv_username only provides the window token, and Gravity.CENTER with zero offsets centres
        // the popup.
        mPopupWindow.showAtLocation(tv_username, Gravity.CENTER, 0, 0);

    }

    /**
     * The loading dialog is dismissed on both outcomes. On success the message service is stopped,
     * and the login screen starts with NEW_TASK | CLEAR_TASK, which removes every activity of the
     * current task, this one included. On failure the reason is shown as a toast and the user
     * stays on this screen.
     */
    private void logout() {
        LoadingDialog2 dialog2 = LoadingDialog2.show(this,"正在退出");
        RCManager.getInstance().logout(new OnSimpleCallback<Boolean>() {
            @Override
            public void onCallback(boolean success, String reason, Boolean data) {
                dialog2.dismiss();
                if (success) {
                    stopService(new Intent(UserInfoActivity.this, MessageService.class));
                    Intent intent = new Intent(UserInfoActivity.this, YDDLoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
