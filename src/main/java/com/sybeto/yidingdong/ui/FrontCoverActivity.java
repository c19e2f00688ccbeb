/*
 * Lets the user replace a group's cover image. The current image is shown from the URL passed in,
 * a new one is picked or shot through the image picker, and the save button uploads it and stores
 * the result. The flow runs selectPhoto or takePhoto, then onActivityResult records imageFilePath,
 * then save calls upLoadFile. upLoadFile's OSS callback either goes straight to back or first
 * saves the URL to the group with RCManager. back hands the new URL to the caller as the
 * "imageUrl" extra with RESULT_OK, and the shared dialog field lets back and onFailure close the
 * loading dialog that upLoadFile opened.
 */
package com.sybeto.yidingdong.ui;

import android.app.Activity;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.sybeto.common.utils.OssUtils;
import com.sybeto.rclib.RCManager;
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

/**
 * 群封面
 */
public class FrontCoverActivity  extends AppCompatActivity {

  private static final String TAG = "FrontCoverActivity";

  /**
   * newInstance starts this screen for a result with this code, so the caller's onActivityResult
   * should match it and read the imageUrl extra.
   */
  public static final int REQUEST_CODE_FROM_MANAGER = 110;


  private ImageView headImg;
  private String imageUrl;

  /**
   * Local path of the picked image. It stays null until the picker returns, and save does nothing
   * while it is empty.
   */
  private String imageFilePath;


  private static final int REQUEST_CODE_TAKE = 109;


  private String groupId;

  private String groupType;

  private Dialog dialog;


  /**
   * Takes an Activity rather than a Context because the result comes back through
   * startActivityForResult.
   */
  public static void newInstance(Activity context, String imageUrl,String groupType,String groupId) {
    Intent intent = new Intent(context, FrontCoverActivity.class);
    intent.putExtra("imageUrl", imageUrl);
    intent.putExtra("groupType", groupType);
    intent.putExtra("groupId",groupId);
    context.startActivityForResult(intent, REQUEST_CODE_FROM_MANAGER);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    StatusBarUtil.setColor(this, Color.BLACK);
    setContentView(R.layout.acticity_edit_dpheadimage);
    Intent intent = getIntent();
    if (intent != null) {
      imageUrl = intent.getStringExtra("imageUrl");
      groupId=intent.getStringExtra("groupId");
      groupType=intent.getStringExtra("groupType");
    }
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
          return;
        }
        upLoadFile();
      }
    });



    // Shows the cover passed in by the caller until a new image is picked.
    GlideTools.loadImage(getBaseContext(),this.imageUrl, headImg);

  }

  /**
   * The View parameter fits the signature Android expects of a click handler named in a layout.
   * The picker is configured before each launch so its settings are in place whichever entry point
   * is used.
   */
  public void selectPhoto(View view) {
    ImagePickerUtil.configDPImagePicker();
    Intent intent1 = new Intent(this, ImageGridActivity.class);
    startActivityForResult(intent1, REQUEST_CODE_TAKE);
  }

  public void takePhoto(View view) {
    ImagePickerUtil.configDPImagePicker();
    Intent intent1 = new Intent(this, ImageGridActivity.class);
    // The TAKE extra is the only difference from selectPhoto. Both use REQUEST_CODE_TAKE, so their
    // results are handled the same way.
    intent1.putExtra("TAKE", true);
    startActivityForResult(intent1, REQUEST_CODE_TAKE);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The picker reports chosen images with ImagePicker.RESULT_CODE_ITEMS rather than RESULT_OK,
    // so every other result falls through untouched.
    if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
      if (data != null) {
        ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
        Log.d(TAG, " images:" + images.get(0).path);
        // Only the first selected image is used, and its path is stored before the request code is
        // checked.
        imageFilePath = images.get(0).path;
        if (requestCode == REQUEST_CODE_TAKE) {
          // The preview is drawn at 40 dp square, converted to pixels by dp2px.
          ImagePickerUtil.displayImage(this, images.get(0).path, headImg, dp2px(40), dp2px(40));
        } else if (requestCode == 1002) {
          ImagePickerUtil.displayImage(this, images.get(0).path, headImg, dp2px(40), dp2px(40));
        }
      } else {
        Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
      }
    }
  }

  private void upLoadFile() {
    File file = new File(imageFilePath);
    // Checked before the dialog is created, so a missing file never leaves a loading dialog on
    // screen.
    if (!file.exists()) {
      Toast.makeText(this, "图片文件不存在", Toast.LENGTH_SHORT).show();
      return;
    }

    dialog = showLoadImage();
    if (dialog != null && !dialog.isShowing()) {
      dialog.show();
    }


    OssUtil.uploadPicture2Device(file, new OssUtils.OnOssCallback() {

      @Override
      protected void onSuccess(String url) {

        // When the caller passed the literal string "groupId" as the id, the uploaded URL is
        // returned without calling saveGroupPicture.
        if ("groupId".equals(groupId)){
          back(url);
        }else {
          RCManager.getInstance().saveGroupPicture(groupId, url, groupType, new OnSimpleCallback<Boolean>() {
            @Override
            public void onCallback(boolean success, String s, Boolean aBoolean) {
              if (success){
                back(url);

              } else {
                // A failed save ends like a failed upload.
                onFailure();
              }
            }
          });

        }

      }

      @Override
      protected void onFailure() {
        super.onFailure();
        // Closes the loading dialog so it does not stay over the failure dialog, which is then
        // built on the UI thread through runOnUiThread.
        if (dialog!=null){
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
      protected void onProgress(long current, long total) {
        super.onProgress(current, total);
      }
    });
  }

  /**
   * Dismissing before finish keeps the loading dialog from outliving the activity's window.
   */
  private void back(String imagUlr){
    Intent intent = new Intent();
    intent.putExtra("imageUrl", imagUlr);
    setResult(RESULT_OK, intent);
    if (dialog!=null){
      dialog.dismiss();
    }
    finish();
  }

  /**
   * Returns the dialog unshown, and upLoadFile shows it. Touches outside do not close it, so it
   * stays up until back or onFailure dismisses it.
   */
  public Dialog showLoadImage() {
    final Dialog dialog = new Dialog(this, R.style.Theme_Light_Dialog);
    dialog.setCanceledOnTouchOutside(false);
    View dialog_view = LayoutInflater.from(this).inflate(R.layout.loadingimage_dialog1, null);
    Window window = dialog.getWindow();
    window.setGravity(Gravity.CENTER);

    WindowManager.LayoutParams lp = window.getAttributes();
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    window.setAttributes(lp);
    dialog.setContentView(dialog_view);
    return dialog;
  }

  public void showLoadImageFail() {
    // Unlike showLoadImage, this builds and shows its own dialog. Touching outside does not close
    // it, so it stays until its ok button is pressed.
    final Dialog dialog = new Dialog(this, R.style.Theme_Light_Dialog);
    dialog.setCanceledOnTouchOutside(false);
    View dialog_view = LayoutInflater.from(this).inflate(R.layout.loadingimage_fail_dialog, null);
    TextView textView = (TextView) dialog_view.findViewById(R.id.ok);
    Window window = dialog.getWindow();
    window.setGravity(Gravity.CENTER);
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    window.setAttributes(lp);
    dialog.setContentView(dialog_view);
    textView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  protected int dp2px(float dpValue) {
    // Rounds to the nearest pixel: 40 dp at density 2.75 gives 40 * 2.75 + 0.5 = 110.5, which the
    // cast cuts down to 110.
    final float scale = getResources().getDisplayMetrics().density;
    return (int) (dpValue * scale + 0.5f);
  }

}
