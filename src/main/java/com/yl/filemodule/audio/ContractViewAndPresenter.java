/*
 * Contract between the audio picker screen and its presenter: the view shows lists, folders, the
 * title and the send button state and reports its limits, and the presenter handles folder picks,
 * selection changes and send.
 */
package com.yl.filemodule.audio;

import com.yl.filemodule.base.ABSBasePresenter;
import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.base.BaseView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

interface ContractViewAndPresenter {

    interface FindAudioView extends BaseView<ContractViewAndPresenter.FindAudioPresenter> {

        void changeTitle(String s);

        void onArrowClick();

        void onChangeSendButtonText(String title);

        /**
         * The no-argument form resets the button to its default, unselected look.
         */
        void onChangeSendButtonText();

        void onSendClick(ArrayList<ABSModel> selectPath);

        void onShowCategory(Map<String, List<ABSModel>> map);

        void onShowList(List<ABSModel> lists);

        int getMaxCount();

        String getSendText();
    }

    abstract class FindAudioPresenter extends ABSBasePresenter {
        abstract void onCategoryItemClick(String s);

        abstract void onSendClick();

        abstract void onABSModelItemClick(ArrayList<ABSModel> selectPath);
    }
}
