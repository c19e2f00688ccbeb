/*
 * Shows a version prompt that cannot be cancelled, with a version label, update notes, and cancel
 * and download buttons. setMessage and the two listener setters return the dialog for chaining and
 * must run before the first show, since onCreate reads the fields only once. Each button first
 * calls its optional listener and then dismisses the dialog.
 */
package com.sybeto.yidingdong.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sybeto.yidingdong.R;

public class NewVersionDialog extends Dialog {

	private View.OnClickListener cancelListener;

	private View.OnClickListener confirmListener;

	public NewVersionDialog(Context context) {
		super(context, R.style.setting_dialog);
	}

	String memo;
	String version;

	/**
	 * Text set after the dialog is first shown does not reach the views.
	 */
	public NewVersionDialog setMessage(String version, String memo) {
		this.version = version;
		this.memo = memo;
		return this;
	}

	TextView updateContent;

	TextView TVversion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_new_version);
		// Back and outside taps do nothing, so only the two buttons close it.
		setCancelable(false);

		updateContent = (TextView) findViewById(R.id.updateContent);
		TVversion = (TextView) findViewById(R.id.version);

		updateContent.setText(memo);
		TVversion.setText(version);

		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener != null){
					cancelListener.onClick(v);
				}
				dismiss();
			}
		});

		findViewById(R.id.downloadUpdate).requestFocus();

		findViewById(R.id.downloadUpdate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button ignores further taps made before dismissal finishes.
				v.setEnabled(false);
				if (confirmListener != null){
					confirmListener.onClick(v);
				}
				dismiss();
			}
		});
	}

	public NewVersionDialog setCancelListener(View.OnClickListener listener) {
		this.cancelListener = listener;
		return this;
	}

	public NewVersionDialog setConfirmListener(View.OnClickListener listener) {
		this.confirmListener = listener;
		return this;
	}

}
