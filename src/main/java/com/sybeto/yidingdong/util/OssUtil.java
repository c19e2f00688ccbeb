/*
 * Extends OssUtils with an upload callback that mirrors progress on an UpLoadProgressView:
 * progress updates its sweep as a fraction, and success hides it.
 */
package com.sybeto.yidingdong.util;

import android.util.Log;
import android.view.View;

import com.sybeto.common.utils.OssUtils;
import com.sybeto.yidingdong.view.UpLoadProgressView;

public class OssUtil extends OssUtils {

    public abstract static class OnOssCallbackWithView extends OnOssCallback {
        /**
         * Optional; while unset the callbacks change nothing on screen.
         */
        UpLoadProgressView progressView;

        public void setProgressView(UpLoadProgressView progressView) {
            this.progressView = progressView;
        }

        @Override
        protected void onProgress(long progress, long total) {
            // Fraction of bytes sent, e.g. 512 of 2048 gives 0.25.
            Float aFloat = (float) progress / total;
            Log.i("fx_onProgress", aFloat + "->" + Thread.currentThread().getName()+progressView);
            if(progressView != null) {
              // post runs the update on the view's UI thread, whatever thread reports progress.
              progressView.post(()->{ progressView.setSweep(aFloat);});
            }
        }

        @Override
        protected void onSuccess(String imageUrl) {
            if(progressView != null) {
              progressView.post(()->{ progressView.setVisibility(View.GONE);});
            }
        }
    }
}
