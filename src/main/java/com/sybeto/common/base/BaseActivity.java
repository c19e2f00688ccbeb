/*
 * Base activity that records itself in mActivity on create, forwards runtime permission results to
 * EasyPermissions and logs the granted or denied lists, and offers toast, keyboard and network
 * helpers. The toast helpers and isNetworkAvailable use mActivity, so they rely on onCreate having
 * run. On API 24 and up, setContentView also tries to make the decor view's semi-transparent
 * status bar color transparent through reflection.
 */
package com.sybeto.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.sybeto.common.utils.NetworkUtil;

import java.lang.reflect.Field;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    protected final String TAG = getClass().getSimpleName();
    protected Activity mActivity = null;
    private Toast mToast;

    /**
     * Shows a permission prompt whose confirm button opens the system settings screen that lists
     * applications. Cancel runs the caller's listener, which may be null.
     */
    protected static void showAppSettingDialog(final Context context, String permissionName, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context)
                .setTitle("申请权限")
                .setMessage("在设置-应用-权限中开启" + permissionName + "权限，以正常使用功能")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", cancelListener)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The field is private to the platform decor view and may be absent, so any exception from
        // the lookup or the write is swallowed and the layout stays as set.
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Class decorViewClazz = getWindow().getDecorView().getClass();
                Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                field.setAccessible(true);
                field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);  //改为透明
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * @description 判断当前网络是否是连接的
     */
    public boolean isNetworkAvailable() {
        // Shows a short toast when offline, so callers need not report the lost connection
        // themselves.
        boolean isConnected = NetworkUtil
                .isNetworkEnable(mActivity);
        if (!isConnected) {
            showToast("当前网络已断开！");
        }
        return isConnected;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forwarding is what makes EasyPermissions call onPermissionsGranted and
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Builds one log message per call: the request code, then each permission name on its own
        // line. An empty list logs only the header.
        StringBuilder builder = new StringBuilder();
        builder.append("onPermissionsGranted requestCode:");
        builder.append(requestCode);
        builder.append("\n");
        for (String perm : perms) {
            builder.append(perm);
            builder.append("\n");
        }
        //注意一定要设置onRequestPermissionsResult，不然收不到权限通过与否的回调
        Log.i(TAG, builder.toString());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        StringBuilder builder = new StringBuilder();
        builder.append("onPermissionsDenied requestCode:");
        builder.append(requestCode);
        builder.append("\n");
        for (String perm : perms) {
            builder.append(perm);
            builder.append("\n");
        }
        //注意一定要设置onRequestPermissionsResult，不然收不到权限通过与否的回调
        Log.i(TAG, builder.toString());
    }


    /**
     * Creates a new Toast on every call, unlike toast below.
     */
    protected void showToast(String msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showLongToast(String msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
    }

    protected void hideKeyboard() {
        // getSystemService can return null, hence the check; the keyboard hidden is the one tied
        // to the decor view's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public void toast(String content) {
        // Creates a single Toast lazily and then reuses it, changing only its text, so repeated
        // calls update one toast instead of making a new one each time.
        if (mToast == null) {
            mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        mToast.setText(content);
        mToast.show();
    }
}
