/*
 * Shows the current user's business card. It fills the text views and the sex icon from the user
 * held by RCManager and draws a QR code whose content is a small JSON object with the user's id.
 * It also loads the avatar once with Glide into two rounded image views. Tapping the nav view
 * closes the screen.
 */
package com.sybeto.yidingdong.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sybeto.common.utils.DensityUtil;
import com.sybeto.rclib.RCManager;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.util.ZxingTools;
import com.sybeto.yidingdong.view.RoundRectImageView;
import com.yl.filemodule.utils.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeBusinessCardActivity extends AppCompatActivity {

    ImageView qrCode;
    TextView name, nickName, dingdong, location;
    ImageView gender;
    /**
     * Both views receive the same avatar bitmap from the single Glide request below.
     */
    RoundRectImageView roundRectImageView, qrRoundRectImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.WHITE);
        setContentView(R.layout.activity_qr_business_card);

        View nav = findViewById(R.id.nav);
        nav.setOnClickListener(view -> {
            finish();
        });
        qrCode = findViewById(R.id.qrCode);
        name = findViewById(R.id.name);
        nickName = findViewById(R.id.nickName);
        dingdong = findViewById(R.id.dingdong);
        gender = findViewById(R.id.gender);
        location = findViewById(R.id.location);
        roundRectImageView  = findViewById(R.id.roundRectImageView);
        qrRoundRectImageView = findViewById(R.id.qrRoundRectImageView);

        // Each line fetches the user from RCManager again; a null user would throw here before any
        // view is filled.
        name.setText(RCManager.getInstance().getUser().getName());
        nickName.setText(RCManager.getInstance().getUser().getNickName());
        dingdong.setText(RCManager.getInstance().getUser().getYddNumber());
        location.setText(RCManager.getInstance().getUser().getHomeAddress());
        // A sex value of 0 selects the female icon; every other value, including unexpected ones,
        // shows the male icon.
        gender.setImageResource(RCManager.getInstance().getUser().getUserSex() == 0 ? R.mipmap.female : R.mipmap.male);

        try {
            JSONObject jsonObject = new JSONObject();
            // Concatenating with "" makes the JSON value a string, so uid 123 is encoded as
            // {"userid":"123"} rather than as a number.
            jsonObject.put("userid", RCManager.getInstance().getUser().getUid() + "");
            // The QR code is generated before the avatar load, so it appears whether or not the
            // avatar loads.
            // The size is 240dp converted to pixels, so the code has the same physical
            // size on every screen density.
            qrCode.setImageBitmap(ZxingTools.create2DCode(jsonObject.toString(),
                    DensityUtil.dip2px(QRCodeBusinessCardActivity.this, 240),
                    DensityUtil.dip2px(QRCodeBusinessCardActivity.this, 240)));
            // A CustomTarget receives the decoded Bitmap instead of binding to one ImageView,
            // which lets one load fill both avatar views.
            Glide.with(this).asBitmap().load(RCManager.getInstance().getUser().getImagePath()).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    roundRectImageView.setImageBitmap(resource);
                    qrRoundRectImageView.setImageBitmap(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
