/*
 * Lets the user edit their nickname and save it to the server. onCreate reads the field key and
 * starting value from the launching intent and fills the box only for the username key. It also
 * adds an input filter and a text watcher; the watcher greys the save button while the text
 * matches the starting value. Saving sends the new nickname through RCManager behind a loading
 * dialog and, on success, returns RESULT_OK and closes.
 */
package com.sybeto.yidingdong.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.http.model.ReqParamUser;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.yidingdong.R;
import com.yl.filemodule.dialog.LoadingDialog2;
import com.yl.filemodule.utils.StatusBarUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditUserInfoActivity extends AppCompatActivity
{
	/**
	 * Keys a caller may pass as the "edit" extra; onCreate acts only on ACTION_USERNAME.
	 */
	public static final String ACTION_PIC = "pic";
	public static final String ACTION_USERNAME = "username";
	public static final String ACTION_COMPANY = "unit";
	public static final String ACTION_DEPT = "dept";
	public static final String ACTION_JOB = "job";

	private ImageView backText;
	private EditText editText;
	private TextView tvTips;
	private TextView save_btn;
	String param;
	String text;
	/**
	 * getStringExtra overwrites this default with null when the "edittext" extra is absent.
	 */
	String paramValue = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		StatusBarUtil.setColor(this, Color.BLACK);
		setContentView(R.layout.acticity_edit_userinfo);
		backText = findViewById(R.id.nav);
		save_btn = findViewById(R.id.save);
		editText = (EditText) findViewById(R.id.editText);
		tvTips = findViewById(R.id.tv_tip);
		Intent intent = getIntent();
		if (intent != null)
		{
			param = intent.getStringExtra("edit");
			paramValue = intent.getStringExtra("edittext");
		}
		if (!TextUtils.isEmpty(param) && ACTION_USERNAME.equals(param))
		{
			editText.setText(paramValue);
			editText.setHint("请输入昵称");
		}

		// Reject typed or pasted input containing special characters
		InputFilter specialCharFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// The whole inserted chunk is judged at once. Pasting "ab@c" finds "@" and returns
				// "", so nothing is inserted, while "abc" returns null and is kept as typed. Both
				// ASCII and full-width punctuation are matched.
				Pattern p = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
				Matcher m = p.matcher(source.toString());
				if (m.find())
					return "";
				return null;
			}
		};
		// setFilters replaces any filters already on the view, so this is the only one applied.
		editText.setFilters(new InputFilter[]{specialCharFilter});

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Compares the whole current text, so typing a change and then undoing it greys
				// the button again.
				if (TextUtils.equals(editText.getText().toString(), paramValue)) {
					save_btn.setBackgroundResource(R.drawable.shape_e1e1e1);
					save_btn.setTextColor(ContextCompat.getColor(EditUserInfoActivity.this, R.color.gray_7f7f7f));
				} else {
					save_btn.setBackgroundResource(R.drawable.green_07c160);
					save_btn.setTextColor(Color.WHITE);
				}
			}
		});

		findViewById(R.id.nav).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		findViewById(R.id.save).setOnClickListener(v -> {
			String update = editText.getText().toString();
			if (TextUtils.isEmpty(update)) {
				return;
			}
			if (TextUtils.equals(update, paramValue)) {
				return;
			}
			// This local shadows the param field; only the nickname is set on the request.
			ReqParamUser param = new ReqParamUser();
			LoadingDialog2 dialog2 = LoadingDialog2.show(EditUserInfoActivity.this, "保存中...");
			RCManager.getInstance().modifyUserInfo(param.setNickName(update), new OnSimpleCallback<String>() {
				@Override
				public void onCallback(boolean status, String message, String data) {
					dialog2.dismiss();
					// On failure only the dialog closes, and the screen stays open with the typed
					// text for another try.
					if (status) {
						setResult(RESULT_OK);
						finish();
					}
				}
			});

		});
	}
}
