/*
 * Lets the user pick a new number. The entered text is sent to RCManager to check whether it is
 * already taken. A taken number shows a full-screen failure popup, which the handler dismisses two
 * seconds later. A free number opens a confirmation popup whose button submits only once its radio
 * button is ticked. A successful update writes the number into the cached user, saves it and
 * closes the activity. The failure popup is kept in mPopupWindow so the delayed message can reach
 * it, while the confirmation popup lives only inside its own listeners.
 */
package com.sybeto.yidingdong.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.view.ClearAbleEditText2;
import com.yl.filemodule.utils.StatusBarUtil;

/**
 * 修改小叮当号
 */
public class ModifyYidingdongNumberActivity extends AppCompatActivity {

    private ImageView backText;
    private Activity mContext;
    String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";
    private TextView sure_btn;
    private ClearAbleEditText2 password_edit;
    private String param;
    private PopupWindow mPopupWindow;
    /**
     * Any message dismisses mPopupWindow, whatever its what code. It is only sent from the
     * duplicate branch, after failPopupWindow has assigned that field.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mPopupWindow.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.BLACK);
        setContentView(R.layout.acticity_modify_yidingdong_number);
        mContext = this;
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

                // setOnClickListener makes the view clickable, so the button can be tapped before
                // any text is typed. This empty check stops a blank number from reaching the
                // server.
                if (TextUtils.isEmpty(password_edit.getText().toString())){
                    return;
                }

                //检测号码是否被使用
                RCManager.getInstance().checkDingDongNumber(password_edit.getText().toString(), new OnSimpleCallback<Boolean>() {
                    @Override
                    public void onCallback(boolean success, String reason, Boolean data) {

                        if (success) {

                            // data is true when the number is already in use. So false leads to
                            // the confirmation popup and true leads to the failure popup.
                            if (!data) {       //修改
                                hideBottomUIMenu();
                                successPopupWindow();
                            } else {          //重复
                                failPopupWindow();
                                // Must come after failPopupWindow, which assigns mPopupWindow. The
                                // handler dismisses that popup 2000 ms later.
                                handler.sendEmptyMessageDelayed(1, 2000);
                            }
                        } else {
                            Toast.makeText(mContext, reason, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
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
                // Any non-empty text enables the button with white text on green (-1 is 0xFFFFFFFF
                // as an ARGB int). Clearing the field disables the button and restores the grey
                // style.
                if (editable.length() > 0) {
                    sure_btn.setClickable(true);
                    sure_btn.setTextColor(-1);
                    sure_btn.setBackgroundResource(R.drawable.green_07c160);
                } else {
                    sure_btn.setClickable(false);
                    sure_btn.setTextColor(ContextCompat.getColor(mContext, R.color.gray_666666));
                    sure_btn.setBackgroundResource(R.drawable.shape_e1e1e1);
                }

            }
        });
    }

    public void failPopupWindow() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.dialog_modify_yddnumber_fail, null);
        TextView textView=popupView.findViewById(R.id.tv);
        textView.setText("该叮咚号已经被使用");
        // 创建PopupWindow对象，指定宽度和高度
        mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        // Centred in the window with a 40 px horizontal offset. It stays until the delayed message
        // or an outside touch dismisses it.
        mPopupWindow.showAtLocation(password_edit, Gravity.CENTER, 40, 0);
    }

    /**
     * Mirrors whether the confirmation popup's radio button is ticked. Because it is a field
     * shared by every popup, successPopupWindow resets it to false each time it builds one.
     */
    boolean radioButton_select = false;

    public void successPopupWindow() {
        radioButton_select = false;
        View popupView = LayoutInflater.from(this).inflate(R.layout.dialog_modify_yddnumber_success, null);
        // 创建PopupWindow对象，指定宽度和高度
        PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        TextView numberTv = popupView.findViewById(R.id.yidingdong_number);
        TextView sure_button = popupView.findViewById(R.id.sure_button);
        RadioButton radioButton = popupView.findViewById(R.id.radioButton);

        // The number shown here and the one submitted below are both read from the edit field when
        // used, not captured once when the popup opens.
        numberTv.setText(password_edit.getText().toString());
        sure_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting requires the radio button to be ticked. The button colours set by the
                // radio listener only signal this.
                if (!radioButton.isChecked()) {
                    return;
                }
                RCManager.getInstance().updateDingDongNumber(password_edit.getText().toString(),new OnSimpleCallback<Boolean>(){
                    @Override
                    public void onCallback(boolean success, String reason, Boolean data) {
                        // The popup is dismissed on either outcome. On failure the server's reason
                        // is shown and the user stays here to try another number.
                        popupWindow.dismiss();
                        if(success){
                            // Updates the cached user so the new number is visible through
                            // RCManager, then persists it before closing.
                            RCManager.getInstance().getUser().setYddNumber(password_edit.getText().toString());
                            RCManager.getInstance().saveUserInfo();
                            finish();
                        }else{
                            Toast.makeText(mContext, reason, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A RadioButton cannot be unticked by tapping it, so this listener toggles it by
                // hand. The first tap ticks it and turns the confirm button green; the next tap
                // unticks it and turns the button grey. The flag is flipped after each tap.
                if (radioButton_select) {
                    radioButton.setChecked(false);
                    sure_button.setBackgroundResource(R.drawable.shape_f2f2f2);
                    sure_button.setTextColor(ContextCompat.getColor(mContext, R.color.gray_666666));
                } else {
                    radioButton.setChecked(true);
                    sure_button.setTextColor(0xffffffff);
                    sure_button.setBackgroundResource(R.drawable.green_07c160);
                }
                radioButton_select = !radioButton_select;
            }
        });

        popupWindow.showAtLocation(password_edit, Gravity.CENTER, 0, 0);

    }
    protected void hideBottomUIMenu() {
        // On API 12 to 18 the decor view's system UI visibility is set to the value of View.GONE.
        // On 19 and later only the soft keyboard is hidden. Below 12 nothing happens.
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
