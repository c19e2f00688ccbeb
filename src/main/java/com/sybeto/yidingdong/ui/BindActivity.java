/*
 * newInstance passes a company id and a token as extras; the screen shows the id and, when the
 * bind button is tapped, calls RCManager.bindYunbangAdmin. While the request runs, the button is
 * disabled and a loading dialog is shown; the callback undoes both. On success, the user's own
 * info is refreshed before the screen closes.
 */
package com.sybeto.yidingdong.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.sybeto.common.base.BaseActivity;
import com.sybeto.rclib.RCManager;
import com.sybeto.yidingdong.R;
import com.yl.filemodule.dialog.LoadingDialog2;

/**
 * Opened by a scanned bind QR code: confirms making the current user the Yunbang manager of the
 * company, with the token the code carries.
 */
public class BindActivity extends BaseActivity {
    private static final String EXTRA_COMPANY_ID = "EXTRA_COMPANY_ID";
    private static final String EXTRA_TOKEN = "EXTRA_TOKEN";

    public static void newInstance(Activity activity, String companyId, String token) {
        Intent intent = new Intent(activity, BindActivity.class);
        intent.putExtra(EXTRA_COMPANY_ID, companyId);
        intent.putExtra(EXTRA_TOKEN, token);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        // Must hold a decimal integer: Integer.parseInt below throws NumberFormatException for
        // null or for text such as "12a".
        final String companyId = getIntent().getStringExtra(EXTRA_COMPANY_ID);
        final String token = getIntent().getStringExtra(EXTRA_TOKEN);
        ((TextView) findViewById(R.id.company_tv)).setText("企业编号：" + companyId);
        findViewById(R.id.nav).setOnClickListener(v -> finish());
        findViewById(R.id.bind_btn).setOnClickListener(v -> {
            // Disabling the button stops a second tap from sending a duplicate bind request before
            // the first one answers.
            v.setEnabled(false);
            LoadingDialog2 dialog = LoadingDialog2.show(mActivity, "请求中...");
            RCManager.getInstance().bindYunbangAdmin(token, Integer.parseInt(companyId), (success, code, msg, data) -> {
                dialog.dismiss();
                // Re-enabled after a failure too, so the user can try again.
                v.setEnabled(true);
                // On failure, the server's msg is shown exactly as received.
                showToast(success ? "绑定成功" : msg);
                if (success) {
                    // The manager role comes with the refreshed profile.
                    RCManager.getInstance().refreshMyInfo((b, s, d) -> finish());
                }
            });
        });
    }
}
