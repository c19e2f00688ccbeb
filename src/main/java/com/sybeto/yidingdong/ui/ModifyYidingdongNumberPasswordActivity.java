/*
 * Asks for the account password before the number can be changed. The typed text is hashed with
 * MD5Util.md5 and checked through RCManager; a match starts ModifyYidingdongNumberActivity while
 * this screen stays on the back stack. A forgot-password link opens a popup that offers to send a
 * verification code to the cached user's account. Once that code request succeeds, the popup
 * closes and ModifPasswordSendMessageActivity opens. Errors from either request are shown as
 * toasts with the returned reason.
 */
package com.sybeto.yidingdong.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.common.utils.encrypt.MD5Util;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.http.HttpUtils;
import com.sybeto.yidingdong.view.ClearAbleEditText2;
import com.yl.filemodule.utils.StatusBarUtil;

import org.json.JSONObject;

/**
 * 输入小叮当号密码
 */
public class ModifyYidingdongNumberPasswordActivity extends AppCompatActivity {

    private ImageView backText;
    String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";
    private TextView sure_btn;
    private ClearAbleEditText2 password_edit;
    private String param;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        StatusBarUtil.setColor(this, Color.BLACK);
        setContentView(R.layout.acticity_edit_yidingdong_number_password);
        backText = findViewById(R.id.nav);
        sure_btn = findViewById(R.id.sure_btn);
        password_edit = findViewById(R.id.password_edit);
        findViewById(R.id.nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //判断输入密码是否正确
                if (TextUtils.isEmpty(password_edit.getText().toString())){
                    // The click listener leaves the button clickable before any typing, so an
                    // empty field has to be rejected here before any request is made.
                    return;
                }
                hideBottomUIMenu();
                // Only the MD5 digest of the entered text is sent. success reports whether the
                // request completed and data reports whether the password matched, so a wrong
                // password and a failed request show different toasts.
                RCManager.getInstance().checkPassword(MD5Util.md5(password_edit.getText().toString()),new OnSimpleCallback<Boolean>(){
                    @Override
                    public void onCallback(boolean success, String reason, Boolean data) {
                        if(success){
                            if(data){   //密码正确
                                Intent intent = new Intent(mContext, ModifyYidingdongNumberActivity.class);
                                // This activity is not finished here, so backing out of the number
                                // screen returns to this password prompt.
                                startActivity(intent);
                            }else{
                                Toast.makeText(mContext, "密码错误", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(mContext, reason, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });


        findViewById(R.id.miss_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                misssPasswordPopupWindow();
            }
        });
        password_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Letter spacing is 0.4 em while there is text and 0 when the field is empty. The
                // confirm button is enabled, with white text on green, only for non-empty input.
                if (editable.length() > 0) {
                    password_edit.setLetterSpacing((float) 0.4);
                    sure_btn.setClickable(true);
                    sure_btn.setTextColor(-1);
                    sure_btn.setBackgroundResource(R.drawable.green_07c160);
                } else {
                    password_edit.setLetterSpacing(0);
                    sure_btn.setClickable(false);
                    sure_btn.setTextColor(ContextCompat.getColor(mContext, R.color.gray_666666));
                    sure_btn.setBackgroundResource(R.drawable.shape_e1e1e1);
                }
            }
        });
    }

    public void misssPasswordPopupWindow() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.modify_password_message, null);
        TextView noticeTv = popupView.findViewById(R.id.fail_notic);
        TextView confirm = popupView.findViewById(R.id.btn_delete);
        TextView cancelBtn = popupView.findViewById(R.id.btn_delete_cancle);
        // The message embeds the cached user's account, which the code request below also uses as
        // its target.
        noticeTv.setText("你的亿叮咚号当前已经绑定手机号，可以通过短信验证码重置亿叮咚号密码，是否发送验证码到" + RCManager.getInstance().getUser().getAccount() + "?");
        // 创建PopupWindow对象，指定宽度和高度
        PopupWindow mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);

        confirm.setSelected(true);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Disabled while the code request is in flight, so repeated taps send only one
                // request. Both callbacks re-enable it.
                confirm.setClickable(false);
                HttpUtils.getCode(RCManager.getInstance().getUser().getAccount(), 3, new YLCallbackHandler() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        confirm.setClickable(true);
                        // Dismissed before the next screen opens. On failure the popup stays open,
                        // so the user can retry or cancel.
                        mPopupWindow.dismiss();
                        Intent intent = new Intent(mContext, ModifPasswordSendMessageActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(int statusCode, int errorCode, String reason) {
                        confirm.setClickable(true);
                        toast(reason);
                    }
                });
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        // The popup is focusable and accepts outside touches, so tapping outside it dismisses it
        // as well as the cancel button.
        mPopupWindow.showAtLocation(password_edit, Gravity.CENTER, 0, 0);
    }

    private void toast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
    protected void hideBottomUIMenu() {
        // Same split as the number screen: API 12 to 18 sets the decor view's system UI visibility
        // to the value of View.GONE. API 19 and up hides the soft keyboard, and lower levels do
        // nothing.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
