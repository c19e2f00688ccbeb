/*
 * Checks the SMS code sent from ModifPasswordActivity's popup and then moves to
 * MissPasswordActivity to set a new password. onCreate shows the account the code went to and ties
 * the next button's clickability and background to whether the code field has text. On next,
 * onClick sends the account, type 3 and the typed code to HttpUtils.checkCode. Success replaces
 * this screen with the reset screen, and failure leaves the user here with a toast.
 */
package com.sybeto.yidingdong.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.rclib.RCManager;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.http.HttpUtils;
import com.sybeto.yidingdong.view.ClearAbleEditText2;

import org.json.JSONObject;

public class ModifPasswordSendMessageActivity extends AppCompatActivity implements View.OnClickListener {
private ImageView backText;
private Button next_tep;
private TextView send_phone;
private TextView send_textview;
private String phone;
private ClearAbleEditText2 verificationCode_edit;

@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modif_password_send_message);
    backText = findViewById(R.id.nav);//返回按钮
    next_tep = findViewById(R.id.next_tep);//下一步按钮
    send_phone = findViewById(R.id.send_phone);//显示发送验证码的手机号
    send_textview = findViewById(R.id.send_textview);//验证码已发送的提示文字
    send_textview.setText(Html.fromHtml("我们已经发送了<font color=\"#07C160\">验证码</font>到你的手机："));
    // The shown number and the number sent to checkCode both come from the current user's account,
    // so they always match.
    phone=RCManager.getInstance().getUser().getAccount();
    send_phone.setText(phone);//显示发送验证码的手机号
    verificationCode_edit = findViewById(R.id.verificationCode_edit);
    backText.setOnClickListener(this);
    next_tep.setOnClickListener(this);
    // Clickability and background change together, so the green look always means the button will
    // respond. Clearing the field greys it out and turns clicks off.
    verificationCode_edit.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {if(s.length()>0){
            next_tep.setClickable(true);
            next_tep.setBackgroundResource(R.drawable.green_07c160);
        }else{
            next_tep.setClickable(false);
            next_tep.setBackgroundResource(R.drawable.shape_7f7f7f);
        }


        }
    });

        }


@Override
public void onClick(View view) {
        switch (view.getId()){
            case R.id.nav ://返回
                finish();
                break;
            case R.id.next_tep ://下一步
                // Uses the same account and type value 3 as the getCode call that sent the code,
                // so the server checks this code against that request.
                HttpUtils.checkCode(RCManager.getInstance().getUser().getAccount(), 3, verificationCode_edit.getText().toString(), new YLCallbackHandler() {

                    @Override
                    public void onSuccess(JSONObject json) {
                        Intent intent = new Intent(ModifPasswordSendMessageActivity.this, MissPasswordActivity.class);
                        startActivity(intent);
                        // Calling finish removes this screen, so going back from
                        // MissPasswordActivity skips the code entry.
                        finish();
                    }
                    @Override
                    public void onFailure(int statusCode, int errorCode, String reason) {
                        // The server's reason is ignored, so every failure shows the same
                        // invalid-code toast, network errors included.
                        toast("验证码不正确");
                    }});

                break;
            }
        }


@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

private void toast(String str) {
        Toast.makeText(this,str,Toast.LENGTH_SHORT).show();
        }
}
