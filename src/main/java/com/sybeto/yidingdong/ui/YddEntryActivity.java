/*
 * Entry screen whose register button opens YddRegisterActivity through its newInstance helper.
 */
package com.sybeto.yidingdong.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sybeto.common.base.BaseActivity;
import com.sybeto.yidingdong.R;

public class YddEntryActivity extends BaseActivity {

    /**
     * Adds no intent flags, so the context passed in must be able to start an activity on its own.
     */
    public static void newInstance(Context context){
        context.startActivity(new Intent(context,YddEntryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ydd_entry);
        findViewById(R.id.login_btn).setOnClickListener(view -> {

        });
        findViewById(R.id.register_btn).setOnClickListener(view -> {
            // mActivity, inherited from BaseActivity, is the launching context.
            YddRegisterActivity.newInstance(mActivity);
        });
    }
}
