/*
 * Shows a group's business card. onCreate reads the serialized YLGroup from the launch intent and
 * builds a combined-avatar view, picking one of two view types by whether the group contains a
 * smart device. It adds that view into the imageHolder frame, shows the group name, and draws a QR
 * code whose payload is a small JSON object holding the group id. Callers start it with
 * newInstance. If the extra is missing or is not a YLGroup, the activity finishes before any of
 * this runs.
 */
package com.sybeto.yidingdong.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sybeto.common.utils.DensityUtil;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.util.ZxingTools;
import com.sybeto.yidingdong.view.MultiPlayerAvatarImageGroup;
import com.sybeto.yidingdong.view.MultiPlayerAvatarImageGroupWithScreen;
import com.sybeto.yidingdong.view.RoundRectImageView;
import com.yl.filemodule.utils.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupQRCodeBusinessCardActivity extends AppCompatActivity {

    public static final int CODE_GROUP_MANAGER_ACTIVITY = 0X80;
    /**
     * Intent key under which newInstance stores the group and onCreate reads it back; both sides
     * must use this same constant.
     */
    public static final String EXTRA_GROUP = "EXTRA_GROUP_NAME";
    ImageView qrCode;
    TextView name;
    ImageView gender;
    TextView location;
    /**
     * Holds whichever avatar view onCreate builds in code; it is not inflated from the layout, so
     * bindTarget attaches it to the view tree.
     */
    ViewGroup headPortrait;
    RoundRectImageView roundRectImageView;
    private YLGroup group;

    /**
     * Uses startActivityForResult, so requestCode comes back to the caller's onActivityResult. The
     * group travels as a Serializable extra.
     */
    public static void newInstance(Activity context, YLGroup group, int requestCode) {
        Intent intent = new Intent(context, GroupQRCodeBusinessCardActivity.class);
        intent.putExtra(EXTRA_GROUP, group);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.parseColor("#EDEDED"));
        setContentView(R.layout.activity_group_qr_business_card);
        findViewById(R.id.nav).setOnClickListener(v -> finish());
        // The instanceof check guards the cast. A missing extra is null, fails the check, and
        // leaves group null for the test below.
        if (getIntent().getSerializableExtra(EXTRA_GROUP) instanceof YLGroup)
            group = (YLGroup) getIntent().getSerializableExtra(EXTRA_GROUP);
        // Finish and return before any view setup, because every later step dereferences group.
        if (null == group) {
            finish();
            return;
        }
        // Only the value 1 selects the variant with a screen; any other value uses the plain
        // avatar group.
        if (group.getIsContainSmartDevice() == 1) {
            MultiPlayerAvatarImageGroupWithScreen multiPlayerAvatarImageGroupWithScreen = new MultiPlayerAvatarImageGroupWithScreen(this, null);

            headPortrait = multiPlayerAvatarImageGroupWithScreen;
            multiPlayerAvatarImageGroupWithScreen.setImageList(group.getGroupCombineUrls());
        } else {
            MultiPlayerAvatarImageGroup multiPlayerAvatarImageGroup = new MultiPlayerAvatarImageGroup(this, null);

            headPortrait = multiPlayerAvatarImageGroup;
            multiPlayerAvatarImageGroup.setImageList(group.getGroupCombineUrls());
        }
        // The background is set after the branch, so both variants get the same background.
        headPortrait.setBackground(getResources().getDrawable(R.drawable.shape_8f8f8f));
        // Must run after setContentView, because bindTarget looks up imageHolder in the inflated
        // layout.
        bindTarget(headPortrait);
        qrCode = findViewById(R.id.qrCode);
        name = findViewById(R.id.name);
        gender = findViewById(R.id.gender);
        location = findViewById(R.id.location);
        roundRectImageView = findViewById(R.id.roundRectImageView);

        name.setText(group.getGroupName());

        // The payload is only the group id, for example {"groupid":42} for group 42.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("groupid", group.getGroupId());
            // 将jsonObject对象转换成String类型数据
            final String qrCodeEncoder = jsonObject.toString();
            // 192 dp is converted to pixels for this screen's density and used for both sides, so
            // the bitmap is square.
            Bitmap bitmapQRCode = ZxingTools.create2DCode(qrCodeEncoder, DensityUtil.dip2px(this, 192), DensityUtil.dip2px(this, 192));
            qrCode.setImageBitmap(bitmapQRCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Casts imageHolder to FrameLayout, so the layout must declare that id as a FrameLayout or
     * this throws ClassCastException.
     */
    public void bindTarget(final View targetView) {
        final ViewGroup imageHolder = findViewById(R.id.imageHolder);
        ((FrameLayout) imageHolder).addView(targetView);
    }

}
