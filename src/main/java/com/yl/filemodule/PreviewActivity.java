/*
 * Full-screen preview of one picked item: the model arrives as a serializable intent extra, and
 * onCreate swaps in the image, video or audio fragment that matches its class. The activity keeps
 * the model and hands it out through getModel, which is how those fragments find what to show.
 */
package com.yl.filemodule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.yl.filemodule.audio.AudioModel;
import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.image.ImageModel;
import com.yl.filemodule.video.VideoModel;

public class PreviewActivity extends AppCompatActivity implements DataSourceInterface<ABSModel> {

    public static void newInstance(Context context, ABSModel model) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra("model", model);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_preview);

        // The toolbar's nav view behaves like the system back button.
        findViewById(R.id.nav).setOnClickListener((v) -> onBackPressed());
        if (getIntent() != null && getIntent().hasExtra("model")) {
            model = (ABSModel) getIntent().getSerializableExtra("model");
        }
        // A model of none of the three classes leaves the container empty. The commits run after
        // onCreate returns, so model is already set when a fragment asks for it.
        if (model instanceof ImageModel) {
            getSupportFragmentManager().beginTransaction().replace(R.id.homeFrameLayout, ImagePreviewFragment.newInstance()).commit();
        }
        if (model instanceof VideoModel) {
            getSupportFragmentManager().beginTransaction().replace(R.id.homeFrameLayout, VideoPreviewFragment.newInstance()).commit();
        }
        if (model instanceof AudioModel) {
            getSupportFragmentManager().beginTransaction().replace(R.id.homeFrameLayout, AudioPreviewFragment.newInstance()).commit();
        }
    }

    ABSModel model;

    @Override
    public ABSModel getModel() {
        return model;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
