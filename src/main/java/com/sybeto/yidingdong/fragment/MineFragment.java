/*
 * Shows the logged-in user's avatar, name and number, and sends each row tap to its screen or to
 * the update check. The context it uses for intents, image loading and the update manager comes
 * from setmContext, not from the fragment itself, so the host must call that before the view is
 * resumed or tapped.
 */
package com.sybeto.yidingdong.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtedex.updatemanager.UpdateInfo;
import com.galtedex.updatemanager.UpdateManager;
import com.sybeto.common.base.BaseFragment;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.model.User;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.ui.ChangeMangerActivity;
import com.sybeto.yidingdong.ui.IncomeAndExpenditureRecordsActivity;
import com.sybeto.yidingdong.ui.ModifPasswordActivity;
import com.sybeto.yidingdong.ui.RechargeActivity;
import com.sybeto.yidingdong.ui.UserInfoActivity;
import com.sybeto.yidingdong.util.GlideTools;
import com.sybeto.yidingdong.view.NewVersionDialog;

/**
 * The settings tab: my profile summary and the entries to profile, password, recharge, records,
 * manager change and the update check.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set only by setmContext; every method below depends on it.
     */
    private Context mContext;
    private ImageView head;
    private TextView name;
    private TextView dingdong;

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Wires one listener, this fragment, to six rows; onClick tells them apart by view id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        head = view.findViewById(R.id.head);
        name = view.findViewById(R.id.name);
        dingdong = view.findViewById(R.id.dingdong);
        view.findViewById(R.id.userInfo).setOnClickListener(this);
        view.findViewById(R.id.modifyPassword).setOnClickListener(this);
        view.findViewById(R.id.recharge).setOnClickListener(this);
        view.findViewById(R.id.records).setOnClickListener(this);
        view.findViewById(R.id.changeManager).setOnClickListener(this);
        view.findViewById(R.id.checkUpdate).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Profile edits made in UserInfoActivity show when the tab is back.
        User user = RCManager.getInstance().getUser();
        // The user is used without a null check, so this assumes a logged-in session whenever the
        // tab resumes.
        GlideTools.loadImage(mContext, user.getImagePath(), head);
        name.setText(user.getName());
        dingdong.setText("叮咚号：" + user.getYddNumber());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userInfo:
                startActivity(new Intent(mContext, UserInfoActivity.class));
                break;
            case R.id.modifyPassword:
                startActivity(new Intent(mContext, ModifPasswordActivity.class));
                break;
            case R.id.recharge:
                startActivity(new Intent(mContext, RechargeActivity.class));
                break;
            case R.id.records:
                // Records opens through that activity's own static starter, which takes the
                // context, instead of an intent built here.
                IncomeAndExpenditureRecordsActivity.newInstance(mContext);
                break;
            case R.id.changeManager:
                startActivity(new Intent(mContext, ChangeMangerActivity.class));
                break;
            case R.id.checkUpdate:
                checkUpdate();
                break;
        }
    }

    /**
     * Same check as MainActivity's at start, but it answers "already the latest" or offers the new
     * version in a dialog.
     */
    private void checkUpdate() {
        // The version database lives under the app's own data directory, named by package, and
        // downloads go to the cache directory.
        String appPkgName = mContext.getPackageName();
        final UpdateManager updateManager = UpdateManager.getInstance(mContext, "/data/data/" + appPkgName + "/databases/appversion.db",
                mContext.getCacheDir().getAbsolutePath(), appPkgName);
        updateManager.check(new UpdateManager.OnUpdateInfoCallBack() {
            @Override
            public void OnUpdateInfo(final UpdateInfo updateInfo) {
                // Nothing is shown when the check returns no info, or when the fragment is no
                // longer added by the time the callback runs.
                if (updateInfo == null || !isAdded()) {
                    return;
                }
                // The dialog shows the new version and its notes; confirming starts the download
                // with the URL, app name and notes from the same info.
                new NewVersionDialog(mContext)
                        .setMessage(updateInfo.getVersion(), updateInfo.getMemo())
                        .setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateManager.NomalUpdate(updateInfo.getAppDownLoadUrl(), updateInfo.getAppName(), updateInfo.getMemo());
                            }
                        })
                        .show();
            }
        });
    }
}
