/*
 * A screen where tapping the ad image sends a recharge of the fixed amount 75 through RCManager. A
 * loading dialog stays up until the callback arrives, then a toast reports the outcome. On
 * success, RCManager is asked to refresh the user's info so values shown elsewhere can update. The
 * nav view acts like the back button.
 */
package com.sybeto.yidingdong.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.adapter.ChangeMangerAdapter;
import com.yl.filemodule.dialog.LoadingDialog2;
import com.yl.filemodule.utils.StatusBarUtil;

public class RechargeActivity extends AppCompatActivity {

    TextView title;
    private RecyclerView mRecyclerView;
    ChangeMangerAdapter mangerAdapter;
    private ImageView imgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        StatusBarUtil.setColor(this, Color.parseColor("#EDEDED"));
        imgView = findViewById(R.id.ad);
        imgView.setOnClickListener(view -> {
            recharge();
        });
        View nav = findViewById(R.id.nav);
        nav.setOnClickListener(view -> {
            onBackPressed();
        });
    }

    /**
     * Each tap sends its own request with its own dialog; the amount 75 is fixed here and cannot
     * be chosen by the user.
     */
    private void recharge() {
        LoadingDialog2 dialog2 = LoadingDialog2.show(RechargeActivity.this, "请求中...");
        RCManager.getInstance().recharge(75, new OnSimpleCallback<Boolean>() {
            @Override
            public void onCallback(boolean isSuc, String error, Boolean isRecharged) {
                // The dialog is dismissed before the branch, so it closes on both success and
                // failure. Only isSuc decides the toast; the Boolean result is not read.
                dialog2.dismiss();
                if (isSuc) {
                    Toast.makeText(RechargeActivity.this, "领取成功。", Toast.LENGTH_SHORT).show();
                    // Passing null means this screen does not wait for or react to the refresh
                    // result.
                    RCManager.getInstance().refreshMyInfo(null);
                } else {
                    Toast.makeText(RechargeActivity.this, "领取失败，请重新领取。", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
