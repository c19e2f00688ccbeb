package com.sybeto.rclib.task;

/**
 * 从{@link LoadDataTask}获取信息的回调通知接口
 */
public interface OnLoadDataCallback {
    /**
     * 加载开始
     */
    void onLoadStart();

    /**
     * 加载结束
     *
     * @param isSuccess 是否成功
     */
    void onLoadEnd(boolean isSuccess);
}
