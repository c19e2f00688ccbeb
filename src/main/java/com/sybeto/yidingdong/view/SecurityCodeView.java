/*
 * Takes a six-character code through an EditText with its cursor hidden and shows one character
 * per TextView slot. Each input is moved out of the EditText into stringBuilder, which holds the
 * code. afterTextChanged fills the slots, and the delete-key listener removes the last character.
 * InputCompleteListener hears when the sixth character arrives and when one is deleted.
 * getEditContent and clearEditText read or reset the buffer.
 */
package com.sybeto.yidingdong.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.listener.OnTextChangedListener;

public class SecurityCodeView extends RelativeLayout {
    private final String TAG = "SecurityCodeView";
    private EditText editText;
    private TextView[] codeTvs;
    private InputCompleteListener inputCompleteListener;
    /**
     * The entered code; its length is the index of the next empty slot.
     */
    private StringBuilder stringBuilder = new StringBuilder();


    public SecurityCodeView(Context context) {
        this(context, null);
    }

    public SecurityCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecurityCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The inflated layout must supply item_edittext and item_code_iv1 to item_code_iv6 for the
        // lookups below.
        View.inflate(context, R.layout.view_security_code, this);
        editText = findViewById(R.id.item_edittext);
        codeTvs = new TextView[6];
        codeTvs[0] = findViewById(R.id.item_code_iv1);
        codeTvs[1] = findViewById(R.id.item_code_iv2);
        codeTvs[2] = findViewById(R.id.item_code_iv3);
        codeTvs[3] = findViewById(R.id.item_code_iv4);
        codeTvs[4] = findViewById(R.id.item_code_iv5);
        codeTvs[5] = findViewById(R.id.item_code_iv6);

        editText.setCursorVisible(false);
        setListener();
    }

    public void requestFocus4Input() {
        editText.requestFocus();

    }


    private void setListener() {
        editText.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged " + s.toString() + "   ---   " + stringBuilder.toString());
                if (!TextUtils.isEmpty(s.toString())) {
                    // Once six characters are stored, further input is dropped.
                    if (stringBuilder.length() > codeTvs.length - 1) {
                        editText.setText("");
                        return;
                    }
                    stringBuilder.append(s);
                    editText.setText("");
                    // The listener gets the full six-character string before the slots are
                    // refreshed.
                    if (stringBuilder.length() == codeTvs.length) {
                        if (inputCompleteListener != null) {
                            inputCompleteListener.inputComplete(stringBuilder.toString());
                        }
                    }
                    // Rewrites every filled slot from the buffer, not only the newest one.
                    for (int i = 0; i < stringBuilder.length(); i++) {
                        codeTvs[i].setText(String.valueOf(stringBuilder.charAt(i)));
                    }

                }

            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {//输入完后按软键盘上的删除键
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key down only; returning true stops the EditText from handling the
                // delete itself.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (onKeyDelete()) return true;
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Removes the last character and blanks the slot at the new length, e.g. from four characters
     * it blanks slot 3. Nothing happens on an empty buffer.
     */
    public boolean onKeyDelete() {
        int delPosition = stringBuilder.length();
        if (delPosition > 0) {
            stringBuilder.delete(delPosition - 1, delPosition);
            codeTvs[stringBuilder.length()].setText("");
            if (inputCompleteListener != null)
                inputCompleteListener.deleteContent(true);
        }

        return false;
    }

    /**
     * 清空StringBuilder和各验证码格的内容
     */
    public void clearEditText() {
        // Unlike onKeyDelete, this does not notify inputCompleteListener.
        stringBuilder.delete(0, stringBuilder.length());
        for (TextView codeTv : codeTvs) {
            codeTv.setText("");
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }


    /**
     * May hold fewer than six characters.
     */
    public String getEditContent() {
        return stringBuilder.toString();
    }

    public interface InputCompleteListener {
        void inputComplete(String content);

        void deleteContent(boolean isDelete);
    }
}
