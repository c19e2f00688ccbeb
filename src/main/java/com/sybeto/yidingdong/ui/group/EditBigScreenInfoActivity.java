/*
 * Lets the user edit a contact's remark, phone, description and card image, and saves them through
 * RCManager. newInstance passes a Friend in the "friend" extra. The first onResume refetches that
 * contact and fills the fields. Text watchers and the image picker result enable the save button
 * when a field differs from the passed Friend or an image was picked. save uploads a picked image
 * first, then updateInformation sends all three texts and returns the Friend with its new remark
 * as the activity result.
 */
package com.sybeto.yidingdong.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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

import java.io.File;
import java.util.ArrayList;

public class EditBigScreenInfoActivity extends AppCompatActivity {
    /**
     * Request code for the image picker grid, checked in onActivityResult.
     */
    private static final int REQUEST_CODE_TAKE = 0x00000065;
    /**
     * The Friend passed in. It is the baseline for updateSaveEnabled, gives the user id for the
     * refetch and the friend id for save, and stays null without an extra, in which case neither
     * the fetch nor save runs.
     */
    private Friend info;
    /**
     * Limits the refetch to the first onResume, so returning from the image picker does not
     * overwrite edits in progress.
     */
    private boolean isFirst = true;

    TextView edit;

    EditText editTextTextPersonName;
    EditText editPhoneNumber;
    EditText editDescription;
    ImageView defEditImgBg;

    /**
     * Local path of the picked image; when non-empty, save uploads it first and updateSaveEnabled
     * keeps the button enabled.
     */
    String imgPath;

    public static void  newInstance(Activity activity, Friend info , int reqCode){
        Intent intent = new Intent(activity, EditBigScreenInfoActivity.class);
        intent.putExtra("friend", info);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_big_screen_info);

        findViewById(R.id.nav).setOnClickListener(v -> onBackPressed());

        edit = findViewById(R.id.edit);
        // Starts disabled until a watcher or the picker finds a change.
        edit.setEnabled(false);
        findViewById(R.id.edit).setOnClickListener(v -> {
            save();
        });
        editTextTextPersonName = findViewById(R.id.editTextTextPersonName);
        editPhoneNumber = findViewById(R.id.editPhoneNumber);
        editDescription = findViewById(R.id.editDescription);
        defEditImgBg = findViewById(R.id.defEditImgBg);
        defEditImgBg.setOnClickListener(v -> editCard());
        if (getIntent() != null && getIntent().getSerializableExtra("friend") != null){
            info = (Friend) getIntent().getSerializableExtra("friend");
        }
        editTextTextPersonName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if(!TextUtils.isEmpty(s))
                {
                    // Over 48 bytes: cut to the longest prefix of whole characters within 48 bytes
                    if(s.toString().getBytes().length>48)
                    {
                        String text = ChatFactory.cutToBytes(s.toString(), 48);
                        Log.i("fx_afterTextChanged",text);
                        // The cut keeps whole characters and at most 48 bytes. setText fires this
                        // watcher again with the shorter text, which then passes the check.
                        editTextTextPersonName.setText(text);
                        editTextTextPersonName.setSelection(editTextTextPersonName.getText().length());
                    }
                }
                // Each watcher compares all fields with info, so any differing field enables save.
                updateSaveEnabled();
            }
        });
        editDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveEnabled();
            }
        });
        editPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveEnabled();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst && info != null) {
            isFirst = false;
            // The refetch keys on getUserId, while save builds its request from getFriendId.
            RCManager.getInstance().getFriendInfo( ""+ info.getUserId(), new OnSimpleCallback<Friend>() {
                @Override
                public void onCallback(boolean success, String msg, Friend data) {
                    Log.i("fx_onResume", ""+msg);
                    if (success){
                        // The setText calls in updateUI fire the watchers, so after the fill the
                        // save button shows whether the server values differ from the passed
                        // Friend.
                        updateUI(data);
                    }else {
                        Toast.makeText(EditBigScreenInfoActivity.this, "大屏信息获取失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }

    private void updateUI(Friend data) {
        editTextTextPersonName.setText(data.getRemark());
        editPhoneNumber.setText(data.getPhone());
        editDescription.setText(data.getMemo());
        // An empty card URL keeps the layout's default image in place.
        if (!TextUtils.isEmpty(data.getCard()))
            Glide.with(this).load(data.getCard()).into(defEditImgBg);
    }

    /**
     * With a picked image, the request goes out only from the upload's onSuccess, carrying the
     * uploaded path as card. Without one it is sent at once with no card set.
     */
    public void save(){
        if (info == null || editTextTextPersonName == null)
            return;
        // This local ReqParamFriend shadows the field, so below this.info is the Friend and info
        // is the request.
        ReqParamFriend info = new ReqParamFriend( ""+this.info.getFriendId());
        if (!TextUtils.isEmpty(imgPath)) {
            OssUtil.uploadPicture2Device(new File(imgPath), new OssUtils.OnOssCallback() {
                @Override
                protected void onSuccess(String path) {
                    info.setCard(path);
                    updateInformation(info);
                }
            });
        }else {
            updateInformation(info);
        }
    }

    /**
     * Example: with no image picked and the remark, memo and phone all equal to info's values,
     * save stays disabled. Typing "B" after remark "A" enables it, and deleting the "B" disables
     * it again.
     */
    private void updateSaveEnabled() {
        edit.setEnabled(!TextUtils.isEmpty(imgPath)
                || !info.getRemark().equals(editTextTextPersonName.getText().toString())
                || !info.getMemo().equals(editDescription.getText().toString())
                || !info.getPhone().equals(editPhoneNumber.getText().toString()));
    }

    private String getNotNullText(EditText editText){
        if (TextUtils.isEmpty(editText.getText())){
            return  "";
        }else {
            return editText.getText().toString();
        }
    }
    private void updateInformation(ReqParamFriend info){
        // All three texts are sent every time, changed or not, and empty fields go out as "".
        info.setRemark(getNotNullText(editTextTextPersonName));
        info.setMemo(getNotNullText(editDescription));
        info.setPhone(getNotNullText(editPhoneNumber));
        RCManager.getInstance().modifyFriendInfo(info, new OnSimpleCallback<String>() {
            @Override
            public void onCallback(boolean success, String msg, String data) {
                if (success){
                    Intent intent = new Intent();
                    // Only the remark is copied into the returned Friend; BigScreenInfoActivity
                    // shows that object's display name.
                    EditBigScreenInfoActivity.this.info.setRemark(editTextTextPersonName.getText().toString());
                    intent.putExtra("friend", EditBigScreenInfoActivity.this.info);
                    setResult(RESULT_OK, intent);
                    // msg is replaced after finish, so the toast shows the fixed success text; on
                    // failure it shows the server's message.
                    finish();
                    msg = "修改成功";
                }
                Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The grid returns its selection to onActivityResult under REQUEST_CODE_TAKE.
     */
    public void editCard() {
        ImagePickerUtil.getEditInfoImagePicker();
        Intent intent = new Intent(this, ImageGridActivity.class);
        intent.putExtra("EditDetailContentActivity", true);
        startActivityForResult(intent, REQUEST_CODE_TAKE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker reports with ImagePicker.RESULT_CODE_ITEMS rather than RESULT_OK. Only the
        // first picked item is used, both as the preview and as the file uploaded on save.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && requestCode == REQUEST_CODE_TAKE) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (images != null && images.size() > 0) {
                edit.setEnabled(true);
                imgPath = images.get(0).path;
                Log.i("fx_images", images.get(0).path);
                Glide.with(this).load(images.get(0).path).into(defEditImgBg);
            }
        }
    }
}
