/*
 * Edits a friend's remark, phone, description and card image. It takes a Friend from the intent,
 * fetches fresh details once on the first resume and fills the fields. The save button stays
 * enabled only while a field differs from the Friend that was passed in, or a card image has been
 * picked. Saving builds a ReqParamFriend for the friend id. With a picked image it uploads the
 * file first and sends the update from the upload callback; otherwise it sends at once. On success
 * it returns the Friend, with its new remark, as the result and finishes.
 */
package com.sybeto.yidingdong.ui.friend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.sybeto.common.utils.OssUtils;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.http.model.ReqParamFriend;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.Friend;
import com.sybeto.rclib.utils.ChatFactory;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.util.ImagePickerUtil;
import com.sybeto.yidingdong.util.OssUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.yl.filemodule.utils.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;

public class EditInfoActivity extends AppCompatActivity {

    EditText editTextTextPersonName;
    EditText editPhoneNumber;
    EditText editDescription;
    TextView edit;
    /**
     * The Friend from the intent. It is the baseline that updateSaveEnabled compares against, and
     * the fetched copy does not replace it. On success its remark is updated and it is returned to
     * the caller.
     */
    private Friend info;
    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_TAKE = 101;

    public static void newInstance(Activity activity, Friend info, int reqCode) {
        Intent intent = new Intent(activity, EditInfoActivity.class);
        intent.putExtra("friend", info);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.parseColor("#EDEDED"));
        setContentView(R.layout.activity_edit_info);

        findViewById(R.id.nav).setOnClickListener(v -> {
            onBackPressed();
        });

        edit = findViewById(R.id.edit);
        // Save starts disabled. The text watchers and a picked image are what turn it on.
        edit.setEnabled(false);

        edit.setOnClickListener(v -> {
            save();
        });

        editTextTextPersonName = findViewById(R.id.editTextTextPersonName);
        editPhoneNumber = findViewById(R.id.editPhoneNumber);
        editDescription = findViewById(R.id.editDescription);
        defEditImgBg = findViewById(R.id.defEditImgBg);
        defEditImgBg.setOnClickListener(v -> {
            editCard();
        });

        if (getIntent() != null) {
            // The extra is read only if present, so info stays null when none is passed; onResume
            // then skips the fetch.
            if (getIntent().getSerializableExtra("friend") != null) {
                info = (Friend) getIntent().getSerializableExtra("friend");
            }
        }

        editTextTextPersonName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Over 48 bytes: cut the remark back to its longest prefix of whole characters
                // that fits in 48 bytes
                if (!TextUtils.isEmpty(editable)) {
                    // This ends after one nested call. setText fires afterTextChanged again, but
                    // the cut text is at most 48 bytes, so the second pass is never over the
                    // limit. Example: 17 CJK characters are 51 bytes, cut to 16, which is 48
                    // bytes; 49 ASCII characters are cut to 48.
                    if (editable.toString().getBytes().length > 48) {
                        String text = ChatFactory.cutToBytes(editable.toString(), 48);
                        Log.i("fx_afterTextChanged", text);
                        editTextTextPersonName.setText(text);
                        // Moves the cursor to the end of the shortened text so typing continues
                        // from there.
                        editTextTextPersonName.setSelection(editTextTextPersonName.getText().length());
                    }
                }
                // Save is enabled while any field differs from the Friend or a card is picked.
                updateSaveEnabled();
            }
        });

        editDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSaveEnabled();
            }
        });


        editPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                updateSaveEnabled();

            }
        });
    }


    /**
     * Example: the Friend's remark is "A" and the field is changed to "AB": save becomes enabled.
     * Changing it back to "A" disables save again, unless imgPath is set. The Friend's getters are
     * the receivers of equals, so their values must be non-null.
     */
    private void updateSaveEnabled() {
        edit.setEnabled(!TextUtils.isEmpty(imgPath)
                || !info.getRemark().equals(editTextTextPersonName.getText().toString())
                || !info.getMemo().equals(editDescription.getText().toString())
                || !info.getPhone().equals(editPhoneNumber.getText().toString()));
    }

    /**
     * Guards onResume so the server fetch runs once per activity instance. Without it, returning
     * from the image picker would refetch and overwrite the user's edits.
     */
    private boolean isFirst = true;

    @Override
    protected void onResume() {
        super.onResume();

        if (isFirst && info != null) {
            isFirst = false;
            RCManager.getInstance().getFriendInfo(info.getUserId() + "", new OnSimpleCallback<Friend>() {
                @Override
                public void onCallback(boolean isSuc, String msg, Friend friend) {
                    if (isSuc) {
                        // Filling the fields fires the text watchers, so save enablement is
                        // recomputed against the intent's Friend, not the fetched one.
                        updateUI(friend);
                    } else {
                        Toast.makeText(EditInfoActivity.this, "好友信息获取失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void updateUI(Friend friend) {
        editTextTextPersonName.setText(friend.getRemark());
        editPhoneNumber.setText(friend.getPhone());
        editDescription.setText(friend.getMemo());
        // Leaves the layout's default image in place when the friend has no card.
        if (!TextUtils.isEmpty(friend.getCard())) {
            Glide.with(this).load(friend.getCard()).into(defEditImgBg);
        }
    }

    public void save() {
        // The local ReqParamFriend shadows the field, so this.info is used to read the friend id.
        if (info != null && editTextTextPersonName != null) {
            ReqParamFriend info = new ReqParamFriend(this.info.getFriendId() + "");
            if (!TextUtils.isEmpty(imgPath)) {
                // With a picked image, the update waits for the upload and carries the returned
                // URL as the card. Only onSuccess is overridden, so the update is sent from there
                // alone.
                OssUtil.uploadPicture2Device(new File(imgPath), new OssUtils.OnOssCallback() {
                    @Override
                    protected void onSuccess(String imgUrl) {
                        info.setCard(imgUrl);
                        updateInformation(info);
                    }
                });
            } else {
                updateInformation(info);
            }
        }
    }

    /**
     * Maps a null or empty field to the empty string, so the request carries "" rather than null.
     */
    private String getNotNullText(EditText editText) {
        if (TextUtils.isEmpty(editText.getText())) {
            return "";
        } else {
            return editText.getText().toString();
        }
    }

    /**
     * The text fields are read here, right before the request, so the values sent are those on
     * screen when the upload finishes or save runs.
     */
    private void updateInformation(ReqParamFriend info) {
        info.setRemark(getNotNullText(editTextTextPersonName));
        info.setMemo(getNotNullText(editDescription));
        info.setPhone(getNotNullText(editPhoneNumber));

        RCManager.getInstance().modifyFriendInfo(info, new OnSimpleCallback<String>() {
            @Override
            public void onCallback(boolean isSuc, String msg, String s) {
                if (isSuc) {

                    Intent intent = new Intent();
                    // Only the remark is copied back into the returned Friend. Phone, memo and
                    // card are sent to the server but are not set on the result extra.
                    EditInfoActivity.this.info.setRemark(editTextTextPersonName.getText().toString());
                    intent.putExtra("friend", EditInfoActivity.this.info);

                    setResult(RESULT_OK, intent);
                    finish();
                    // On success the server message is replaced by a fixed text; on failure the
                    // callback's message is toasted and the screen stays open.
                    msg = "修改成功";
                }
                Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    ImageView defEditImgBg;
    String imgPath;

    /**
     * ImagePickerUtil.getEditInfoImagePicker is called before the grid opens. The picked image
     * comes back in onActivityResult under REQUEST_CODE_TAKE.
     */
    public void editCard() {
        ImagePickerUtil.getEditInfoImagePicker();
        Intent intent = new Intent(this, ImageGridActivity.class);
        intent.putExtra("EditDetailContentActivity", true);
        startActivityForResult(intent, REQUEST_CODE_TAKE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the picker's RESULT_CODE_ITEMS with this screen's request code. The first
        // selected image becomes the card path, and save then sends it as the new card.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (requestCode == REQUEST_CODE_TAKE) {
                //添加图片返回
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && images.size() > 0) {
                    // Save is enabled directly here, because picking an image changes no text and
                    // so fires no watcher.
                    findViewById(R.id.edit).setEnabled(true);
                    imgPath = images.get(0).path;
                    Log.i("fx_images", images.get(0).path);
                    Glide.with(this).load(images.get(0).path).into(defEditImgBg);
                }
            }
        }
    }
}
