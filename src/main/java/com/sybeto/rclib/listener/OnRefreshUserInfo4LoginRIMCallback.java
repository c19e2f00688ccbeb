package com.sybeto.rclib.listener;

/**
 * Reports two separate steps, the default login and the refresh that connects to Rong, each with
 * its own success and failure.
 */
public interface OnRefreshUserInfo4LoginRIMCallback {

    /**
     * 默认登录云服 成功
     */
    void onDefaultLoginSuccess();

    /**
     * 默认登录云服 失败
     *
     * @param ybErrorCode   业务错误码
     * @param rongErrorCode 融云业务错误码
     * @param errorMessage  错误信息
     */
    void onDefaultLoginFailure(int ybErrorCode, int rongErrorCode, String errorMessage);


    /**
     * 刷新数据 成功 建立到融云的连接
     */
    void onRefreshRIMSuccess();

    /**
     * 刷新数据 失败 无法建立到融云的连接
     *
     * @param ybErrorCode   业务错误码
     * @param rongErrorCode 融云业务错误码
     * @param errorMessage  错误信息
     */
    void onRefreshFailure(int ybErrorCode, int rongErrorCode, String errorMessage);

}
