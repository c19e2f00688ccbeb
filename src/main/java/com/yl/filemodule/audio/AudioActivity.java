/*
 * Audio picker screen: a list of audio files grouped under extension headings, a sliding category
 * panel that lists folders, and a send button that reflects the selection. The presenter created
 * here loads the data and drives the view through the contract callbacks. The adapter reports taps
 * back to the presenter, and onSendClick returns the selection to the caller. Limits and labels
 * come from the launching intent.
 */
package com.yl.filemodule.audio;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleObserver;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yl.filemodule.BaseThemeActivity;
import com.yl.filemodule.R;
import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.image.CategoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioActivity extends BaseThemeActivity implements ContractViewAndPresenter.FindAudioView, View.OnClickListener {

    ContractViewAndPresenter.FindAudioPresenter findAudioPresenter;
    /**
     * True while the category panel is shown; onArrowClick flips it after starting the slide.
     */
    boolean isOpened;

    RecyclerView mRecyclerView;
    RecyclerView mCategory;
    AudioAdapter adapter;
    CategoryAdapter categoryAdapter;
    /**
     * Shared with the adapter, which both reads it and rewrites it into heading and file rows.
     */
    ArrayList<ABSModel> path;
    ImageView arrow;
    TextView title;
    TextView send;
    Map<String, List<ABSModel>> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter must exist before super.onCreate, because the base class registers
        // getObserver() with the lifecycle there.
        setContentView(R.layout.activity_file);
        findAudioPresenter = new FindAudioPresenterImpl(this);
        super.onCreate(savedInstanceState);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        path = new ArrayList<>();
        if (getIntent() != null) {
            // Missing extras keep the base defaults: 9 items and the default send label.
            if (getIntent().hasExtra("maxCount")) {
                maxCount = getIntent().getIntExtra("maxCount", maxCount);
            }
            if (getIntent().hasExtra("sendText")) {
                sendText = getIntent().getStringExtra("sendText");
            }
            if (getIntent().hasExtra("isSetSizeLimit")) {
                isSetSizeLimit = getIntent().getBooleanExtra("isSetSizeLimit", false);
                isSetSizeLimit = false;
            }
        }
        // The adapter gets maxCount and the size flag only once, so both must be read from the
        // intent before this point.
        adapter = new AudioAdapter(this, path, maxCount, isSetSizeLimit);
        adapter.setOnImageItemClick(new AudioAdapter.OnImageItemClick() {
            @Override
            public void onFileItemClick(ArrayList<ABSModel> selectPath) {
                // Each toggle reports the whole current selection, which the presenter turns into
                // the send button label.
                findAudioPresenter.onABSModelItemClick(selectPath);
            }

            @Override
            public void onFileItemClick(ABSModel selectPath) {
                // Tapping a name opens the preview instead of toggling the row.
                AudioActivity.this.onModelItemClick(selectPath);
            }
        });
        mRecyclerView.setAdapter(adapter);
        arrow = findViewById(R.id.arrow);
        arrow.setOnClickListener(this);
        mCategory = findViewById(R.id.mCategory);
        mCategory.setLayoutManager(new LinearLayoutManager(this));
        mCategory.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        map = new HashMap<>();
        // It starts empty and is filled through onShowCategory.
        categoryAdapter = new CategoryAdapter(this, map);
        // Picking a folder closes the panel and shows that folder's files through the presenter.
        categoryAdapter.setOnCategoryItemClick(s -> this.findAudioPresenter.onCategoryItemClick(s));
        mCategory.setAdapter(categoryAdapter);
        title = findViewById(R.id.title);
        send = findViewById(R.id.send);
        send.setOnClickListener(this);
        send.setText(sendText);
        findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the panel is open, the back icon closes it instead of leaving the screen.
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
        return findAudioPresenter;
    }

    @Override
    public void onShowList(List<ABSModel> lists) {
        // The incoming list is copied into path, then the adapter regroups path in place into
        // headings and files.
        path.clear();
        path.addAll(lists);
        adapter.notifyDataChanged(path);
    }

    @Override
    public void onShowCategory(Map<String, List<ABSModel>> map) {
        categoryAdapter.notifyDataChanged(map);
    }

    @Override
    public void changeTitle(String title) {
        this.title.setText(title);
    }

    @Override
    public void onArrowClick() {
        // Each call turns the arrow another 180 degrees from where it is, so it points alternately
        // both ways.
        ObjectAnimator oa = ObjectAnimator.ofFloat(arrow, "rotation", arrow.getRotation(), arrow.getRotation() + 180f);
        oa.setDuration(300); // ms
        oa.start();
        // Opening slides the panel from its current offset down to 0; closing slides it up by its
        // full height, out of view.
        if (!isOpened) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.mCategoryHolder), "translationY", findViewById(R.id.mCategoryHolder).getTranslationY(), 0);
            animator.setDuration(500); // ms
            animator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.mCategoryHolder), "translationY", 0, -findViewById(R.id.mCategoryHolder).getHeight());
            animator.setDuration(500); // ms
            animator.start();
        }
        isOpened = !isOpened;
    }

    @Override
    public void onChangeSendButtonText(String title) {
        // Active state for a non-empty selection: the label from the presenter, a selected
        // background and white text.
        send.setText(title);
        send.setSelected(true);
        send.setTextColor(Color.WHITE);
    }

    @Override
    public void onChangeSendButtonText() {
        // Back to the default label, unselected, with grey text, when nothing is selected.
        send.setText(sendText);
        send.setSelected(false);
        send.setTextColor(Color.parseColor("#686868"));
    }

    @Override
    public void onSendClick(ArrayList<ABSModel> path) {
        goBackAndSetParameters(path);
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
            // The presenter supplies its last selection, which comes back through onSendClick.
            findAudioPresenter.onSendClick();
        }
    }
}
