/*
 * Runs the picker screen: a four-column grid of the current folder's images and a folder list that
 * slides down from the title bar. The presenter loads the data and pushes it back through
 * onShowList and onShowCategory, which refill the list and map the adapters were built on. Taps in
 * either adapter go to the presenter, whose callbacks change the title, the panel state and the
 * send button. Sending ends in goBackAndSetParameters with the selected models.
 */
package com.yl.filemodule.image;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yl.filemodule.BaseThemeActivity;
import com.yl.filemodule.R;
import com.yl.filemodule.base.ABSModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageActivity extends BaseThemeActivity implements ContractViewAndPresenter.FindImageView, View.OnClickListener {
    ImageAdapter adapter;
    ArrayList<ABSModel> path;
    RecyclerView mRecyclerView;
    ContractViewAndPresenter.FindImagePresenter findImagePresenterImpl;
    RecyclerView mCategory;
    CategoryAdapter categoryAdapter;
    ImageView arrow;
    Map<String, List<ABSModel>> map;
    TextView title, send;
    RadioButton radioButton;
    boolean isCompress, isOpened;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_image);
        // getObserver returns this field, so it is set before super.onCreate and before anything
        // else can ask for the observer.
        findImagePresenterImpl = new FindImagePresenterImpl(this);
        super.onCreate(savedInstanceState);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL));
        path = new ArrayList<>();
        if (getIntent() != null){
            // maxCount and sendText belong to the base class; the extras override them only when
            // present.
            if (getIntent().hasExtra("maxCount")){
                maxCount = getIntent().getIntExtra("maxCount",maxCount) ;
            }
            if (getIntent().hasExtra("sendText")){
                sendText = getIntent().getStringExtra("sendText");
            }
        }
        // The adapter keeps this same list, which onShowList clears and refills in place.
        adapter = new ImageAdapter(this, path,maxCount);
        // Selection changes go to the presenter to update the send button; a tap on the picture
        // itself goes to onModelItemClick.
        adapter.setOnImageItemClick(new ImageAdapter.OnImageItemClick() {
            @Override
            public void onImageItemClick(ArrayList<ABSModel> list) {
                findImagePresenterImpl.onImageItemClick(list);
            }

            @Override
            public void onImageItemClick(ABSModel model) {
                ImageActivity.this.onModelItemClick(model);
            }
        });

        mRecyclerView.setAdapter(adapter);
        arrow = findViewById(R.id.arrow);
        arrow.setOnClickListener(this);
        mCategory = findViewById(R.id.mCategory);
        mCategory.setLayoutManager(new LinearLayoutManager(this));
        mCategory.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Starts empty; the loaded folders arrive through onShowCategory.
        map = new HashMap<>();
        categoryAdapter = new CategoryAdapter(this, map);
        categoryAdapter.setOnCategoryItemClick(s -> {
            findImagePresenterImpl.onCategoryItemClick(s);

        });
        mCategory.setAdapter(categoryAdapter);
        title = findViewById(R.id.title);
        // Same text the presenter uses as the key of the full list.
        title.setText("全部图片");
        send = findViewById(R.id.send);
        send.setText(sendText);
        send.setOnClickListener(this);
        radioButton = findViewById(R.id.radioButton);
        Drawable drawable = getResources().getDrawable(R.drawable.selector_radiobutton);
        // setCompoundDrawables takes its size from the drawable's bounds, so they are set to 50 by
        // 50 first.
        drawable.setBounds(0, 0, 50, 50);
        radioButton.setCompoundDrawablePadding(30);
        radioButton.setCompoundDrawables(drawable, null, null, null);
        radioButton.setOnClickListener(this);
        // While the folder panel is open this control closes it instead of leaving the screen.
        findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpened)
                    onArrowClick();
                else
                    finish();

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
        // Each call turns the arrow a further 180 degrees from where it is, so it alternates
        // between the open and closed poses.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(arrow, "rotation", arrow.getRotation(), arrow.getRotation() + 180);
        objectAnimator.setDuration(300);
        objectAnimator.start();
        // Opening slides the panel from its current offset to 0; closing slides it up by its own
        // height, e.g. to -600 for a 600 px panel. isOpened flips after either branch.
        if (!isOpened) {
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(findViewById(R.id.mCategoryHolder), "translationY", findViewById(R.id.mCategoryHolder).getTranslationY(), 0);
            objectAnimator1.setDuration(500);
            objectAnimator1.start();
        } else {
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(findViewById(R.id.mCategoryHolder), "translationY", 0, -findViewById(R.id.mCategoryHolder).getHeight());
            objectAnimator1.setDuration(500);
            objectAnimator1.start();
        }
        isOpened = !isOpened;

    }

    @Override
    public void onChangeSendButtonText(String imageCount) {
        send.setText(imageCount);
        // The selected state and white text mark the button as active while something is picked.
        send.setSelected(true);
        send.setTextColor(0xffffffff);
    }

    @Override
    public void onChangeSendButtonText() {
        // Restores the default label, grey text and unselected state when nothing is picked.
        send.setText(sendText);
        send.setSelected(false);
        send.setTextColor(Color.parseColor("#686868"));
    }

    @Override
    public void onSendClick(ArrayList<ABSModel> list) {
        goBackAndSetParameters(list);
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
            // Always passes true, which the presenter treats as sending the selection unchanged.
            findImagePresenterImpl.onSendClick(true);
        } else if (v.getId() == R.id.radioButton) {
            // The check state is toggled by hand and mirrored in isCompress.
            isCompress = !isCompress;
            radioButton.setChecked(isCompress);
        }
    }
}
