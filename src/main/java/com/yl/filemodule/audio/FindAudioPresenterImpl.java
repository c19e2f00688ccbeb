/*
 * Connects the audio picker view to its repository: every lifecycle start initializes the
 * repository and registers this presenter for results. It keeps the chosen folder key, so reloads
 * stay on that folder, and it keeps the latest selection, which send hands back.
 */
package com.yl.filemodule.audio;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.yl.filemodule.BaseThemeActivity;
import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.base.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class FindAudioPresenterImpl extends ContractViewAndPresenter.FindAudioPresenter implements DataSource.OnABSModelRepositoryComplete {

    private ContractViewAndPresenter.FindAudioView view;
    private AudioRepository audioRepository;
    private ArrayList<ABSModel> selectPath;
    private String currentKey;

    public FindAudioPresenterImpl(ContractViewAndPresenter.FindAudioView view) {
        this.view = view;
        audioRepository = new AudioRepository();
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        super.onStart(owner);
        // The view is the activity itself, so the cast holds for the activity that creates this
        // presenter.
        audioRepository.init((BaseThemeActivity) view);
        audioRepository.getDataWithCallBack(this);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        super.onDestroy(owner);
        audioRepository.onDestroy();
    }

    @Override
    public void onComplete(Map<String, List<ABSModel>> map) {
        // The repository always puts "全部" in the map, holding every kept file. After a category
        // is picked, a reload keeps showing that category's list; if that category is gone, the
        // list and the title go back to "全部".
        if (currentKey != null && !map.containsKey(currentKey)) {
            currentKey = null;
            view.changeTitle("全部");
        }
        view.onShowList(map.get(currentKey != null ? currentKey : "全部"));
        view.onShowCategory(map);
    }

    @Override
    void onCategoryItemClick(String key) {
        // The click comes from the open panel, so toggling closes it.
        view.onArrowClick();
        view.changeTitle(key);
        currentKey = key;
        view.onShowList(audioRepository.getModelByKey(key));
    }

    @Override
    void onABSModelItemClick(ArrayList<ABSModel> selectPath) {
        this.selectPath = selectPath;
        // Example: 2 files picked, limit 9 and label "发送" give "发送(2/9)"; below a limit of 9 the
        // label shows no count, and an empty selection resets the button.
        if (selectPath.size() > 0) {
            if (view.getMaxCount() >= 9) {
                view.onChangeSendButtonText(view.getSendText() + "(" + selectPath.size() + "/" + view.getMaxCount() + ")");
            } else {
                view.onChangeSendButtonText(view.getSendText());
            }
        } else {
            view.onChangeSendButtonText();
        }
    }

    @Override
    void onSendClick() {
        // If nothing was ever tapped, this is null and the caller gets RESULT_CANCELED; a
        // selection that was emptied is sent as an empty list.
        view.onSendClick(selectPath);
    }

}
