/*
 * Shows a login confirmation for a device whose MAC address arrives in the intent. Confirming
 * calls RCManager's broadcast login with that address and closes on success, while the close and
 * cancel buttons just finish. onClick picks the action by view id.
 */
package com.sybeto.yidingdong.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sybeto.common.base.BaseActivity;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.yidingdong.R;
import com.yl.filemodule.dialog.LoadingDialog2;

public class DPLoginActivity extends BaseActivity implements View.OnClickListener {
    private String macaddress;

    /**
     * The new-task flag allows starting this screen from a context that is not an activity.
     */
    public static void newInstanceInNewTask(Context context, String macaddress) {
        Intent intent = new Intent(context, DPLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("macaddress", macaddress);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_p_login);
        Intent intent = this.getIntent();
        if (intent != null) {
            // If the extra is missing, macaddress stays null and is passed on to the login like
            // that.
            this.macaddress = intent.getStringExtra("macaddress");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
            case R.id.cancelLogin:
                finish();
                break;
            case R.id.logIn:
                logIn();
                break;
        }
    }

    private void logIn() {
        // The dialog is dismissed in the callback on both outcomes; on failure the screen stays
        // open and shows the message, so the user can try again.
        final LoadingDialog2 loadingDialog2 = LoadingDialog2.show(this, "正在登录...");
        RCManager.getInstance().loginBroadcast(macaddress, 1, new OnSimpleCallback<String>() {
            @Override
            public void onCallback(boolean success, String msg, String response) {
                loadingDialog2.dismiss();
                if (success) {
                    finish();
                } else {
                    showToast(msg);
                }
            }
        });
    }
}
