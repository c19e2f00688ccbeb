/*
 * Contract for a view that shows three refresh states: idle, ready, refreshing.
 */
package com.sybeto.yidingdong.view;

public interface RefreshView {

    public void idle(); //闲置状态
    public void ready(); //准备刷新状态
    public void triggered(); //正在刷新状态
}
