/*
 * Lets the user replace their profile picture. onCreate shows the current picture from RCManager's
 * user, and selectPhoto or takePhoto open the image picker under one request code.
 * onActivityResult keeps the first picked path and previews it. Save then runs upLoadFile, which
 * checks the file exists, shows a loading dialog, uploads the file through OssUtil, and on a
 * returned URL saves it with modifyUserInfo. The screen returns RESULT_OK and closes only when
 * that save succeeds; a failed upload shows a failure dialog instead.
 */
package com.sybeto.yidingdong.ui;

import android.app.Dialog;
import android.content.Intent;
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

public class EditHeadImageActivity extends AppCompatActivity {

    private ImageView headImg;
    /**
     * Set only in onActivityResult; save does nothing while it is empty.
     */
    private String imageFilePath; // 图片的本地路径

    private static final String TAG = "EditHeadImageActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setColor(this, 0xFF000000);
        setContentView(R.layout.acticity_edit_headimage);

        headImg = findViewById(R.id.iv_head);

        findViewById(R.id.backText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(imageFilePath)) {
                } else {
                    upLoadFile();
                }

            }
        });

        // Assumes RCManager already holds a logged-in user; the preview starts from that user's
        // stored image path.
        GlideTools.loadImage(getBaseContext(), RCManager.getInstance().getUser().getImagePath(), headImg);

    }

    //跳转至图片选择
    public void selectPhoto(View view) {
        ImagePickerUtil.configImagePicker();
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, REQUEST_CODE_TAKE);
    }

    /**
     * Opens the same picker straight into the camera; the result arrives under the same request
     * code as selectPhoto, so onActivityResult handles both alike.
     */
    public void takePhoto(View view) {
        ImagePickerUtil.configImagePicker();
        Intent intent = new Intent(this, ImageGridActivity.class);
        intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true); // 是否是直接打开相机
        startActivityForResult(intent, REQUEST_CODE_TAKE);
    }


    private static final int REQUEST_CODE_TAKE = 101; //选择图片后回调值


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's own result code is tested, not RESULT_OK. Only the first picked item is
        // used, and a later pick overwrites the earlier path.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) { //自定义页面
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                Log.d(TAG, " images:" + images.get(0).path);
                imageFilePath = images.get(0).path;
                if (requestCode == REQUEST_CODE_TAKE) {
                    // The preview is drawn into a 40x40 dp box converted with dp2px.
                    ImagePickerUtil.displayImage(this, imageFilePath, headImg, dp2px(40), dp2px(40));
                } else if (requestCode == 1002) {
                    ImagePickerUtil.displayImage(this, imageFilePath, headImg, dp2px(40), dp2px(40));
                }
            } else {
                Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The existence check runs before the dialog is shown, so a missing file only toasts and
     * leaves no dialog open.
     */
    private void upLoadFile() {

// 上传时显示正在加载图片（Dialog)

        File f = new File(imageFilePath);

        if (!f.exists()) {
            Toast.makeText(this, "图片文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each upload creates a new dialog and stores it in the shared field that the callbacks
        // below dismiss.
        dialog = showLoadImage();
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

        OssUtil.uploadPicture2Device(f, new OssUtils.OnOssCallback() {
            @Override
            protected void onSuccess(String url) {

                // The upload URL becomes the user's picture. The dialog is dismissed on both
                // outcomes, but a failed profile save shows no message and the screen stays open.
                RCManager.getInstance().modifyUserInfo(new ReqParamUser().setPic(url), new OnSimpleCallback<String>() {
                    @Override
                    public void onCallback(boolean success, String error, String userId) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (success) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });

            }

            @Override
            protected void onFailure() {
                // The dialog is dismissed here, and the failure dialog is posted to the UI thread
                // because it creates and shows a new window.
                super.onFailure();
                // 失败时隐藏正在加载图片（Dialog)
                if (dialog != null) {
                    dialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadImageFail();
                    }
                });
            }

            @Override
            protected void onProgress(long currentSize, long totalSize) {
                super.onProgress(currentSize, totalSize);
            }
        });
    }


    /**
     * Written by upLoadFile and read by the upload callbacks; showLoadImage's local of the same
     * name only builds the dialog, and the caller shows it.
     */
    private Dialog dialog;

    // 点击确定后显示正在加载的图片弹出框
    public Dialog showLoadImage() {

        Dialog dialog = new Dialog(this, R.style.Theme_Light_Dialog);

        // The window is stretched to full width and sized to its content, centred;
        // showLoadImageFail repeats the same setup.
        dialog.setCanceledOnTouchOutside(false);

        View view = LayoutInflater.from(this).inflate(
                R.layout.loadingimage_dialog1, null);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER/*居中显示*/);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);

        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Creates a fresh dialog on each failure; its OK button is the only shown way to dismiss it,
     * since outside taps are ignored.
     */
    public void showLoadImageFail() {

        final Dialog dialog = new Dialog(this, R.style.Theme_Light_Dialog);

        dialog.setCanceledOnTouchOutside(false);

        View view = LayoutInflater.from(this).inflate(R.layout.loadingimage_fail_dialog, null);
        TextView okBtn = view.findViewById(R.id.ok);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER/*居中显示*/);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);

        dialog.setContentView(view);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    protected int dp2px(float v) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 40 dp at density 2.75 is 110.0, plus 0.5 gives 110.5,
        // truncated to 110.
        return (int) (v * scale + 0.5f);
    }


}
