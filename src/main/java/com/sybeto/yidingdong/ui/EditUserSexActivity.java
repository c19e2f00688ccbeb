/*
 * Lets the user pick male or female and save the choice to the server. The current sex arrives as
 * the "edit" extra and preselects a row. Tapping either row moves the check image and sets
 * select_sex, which stays null until a tap if no extra was given. Saving sends a number rather
 * than the string through RCManager behind a loading dialog and returns RESULT_OK on success.
 */
package com.sybeto.yidingdong.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.http.model.ReqParamUser;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.yidingdong.R;
import com.yl.filemodule.dialog.LoadingDialog2;
import com.yl.filemodule.utils.StatusBarUtil;

public class EditUserSexActivity extends AppCompatActivity
{
    private ImageView backText;
    private TextView save_btn;
    private RelativeLayout man_layout;
    private RelativeLayout women_layout;
    private ImageView man_select_image;
    private ImageView women_select_image;
    /**
     * These display strings are both compared with the incoming extra and stored in select_sex.
     */
    public final String USERSEX_MAN = "男";
    public final String USERSEX_WOMEN = "女";
    private String select_sex;
    String param;
    String paramValue = "";
    /**
     * Number sent to the server: it starts at 1 and is set to 0 when woman is the selection being
     * saved.
     */
    int sexNum = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.BLACK);
        setContentView(R.layout.acticity_edit_sex);
        backText = (ImageView)findViewById(R.id.nav);
        save_btn = (TextView) findViewById(R.id.save);
        man_layout = findViewById(R.id.layout_man_sex);
        women_layout = findViewById(R.id.layout_woman_sex);
        women_select_image = findViewById(R.id.women_select_image);
        man_select_image = findViewById(R.id.man_select_image);
        Intent intent = getIntent();
        if (intent != null)
        {
            param = intent.getStringExtra("edit");
        }
        if (!TextUtils.isEmpty(param) )
        {
            // Only an exact "男" preselects man; any other non-empty value, such as "F", falls to
            // the else branch and preselects woman.
            if(USERSEX_MAN.equals(param))
            {
                select_sex = USERSEX_MAN;
                man_select_image.setVisibility(View.VISIBLE);
                women_select_image.setVisibility(View.INVISIBLE);
            }else{
                select_sex = USERSEX_WOMEN;
                man_select_image.setVisibility(View.INVISIBLE);
                women_select_image.setVisibility(View.VISIBLE);
            }
        }
        // The two row listeners keep one check image visible and keep select_sex matching it.
        women_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                man_select_image.setVisibility(View.INVISIBLE);
                women_select_image.setVisibility(View.VISIBLE);
                select_sex = USERSEX_WOMEN;
            }
        });

        man_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                man_select_image.setVisibility(View.VISIBLE);
                women_select_image.setVisibility(View.INVISIBLE);
                select_sex = USERSEX_MAN;
            }
        });

        findViewById(R.id.nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });


        findViewById(R.id.save).setOnClickListener(v -> {
            if (TextUtils.isEmpty(select_sex)) {
                return;
            }
            // Compared with the original extra, so saving the preselected sex does nothing; with
            // no extra, param is null and any tapped choice passes.
            if (TextUtils.equals(select_sex, param)) {
                return;
            }else{
                // Man needs no branch here because sexNum starts at 1.
                if(TextUtils.equals(select_sex, USERSEX_WOMEN)){
                    sexNum = 0;
                }

            }
            // Shadows the param field used above; only the sex number is put on the request.
            ReqParamUser param = new ReqParamUser();
            LoadingDialog2 dialog2 = LoadingDialog2.show(EditUserSexActivity.this, "保存中...");
            RCManager.getInstance().modifyUserInfo(param.setUserSex(sexNum), new OnSimpleCallback<String>() {
                @Override
                public void onCallback(boolean status, String message, String data) {
                    dialog2.dismiss();
                    // On failure only the dialog closes, and the screen stays open for another
                    // try.
                    if (status) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        });
    }
}
