/*
 * Drives the file picker: each start reinitialises the repository and registers itself for the
 * grouped result, which it pushes to the view as a list and categories. It keeps the chosen
 * category key across reloads and holds the adapter's selection list, whose size shapes the
 * send-button label and which goes back to the view on send.
 */
package com.yl.filemodule.file;

import androidx.lifecycle.LifecycleOwner;

import com.yl.filemodule.BaseThemeActivity;
import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.base.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class FindFilePresenterImpl extends ContractViewAndPresenter.FindFilePresenter implements DataSource.OnABSModelRepositoryComplete {

    private FileRepository fileRepository;

    private ContractViewAndPresenter.FindFileView view;

    private ArrayList<ABSModel> selectPath;

    private String currentKey;

    public FindFilePresenterImpl(ContractViewAndPresenter.FindFileView view) {
        this.view = view;
        this.fileRepository = new FileRepository();
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        super.onStart(owner);
        // The view must be a BaseThemeActivity, or this cast throws.
        fileRepository.init((BaseThemeActivity) view);
        fileRepository.getDataWithCallBack(this);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        super.onDestroy(owner);
        fileRepository.onDestroy();
    }

    @Override
    void onCategoryItemClick(String key) {
        view.onArrowClick();
        view.changeTitle(key);
        // Stored so onComplete shows the same category after a reload.
        currentKey = key;
        view.onShowList(fileRepository.getModelByKey(key));
    }

    @Override
    void onABSModelItemClick(ArrayList<ABSModel> selectPath) {
        this.selectPath = selectPath;
        if (selectPath.size() > 0) {
            // Example: send text Send, limit 9, three selected gives Send(3/9); limits under 9
            // show just the highlighted base text.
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
        // selectPath stays null until the first row tap.
        view.onSendClick(selectPath);
    }

    @Override
    public void onComplete(Map<String, List<ABSModel>> map) {
        // The initial list is the "全部" group, followed by the categories. After a category is
        // picked, a reload keeps showing that category's list; if that category is gone, the list
        // and the title go back to "全部".
        if (currentKey != null && !map.containsKey(currentKey)) {
            currentKey = null;
            view.changeTitle("全部");
        }
        view.onShowList(map.get(currentKey != null ? currentKey : "全部"));
        view.onShowCategory(map);
    }
}
