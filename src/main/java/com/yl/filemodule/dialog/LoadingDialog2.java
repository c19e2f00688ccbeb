package com.yl.filemodule.dialog;

import android.content.Context;

/**
 * LoadingDialog that shows the caller's message instead of the default text.
 */
public class LoadingDialog2 extends LoadingDialog {

    public LoadingDialog2(Context context) {
        super(context);
    }

    public static LoadingDialog2 show(Context context, String message) {
        LoadingDialog2 dialog = new LoadingDialog2(context);
        dialog.message.setText(message);
        dialog.show();
        return dialog;
    }
}
