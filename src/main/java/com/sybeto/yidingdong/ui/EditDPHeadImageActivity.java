/*
 * Replaces a device's profile picture. The current picture is loaded from the imageUrl extra, and
 * selectPhoto or takePhoto opens the image picker, whose first result is stored in imageFilePath
 * and previewed. Save uploads that file through OssUtil, then sends the returned string with the
 * token extra to RCManager.modifyUserInfo4TV. On success the local path goes back to the caller as
 * imageUrl. The loading dialog is shared through the dialog field between upLoadFile and its
 * callbacks.
 */
package com.sybeto.yidingdong.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sybeto.common.utils.OssUtils;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.http.model.ReqParamUser;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.util.GlideTools;
import com.sybeto.yidingdong.util.ImagePickerUtil;
import com.sybeto.yidingdong.util.OssUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.yl.filemodule.utils.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;

public class EditDPHeadImageActivity  extends AppCompatActivity {

    private static final String TAG = "EditHeadImageActivity";
    private ImageView headImg;
    /**
     * Used by both selectPhoto and takePhoto, so both results go through the same branch of
     * onActivityResult.
     */
    private static final int REQUEST_CODE_TAKE = 101;
    private String imageFilePath;
    private Dialog dialog;
    private String imageUrl;
    private String token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.BLACK);
        setContentView(R.layout.acticity_edit_dpheadimage);

        Intent intent =  getIntent();
        if (intent!=null){
            imageUrl = intent.getStringExtra("imageUrl");
            token = intent.getStringExtra("token");
        }
        headImg = (ImageView) findViewById(R.id.iv_head);
        findViewById(R.id.backText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save does nothing until a picture has been picked, since imageFilePath is only
                // set in onActivityResult.
                if (TextUtils.isEmpty(imageFilePath)){
                    return;
                }
                upLoadFile();
            }
        });
        GlideTools.loadImage(getBaseContext(), imageUrl,headImg);

    }
    public void selectPhoto(View v){
        ImagePickerUtil.configDPImagePicker();
        startActivityForResult(new Intent(this, ImageGridActivity.class), REQUEST_CODE_TAKE);
    }
    /**
     * Opens the same picker as selectPhoto, started with the TAKE extra set to true.
     */
    public void takePhoto(View v){
        ImagePickerUtil.configDPImagePicker();
        Intent intent = new Intent(this, ImageGridActivity.class);
        intent.putExtra("TAKE", true);
        startActivityForResult(intent, REQUEST_CODE_TAKE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's items result code is handled; any other result leaves imageFilePath
        // and the preview unchanged. Only the first returned item is used.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                Log.d(TAG, " images:" + images.get(0).path);
                imageFilePath = images.get(0).path;
                if (requestCode == REQUEST_CODE_TAKE) {
                    // Previews the picture at 40 dp each side, converted by dp2px; request code
                    // 1002 is previewed the same way.
                    ImagePickerUtil.displayImage(this, imageFilePath, headImg, dp2px(40), dp2px(40));
                }else if (requestCode == 1002) {
                    ImagePickerUtil.displayImage(this, imageFilePath, headImg, dp2px(40), dp2px(40));
                }
            } else {
                Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Checks that the file still exists before showing the loading dialog, so a missing file gives
     * a toast and no dialog.
     */
    private void upLoadFile() {
        File imageFile = new File(imageFilePath);
        if (!imageFile.exists()) {
            Toast.makeText(this, "图片文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog = showLoadImage();
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

        OssUtil.uploadPicture2Device(imageFile, new OssUtils.OnOssCallback() {
            @Override
            protected void onSuccess(String requestStr) {
                ReqParamUser user = new ReqParamUser();
                // The string returned by the upload is stored as the picture, paired with the
                // token the caller passed in.
                user.setPic(requestStr);
                user.setToken(token);
                RCManager.getInstance().modifyUserInfo4TV(user, new OnSimpleCallback<String>() {
                    @Override
                    public void onCallback(boolean success, String reason, String data) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // On failure the dialog closes and the screen stays open with no message;
                        // on success the local file path, not the uploaded string, is returned.
                        if (success){
                            Intent intent  = new Intent();
                            intent.putExtra("imageUrl",imageFilePath);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    }
                });
            }

            @Override
            protected void onFailure() {
                super.onFailure();
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The failure dialog is built through runOnUiThread, so it is created on the main
                // thread whichever thread the callback arrives on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadImageFail();
                    }
                });
            }

            @Override
            protected void onProgress(long progress, long max) {
                super.onProgress(progress, max);
            }
        });
    }
    /**
     * 上传图片 加载
     */
    public Dialog showLoadImage() {
        // Builds the loading dialog without showing it: centered, full width, content height, and
        // not closed by a touch outside; upLoadFile shows it.
        final Dialog dialog = new Dialog(this, R.style.Theme_Light_Dialog);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(this).inflate(R.layout.loadingimage_dialog1, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * 上传图片 失败
     */
    public void showLoadImageFail() {
        // Unlike showLoadImage, this shows the dialog itself, and its ok button dismisses it.
        final Dialog dialog = new Dialog(this, R.style.Theme_Light_Dialog);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(this).inflate(R.layout.loadingimage_fail_dialog, null);
        TextView clear = (TextView) view.findViewById(R.id.ok);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
    /**
     * Rounds dp to pixels by adding 0.5 before truncating; at density 3.0, 40 dp gives 120.5 and
     * so 120 px, and at 2.625 it gives 105.5 and so 105 px.
     */
    protected int dp2px(float val) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (val * scale + 0.5f);
    }
}
