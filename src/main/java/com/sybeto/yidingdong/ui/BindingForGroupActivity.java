/*
 * Shows a screen that binds the current user as group owner of a device identified by a product
 * number, or lets them ask for the owner to be changed. onCreate asks the server whether the
 * device is already bound, stores the current binder's id, name and avatar from the reply, and
 * only then places one of two fragments into root_layout or closes. The activity serves as the
 * fragments' BindingCallback: they read the product number and binder details from it and call
 * becomeBinder or changeBinder, which send the matching request and close the screen on success.
 */
package com.sybeto.yidingdong.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sybeto.common.base.BaseActivity;
import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.rclib.RCManager;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.db.AdStoreDbHelper;
import com.sybeto.yidingdong.fragment.BindingGroupFragment;
import com.sybeto.yidingdong.fragment.ChangeBinderFragment;
import com.sybeto.yidingdong.http.HttpUtils;
import com.sybeto.yidingdong.listener.BindingCallback;

import org.json.JSONObject;

public class BindingForGroupActivity extends BaseActivity implements BindingCallback {

    /**
     * Intent extra keys shared by newInstance and onCreate.
     */
    private static final String EXTRA_PRODUCT_NUM = "EXTRA_PRODUCT_NUM";
    private static final String EXTRA_UUID = "EXTRA_UUID";

    /**
     * The product number is required, because onCreate closes the screen when it is null or empty.
     * The uuid may be null and is passed unchanged to both the check request and the bind request.
     */
    public static void newInstance(Context context, String productNum, String uuid) {
        Intent intent = new Intent(context, BindingForGroupActivity.class);
        intent.putExtra(EXTRA_PRODUCT_NUM, productNum);
        intent.putExtra(EXTRA_UUID, uuid);
        context.startActivity(intent);
    }

    private String productNum;
    private String uuid;
    /**
     * Filled in from the check response. optString returns "" for a missing key, so these are
     * never null once the check has succeeded.
     */
    private String binderUserId;
    private String binderUserName;
    private String binderUserAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_fro_group);
        TextView titleTextView = findViewById(R.id.title_tv);
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        productNum = getIntent().getStringExtra(EXTRA_PRODUCT_NUM);
        uuid = getIntent().getStringExtra(EXTRA_UUID);
        Log.d(TAG, "productNum="+productNum);
        // Stops before any network call, so the server is never asked about an empty product
        // number.
        if (TextUtils.isEmpty(productNum)) {
            showToast("参数不可为空");
            finish();
            return;
        }

        // Any failure of the check shows the server's error text and closes the screen.
        HttpUtils.checkYbHasBound(productNum, uuid, new YLCallbackHandler() {
            @Override
            public void onFailure(int statusCode, int errorCode, String errorString) {
                showToast(errorString);
                finish();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.i("wqm", "json=" + jsonObject.toString());

                String result = jsonObject.optString("result");
                binderUserId = jsonObject.optString("userid_bind");
                binderUserName = jsonObject.optString("username_bind");
                binderUserAvatar = jsonObject.optString("useravatar_bind");
                Log.d(TAG, "result: "+result);
                Log.d(TAG, "binderUserId: "+binderUserId);
                Log.d(TAG, "binderUserName: "+binderUserName);
                Log.d(TAG, "binderUserAvatar: "+binderUserAvatar);

                // Only the exact string "0" leads to the bind fragment. Any other value, including
                // "" when the key is missing, goes to the change branch.
                if (TextUtils.equals(result, "0")) {
                    // 用户可以绑定为群主
                    titleTextView.setText("捆绑成为群主");
                    FragmentManager fm = getSupportFragmentManager();
                    // commitNowAllowingStateLoss runs the replace at once and does not throw if
                    // the reply arrives after the activity has saved its state.
                    fm.beginTransaction()
                            .replace(R.id.root_layout, new BindingGroupFragment())
                            .commitNowAllowingStateLoss();

                } else {
                    // 用户不能绑定，只能提交变更申请
                    // 设备绑定者不是自己时才去申请变更群主
                    if (!TextUtils.equals(binderUserId, RCManager.getInstance().getUser().getUid())) {
                        // The binder id is compared with the logged-in user's uid. If they match,
                        // the user already owns the device, there is nothing to request, and the
                        // screen simply closes.
                        titleTextView.setText("申请变更群主");
                        FragmentManager fm = getSupportFragmentManager();
                        fm.beginTransaction()
                                .replace(R.id.root_layout, new ChangeBinderFragment())
                                .commitNowAllowingStateLoss();
                    } else {
                        finish();
                    }
                }
            }
        });


    }

    @Override
    public String getProductNum() {
        return productNum;
    }

    /**
     * Sends the bind request with the current user's token. On failure it only shows a toast and
     * the screen stays open, so the fragment can try again.
     */
    @Override
    public void becomeBinder() {
        HttpUtils.bindYb(RCManager.getInstance().getUser().getToken(), productNum, uuid, new YLCallbackHandler() {
            @Override
            public void onFailure(int statusCode, int errorCode, String errorString) {
                showToast(errorString);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.i("wqm", "becomeBinder json=" + jsonObject.toString());

                showToast("绑定成功");

                // Writes the current uid against this product number in the local store, so local
                // data matches the server before the screen closes.
                AdStoreDbHelper.getInstance(mActivity).updateYBForYBid(productNum,
                        RCManager.getInstance().getUser().getUid());

                finish();
            }
        });
    }

    /**
     * Sends an unbind request for this product number with an empty third argument. On success the
     * screen just closes, and unlike becomeBinder it does not update the local store.
     */
    @Override
    public void changeBinder() {
        HttpUtils.unBind(RCManager.getInstance().getUser().getToken(), productNum, "",
                new YLCallbackHandler() {
                    @Override
                    public void onFailure(int statusCode, int errorCode, String errorString) {
                        showToast(errorString);
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        Log.i("wqm", "unBind json=" + jsonObject.toString());
                        finish();
                    }
                });
    }

    /**
     * Returns null until the check request has succeeded.
     */
    @Override
    public String getGrouperName() {
        return binderUserName;
    }

    @Override
    public String getAvatarUrl() {
        return binderUserAvatar;
    }
}
