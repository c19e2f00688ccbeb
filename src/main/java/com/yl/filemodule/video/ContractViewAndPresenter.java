/*
 * Declares the contract between the video picker screen and its presenter. The view receives
 * lists, the category map, title changes and send-button changes, and it reports its selection
 * limit and send label. The presenter receives category clicks, selection changes and the send
 * click.
 */
package com.yl.filemodule.video;

import com.yl.filemodule.base.ABSBasePresenter;
import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.base.BaseView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

interface ContractViewAndPresenter {

    interface FindImageView extends BaseView<FindImagePresenter> {
        /**
         * 显示列表
         */
        void onShowList(List<ABSModel> lists);

        /**
         * 显示目录
         */
        void onShowCategory(Map<String, List<ABSModel>> map);

        /**
         * 改变title
         */
        void changeTitle(String key);

        /**
         * 点击箭头按钮时调用本方法
         */
        void onArrowClick();

        /**
         * 改变发送按钮的文字
         */
        void onChangeSendButtonText(String text);

        /**
         * 改变发送按钮的文字
         */
        void onChangeSendButtonText();

        /**
         * 点击发送按钮 存储已选中的图片路径
         */
        void onSendClick(ArrayList<ABSModel> path);

        /**
         * The activity keeps the dialog returned by this call so that dismissProgressDialog can
         * close it, so the two calls must come in that order.
         */
        void showProgressDialog();

        void dismissProgressDialog();

        /**
         * The selection cap. The presenter compares it with 9 to decide whether the send label
         * shows a count.
         */
        int getMaxCount();

        /**
         * The base send label, to which the presenter appends the count.
         */
        String getSendText();
    }

    /**
     * The activity returns its instance from getObserver, and the lifecycle callbacks onStart and
     * onDestroy reach the presenter through it.
     */
    abstract class FindImagePresenter extends ABSBasePresenter {

        /**
         * 点击不同目录时
         */
        abstract void onCategoryItemClick(String key);

        /**
         * 当点击图片时，将改变已选的图片列表
         */
        abstract void onImageItemClick(ArrayList<ABSModel> list);

        /**
         * 点击发送按钮
         */
        abstract void onSendClick(boolean isCompress);
    }
}
