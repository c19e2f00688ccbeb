/*
 * Contract between the image picker screen and its presenter: the view displays lists, folders,
 * title and send-button text, and the presenter reacts to folder taps, selection changes and send.
 */
package com.yl.filemodule.image;

import com.yl.filemodule.base.ABSBasePresenter;
import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.base.BaseView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

interface ContractViewAndPresenter {
    interface FindImageView extends BaseView<FindImagePresenter> {
        //展示目录下所有的图片
        void onShowList(List<ABSModel> lists);

        //展示所有的目录
        void onShowCategory(Map<String, List<ABSModel>> map);

        //改变弹窗标题
        void changeTitle(String key);
        //箭头点击事件
        void onArrowClick();

        //图片被选中时改变按钮文字
        void onChangeSendButtonText(String imageCount);
        //图片取消选中时改变按钮文字

        void onChangeSendButtonText();
        /**
         * The presenter adds an (n/max) counter to the send text only when this is 9 or more.
         */
        int getMaxCount();

        String getSendText();

        //点击发送按钮
        void onSendClick(ArrayList<ABSModel> list);
    }

    abstract class FindImagePresenter extends ABSBasePresenter {
        //弹窗目录点击
        abstract void onCategoryItemClick(String key);

        //图片选中状态改变后更新发送按钮
        abstract void onImageItemClick(ArrayList<ABSModel> list);

        /**
         * true sends the selection as is; false first shrinks images taller than 720 px on a
         * worker thread.
         */
        abstract void onSendClick(boolean isCompress);
    }
}
