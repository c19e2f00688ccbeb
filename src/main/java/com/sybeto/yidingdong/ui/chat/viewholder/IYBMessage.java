/*
 * The implementations shown guard each method against a null yb_message view, so calls on a layout
 * without that view do nothing.
 */
package com.sybeto.yidingdong.ui.chat.viewholder;

import android.view.View;

/**
 * 简信信息类型显示加载和重试标识
 * isShowUploadImg true：表示显示，false表示不显示
 * imgResourceId 为R.drawable...等资源图片
 * setYBMessageClick 简信重试点击方法
 */
public interface IYBMessage {
    void isShowUploadImg(boolean isShowUploadImg);
    void imgResourceId(int imgResourceId);
    void setYBMessageClick(View.OnClickListener onClickListener);
}
