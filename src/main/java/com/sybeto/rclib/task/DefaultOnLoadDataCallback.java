/*
 * A no-op OnLoadDataCallback, used by LoadDataTask when no callback is given.
 */
package com.sybeto.rclib.task;

final class DefaultOnLoadDataCallback implements OnLoadDataCallback {
    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadEnd(boolean isSuccess) {
    }
}
