/*
 * Pairs the file picker screen's view and presenter. The view renders the file list, the category
 * map, the title and the send button, and reports the limit and base send text. The presenter
 * reacts to category taps, selection changes and send presses.
 */
package com.yl.filemodule.file;

import com.yl.filemodule.base.ABSBasePresenter;
import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.base.BaseView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

interface ContractViewAndPresenter {

    interface FindFileView extends BaseView<FindFilePresenter> {

        void onShowList(List<ABSModel> list);

        void onShowCategory(Map<String, List<ABSModel>> map);

        void changeTitle(String title);

        void onArrowClick();

        void onChangeSendButtonText(String sendText);

        /**
         * The no-argument form resets the button to its default label and look.
         */
        void onChangeSendButtonText();

        void onSendClick(ArrayList<ABSModel> path);

        int getMaxCount();

        String getSendText();
    }

    abstract class FindFilePresenter extends ABSBasePresenter {
        abstract void onCategoryItemClick(String key);

        abstract void onABSModelItemClick(ArrayList<ABSModel> selectPath);

        abstract void onSendClick();
    }
}
