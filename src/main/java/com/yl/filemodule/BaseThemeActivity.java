/*
 * Base for the picker screens: onCreate colors the status bar and registers the subclass's
 * lifecycle observer, so that observer must exist before super.onCreate runs. Selections go back
 * to the caller, and tapped items open the preview screen.
 */
package com.yl.filemodule;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;

import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.utils.StatusBarUtil;

import java.util.ArrayList;

public abstract class BaseThemeActivity extends AppCompatActivity {
    public int maxCount = 9;
    public String sendText = "发送";
    public boolean isSetSizeLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getStatusBarColor());
        getLifecycle().addObserver(getObserver());
    }

    /**
     * @return 返回Presenter对象
     */
    abstract public LifecycleObserver getObserver();

    /**
     * 获取状态栏的颜色
     *
     * @return 返回状态栏的颜色
     */
    abstract public int getStatusBarColor();

    /**
     * A null list finishes with RESULT_CANCELED and no data; any other list, even an empty one,
     * finishes with RESULT_OK and the list under the "data" extra.
     */
    public void goBackAndSetParameters(ArrayList<ABSModel> path) {
        if (path == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("data", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onModelItemClick(ABSModel model) {
        PreviewActivity.newInstance(this, model);
    }
}
