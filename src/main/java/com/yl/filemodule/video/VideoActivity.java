/*
 * Screen that shows device videos in a four-column grid, with a category panel that slides down
 * from the top and a send button. onCreate reads maxCount, sendText and isSetSizeLimit from the
 * launch intent, builds both adapters, and forwards selection, category and send clicks to
 * FindVideoPresenterImpl. The presenter calls back with lists, titles and button text. The path
 * list and the category map belong to this activity and are shared with the adapters, which are
 * notified after each change.
 */
package com.yl.filemodule.video;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.lifecycle.LifecycleObserver;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yl.filemodule.BaseThemeActivity;
import com.yl.filemodule.R;
import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.dialog.LoadingDialog;
import com.yl.filemodule.image.CategoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoActivity extends BaseThemeActivity implements ContractViewAndPresenter.FindImageView, View.OnClickListener {
    RecyclerView mRecyclerView;
    VideoAdapter adapter;
    ImageView arrow;
    RecyclerView mCategory;
    CategoryAdapter categoryAdapter;
    ContractViewAndPresenter.FindImagePresenter findImagePresenterImpl;
    Map<String, List<ABSModel>> map;
    /**
     * Backing list shared with VideoAdapter. onShowList replaces its contents in place, so the
     * adapter keeps the same reference.
     */
    ArrayList<ABSModel> path;
    TextView send;
    TextView title;
    /**
     * True while the category panel is shown; each onArrowClick flips it.
     */
    boolean isOpened;
    boolean isCompress;
    RadioButton radioButton;
    private LoadingDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image);
        // Created before super.onCreate, so getObserver does not return null if the base class
        // asks for it during that call.
        findImagePresenterImpl = new FindVideoPresenterImpl(this);
        super.onCreate(savedInstanceState);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        // The grid has 4 columns, with divider lines in both directions.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL));
        path = new ArrayList<>();
        // Each extra is read only when it is present; otherwise maxCount and sendText keep the
        // values they already had.
        if (getIntent() != null) {
            if (getIntent().hasExtra("maxCount")) {
                maxCount = getIntent().getIntExtra("maxCount", maxCount);
            }
            if (getIntent().hasExtra("sendText")) {
                sendText = getIntent().getStringExtra("sendText");
            }
            if (getIntent().hasExtra("isSetSizeLimit")) {
                isSetSizeLimit = getIntent().getBooleanExtra("isSetSizeLimit",false);
                isSetSizeLimit =false;
            }
        }
        // The adapter copies maxCount and the size-limit flag once, here; later changes to these
        // fields do not reach it.
        adapter = new VideoAdapter(this, path, maxCount,isSetSizeLimit);
        adapter.setOnImageItemClick(new VideoAdapter.OnImageItemClick() {
            @Override
            public void onImageItemClick(ArrayList<ABSModel> selectPath) {
                // Selection changes go to the presenter, while a tap on a thumbnail goes to
                // onModelItemClick.
                findImagePresenterImpl.onImageItemClick(selectPath);
            }

            @Override
            public void onImageItemClick(ABSModel path) {
                VideoActivity.this.onModelItemClick(path);
            }
        });
        mRecyclerView.setAdapter(adapter);
        arrow = findViewById(R.id.arrow);
        arrow.setOnClickListener(this);

        mCategory = findViewById(R.id.mCategory);
        mCategory.setLayoutManager(new LinearLayoutManager(this));
        mCategory.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Starts empty; the category adapter receives data through notifyDataChanged once loading
        // completes.
        map = new HashMap<>();
        categoryAdapter = new CategoryAdapter(this, map);
        categoryAdapter.setOnCategoryItemClick(s -> findImagePresenterImpl.onCategoryItemClick(s));
        mCategory.setAdapter(categoryAdapter);
        title = findViewById(R.id.title);
        // This label must match the all-videos key that the presenter's onComplete looks up.
        title.setText("全部视频");
        send = findViewById(R.id.send);
        send.setOnClickListener(this);
        send.setText(sendText);
        radioButton = findViewById(R.id.radioButton);//drawableLeft----第一个
        Drawable drawable = getResources().getDrawable(R.drawable.selector_radiobutton);//取得资源文件图片
        drawable.setBounds(0, 0, 50, 50);//设置图片宽高
        radioButton.setCompoundDrawablePadding(30);//图片与文字间距
        radioButton.setCompoundDrawables(drawable, null, null, null);
        radioButton.setOnClickListener(this);


        findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon first closes an open category panel; the activity finishes only
                // when the panel is closed.
                if (isOpened) {
                    onArrowClick();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public int getStatusBarColor() {
        return getResources().getColor(R.color.defaultStatusBarColor);
    }

    @Override
    public LifecycleObserver getObserver() {
        return findImagePresenterImpl;
    }


    @Override
    public void onShowList(List<ABSModel> lists) {
        // Clears and then refills the shared list so the adapter keeps its reference.
        path.clear();
        path.addAll(lists);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onShowCategory(Map<String, List<ABSModel>> map) {
        categoryAdapter.notifyDataChanged(map);
    }

    @Override
    public void changeTitle(String key) {
        title.setText(key);
    }

    @Override
    public void onArrowClick() {
        // Rotates 180 degrees from the arrow's current angle, so each click turns it further
        // rather than resetting it.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(arrow, "rotation", arrow.getRotation(), arrow.getRotation() + 180f);
        objectAnimator.setDuration(300);
        objectAnimator.start();
        // Opening slides the panel from its current offset down to 0. Closing moves it up by its
        // full height, off the top edge.
        if (!isOpened) {
            ObjectAnimator.ofFloat(findViewById(R.id.mCategoryHolder), "translationY", findViewById(R.id.mCategoryHolder).getTranslationY(), 0)
                    .setDuration(500).start();
        } else {
            ObjectAnimator.ofFloat(findViewById(R.id.mCategoryHolder), "translationY", 0, -findViewById(R.id.mCategoryHolder).getHeight())
                    .setDuration(500).start();


        }
        // The flag is flipped after the animations start, so the branch above reads the state from
        // before the click.
        isOpened = !isOpened;


    }

    @Override
    public void onChangeSendButtonText(String text) {
        send.setText(text);
        // The selected state and white text mark a non-empty selection; the overload with no
        // arguments restores the plain label and grey text.
        send.setSelected(true);
        send.setTextColor(Color.WHITE);
    }

    @Override
    public void onChangeSendButtonText() {
        send.setText(sendText);
        send.setSelected(false);
        send.setTextColor(Color.parseColor("#686868"));
    }

    @Override
    public void onSendClick(ArrayList<ABSModel> path) {
        goBackAndSetParameters(path);

    }


    @Override
    public void showProgressDialog() {
        progressDialog = LoadingDialog.show(this);
    }

    @Override
    public void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    @Override
    public int getMaxCount() {
        return maxCount;
    }

    @Override
    public String getSendText() {
        return sendText;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.arrow) {
            onArrowClick();
        } else if (v.getId() == R.id.send) {
            findImagePresenterImpl.onSendClick(false);
        } else if (v.getId() == R.id.radioButton) {
            // Each click flips the flag and sets the radio button's checked state to match.
            isCompress = !isCompress;
            radioButton.setChecked(isCompress);
        }
    }
}
