/*
 * Presenter that asks VideoRepository for the grouped videos when the screen starts, and pushes
 * the result to the view as a list plus a category map. It remembers the category picked last, so
 * a reload keeps showing it, and it keeps the latest selection list reported by the adapter. On
 * send, that list goes back to the view. onDestroy releases the repository.
 */
package com.yl.filemodule.video;

import android.os.Handler;

import androidx.lifecycle.LifecycleOwner;

import com.yl.filemodule.BaseThemeActivity;
import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.base.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class FindVideoPresenterImpl extends ContractViewAndPresenter.FindImagePresenter implements DataSource.OnABSModelRepositoryComplete {
    private ContractViewAndPresenter.FindImageView view;
    private VideoRepository videoRepository;
    private Handler handler;
    /**
     * The adapter's live selection list. It stays null until the first badge toggle, so until then
     * a send click does nothing.
     */
    private ArrayList<ABSModel> selectPath;
    /**
     * Null means the all-videos entry is shown.
     */
    private String currentKey;

    public FindVideoPresenterImpl(ContractViewAndPresenter.FindImageView view) {
        this.view = view;
        videoRepository = new VideoRepository();
        handler = new Handler();
    }


    @Override
    public void onStart(LifecycleOwner owner) {
        super.onStart(owner);
        // The cast requires the view to be a BaseThemeActivity. The repository is set up before
        // data is requested.
        videoRepository.init((BaseThemeActivity) view);
        videoRepository.getDataWithCallBack(this);

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        super.onDestroy(owner);
        videoRepository.onDestroy();
    }

    @Override
    public void onComplete(Map<String, List<ABSModel>> map) {
        // This key must match the title VideoActivity sets on start, so the list shown first
        // agrees with the title.
        // After a category is picked, a reload keeps showing that category's list. If that
        // category is gone, the list and the title go back to all videos.
        if (currentKey != null && !map.containsKey(currentKey)) {
            currentKey = null;
            view.changeTitle("全部视频");
        }
        // Shows the remembered category's list when it still exists, or the all-videos list
        // otherwise, and then refreshes the category panel.
        view.onShowList(map.get(currentKey != null ? currentKey : "全部视频"));
        view.onShowCategory(map);
    }

    @Override
    void onCategoryItemClick(String key) {
        // Toggles the category panel the same way the arrow does, then updates the title and
        // stores the key so that a later onComplete keeps this category.
        view.onArrowClick();
        view.changeTitle(key);
        currentKey = key;
        view.onShowList(videoRepository.getModelByKey(key));
    }

    @Override
    void onImageItemClick(ArrayList<ABSModel> list) {
        selectPath = list;
        // For example, with maxCount 9 and three picks, the label is the send text followed by
        // (3/9); with a cap below 9 only the plain send text is shown. An empty list resets the
        // button to its idle look.
        if (list.size() > 0) {
            if(view.getMaxCount()>=9){
                view.onChangeSendButtonText(view.getSendText() + "(" + list.size() + "/" + view.getMaxCount() + ")");
            }else {
                view.onChangeSendButtonText(view.getSendText());
            }
        } else {
            view.onChangeSendButtonText();
        }
    }


    @Override
    void onSendClick(boolean isCompress) {
        // No selection has been reported yet, so there is nothing to send.
        if (selectPath == null) {
            return;
        }
        view.onSendClick(selectPath);

    }
}
