/*
 * Shows the registration layout and adds no logic of its own beyond what BaseActivity provides.
 */
package com.sybeto.yidingdong.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sybeto.common.base.BaseActivity;
import com.sybeto.yidingdong.R;

public class YddRegisterActivity extends BaseActivity {
    /**
     * Starts the screen with a plain intent from the given context, as YddEntryActivity does for
     * its register button.
     */
    public static void newInstance(Context context){
        context.startActivity(new Intent(context,YddRegisterActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ydd_register);
    }
}
