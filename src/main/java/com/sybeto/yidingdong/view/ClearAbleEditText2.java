package com.sybeto.yidingdong.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The clearable EditText of the account and password screens.
 */
public class ClearAbleEditText2 extends ClearAbleEditText {
    public ClearAbleEditText2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
