/*
 * Shows a swipeable intro of five bundled images, then moves on to SplashActivity. A skip button
 * leaves at once. A no-show button, visible only on the last page, also records in
 * LocalSettingSharePrefer that the intro should not appear again. On later launches onCreate reads
 * that setting and, when it is false, clicks skip itself, so the gallery closes before the user
 * can use it.
 */
package com.sybeto.yidingdong.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.io.LocalSettingSharePrefer;
import com.sybeto.yidingdong.view.gallery.ImagePagerAdapter;

public class GalleryActivity extends AppCompatActivity {

    private int[] images = {
            R.mipmap.gallery01,
            R.mipmap.gallery02,
            R.mipmap.gallery03,
            R.mipmap.gallery04,
            R.mipmap.gallery05
    };

    private LocalSettingSharePrefer localSettingSharePrefer;
    private View noShowBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        localSettingSharePrefer = new LocalSettingSharePrefer(this);

        noShowBtn = findViewById(R.id.no_show_btn);
        // Hidden from the start because onPageSelected fires only when the page changes, not for
        // the first page shown.
        noShowBtn.setVisibility(View.GONE);

        noShowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localSettingSharePrefer.saveShowProperty(false);

                SplashActivity.newInstance(GalleryActivity.this);
                GalleryActivity.this.finish();
            }
        });

        final ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(this, images);
        ViewPager viewPager = (ViewPager) findViewById(R.id.gallery_view_pager);
        viewPager.setAdapter(imagePagerAdapter);

        View skipBtn = findViewById(R.id.skip_btn);
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashActivity.newInstance(GalleryActivity.this);
                GalleryActivity.this.finish();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With a count of 5, only position 4 shows the button, and moving back to any
                // earlier page hides it again.
                noShowBtn.setVisibility(position == imagePagerAdapter.getCount() - 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (!localSettingSharePrefer.getShowProperty()) {
            // Reuses the skip handler so that skipping by hand and the saved setting lead to the
            // same place.
            skipBtn.performClick();
        }
    }

    @Override
    public void onBackPressed() {

    }
}
