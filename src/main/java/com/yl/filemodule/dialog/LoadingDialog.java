/*
 * A Dialog whose constructor builds the whole view, so callers only choose when to show it. The
 * package-private message field lets LoadingDialog2 set its text.
 */
package com.yl.filemodule.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.yl.filemodule.R;

/**
 * Modal spinner with a line of text; touching outside does not close it.
 */
public class LoadingDialog extends Dialog {

    final TextView message;

    public LoadingDialog(Context context) {
        super(context);
        // Has to come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        message = findViewById(R.id.message);
    }

    public static LoadingDialog show(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();
        return dialog;
    }
}
