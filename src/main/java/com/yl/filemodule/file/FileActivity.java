/*
 * Hosts the file picker screen: it builds the file list and a slide-down category panel, hands
 * taps to the presenter, and shows the lists, titles and send-button states the presenter pushes
 * back. Intent extras can override the selection limit and send text before the adapter is built,
 * since the adapter copies the limit at construction. A loading dialog opens at creation and
 * closes on the first list delivery. Confirming returns the selection through
 * goBackAndSetParameters.
 */
package com.yl.filemodule.file;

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
import com.yl.filemodule.dialog.LoadingDialog2;
import com.yl.filemodule.image.CategoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileActivity extends BaseThemeActivity implements ContractViewAndPresenter.FindFileView, View.OnClickListener {

    ContractViewAndPresenter.FindFilePresenter findFilePresenter;
    RecyclerView mRecyclerView;
    /**
     * Same list object the adapter holds; the adapter rewrites it in place with title rows on
     * every data change.
     */
    ArrayList<ABSModel> path;
    FileAdapter adapter;
    RecyclerView mCategory;
    CategoryAdapter categoryAdapter;
    Map<String, List<ABSModel>> map;
    /**
     * True while the category panel is slid into view; both the arrow and the back image read it.
     */
    boolean isOpened;
    ImageView arrow;
    TextView title, send;
    private LoadingDialog2 dialog2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_file);
        // Built before super.onCreate, so getObserver returns a non-null presenter from then on.
        findFilePresenter = new FindFilePresenterImpl(this);
        dialog2 = LoadingDialog2.show(this, "正在搜索...");
        super.onCreate(savedInstanceState);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        path = new ArrayList<>();
        if (getIntent() != null) {
            // Each extra replaces the inherited default only when present; maxCount falls back to
            // its prior value.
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
        // The adapter copies maxCount here, so the intent extras must be read before this line.
        adapter = new FileAdapter(this, path, maxCount, isSetSizeLimit);
        adapter.setOnImageItemClick(list -> findFilePresenter.onABSModelItemClick(list));
        mRecyclerView.setAdapter(adapter);
        arrow = findViewById(R.id.arrow);
        arrow.setOnClickListener(this);

        mCategory = findViewById(R.id.mCategory);
        mCategory.setLayoutManager(new LinearLayoutManager(this));
        mCategory.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        map = new HashMap<>();
        categoryAdapter = new CategoryAdapter(this, map);
        categoryAdapter.setOnCategoryItemClick(s -> findFilePresenter.onCategoryItemClick(s));
        mCategory.setAdapter(categoryAdapter);
        title = findViewById(R.id.title);
        send = findViewById(R.id.send);
        send.setText(sendText);
        send.setOnClickListener(this);
        // The back image first closes an open category panel; only a tap with the panel closed
        // finishes the activity.
        findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        return findFilePresenter;
    }

    @Override
    public void onShowList(List<ABSModel> list) {
        // Every delivery dismisses the search dialog, so the first result closes it.
        if (dialog2 != null) {
            dialog2.dismiss();
        }
        // path is refilled, then the adapter groups it by extension and adds title rows; the
        // grouping is taken before the adapter clears the list, so handing over this same list
        // works.
        path.clear();
        path.addAll(list);
        adapter.notifyDataChanged(path);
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
        // Each tap adds half a turn from the current angle, so the arrow alternates direction.
        ObjectAnimator animator = ObjectAnimator.ofFloat(arrow, "rotation", arrow.getRotation(), arrow.getRotation() + 180);
        animator.setDuration(300L);
        animator.start();
        // Opening slides the panel from its current offset to 0 over 500 ms; closing slides it
        // from 0 up by its own height, e.g. 0 to -600 for a 600 px panel, hiding it above.
        // isOpened flips only after the animation starts.
        if (!isOpened) {
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(findViewById(R.id.mCategoryHolder), "translationY", findViewById(R.id.mCategoryHolder).getTranslationY(), 0);
            animator1.setDuration(500);
            animator1.start();
        } else {
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(findViewById(R.id.mCategoryHolder), "translationY", 0, -findViewById(R.id.mCategoryHolder).getHeight());
            animator2.setDuration(500);
            animator2.start();
        }
        isOpened = !isOpened;
    }

    @Override
    public void onChangeSendButtonText(String sendText) {
        // Highlighted state: selected background and white text with the given label.
        send.setText(sendText);
        send.setSelected(true);
        send.setTextColor(0xffffffff);
    }

    @Override
    public void onChangeSendButtonText() {
        // Resets to the plain sendText, unselected, with gray text.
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
    public void onClick(View view) {
        // Only the arrow and the send button use this listener; the back image has its own.
        if (view.getId() == R.id.arrow) {
            onArrowClick();
        } else if (view.getId() == R.id.send) {
            findFilePresenter.onSendClick();
        }
    }
}
