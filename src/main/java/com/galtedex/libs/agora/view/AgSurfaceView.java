/*
 * Holds the user id and local flag of the video stream this SurfaceView shows and hands itself to
 * AgoraInstance for rendering. bind makes the view visible and sets up video, unbind hides it and
 * forgets the id, and clear asks AgoraInstance to drop the video for the remembered id. Because
 * unbind sets the id to null, clear does nothing if it is called after unbind.
 */
package com.galtedex.libs.agora.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

import com.galtedex.libs.agora.AgoraInstance;

public class AgSurfaceView extends SurfaceView {

    private String TAG = "AgSurfaceView";

    private Integer uid;
    private boolean isLocal;

    public AgSurfaceView(Context context) {
        super(context);
    }

    public AgSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AgSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AgSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bind(Integer uid, boolean isLocal, boolean main) {
        Log.i(TAG, "bind uid:" + uid);
        // The uid argument must be non-null because it is unboxed here; binding the id already
        // shown returns early, so video setup does not run twice for one stream.
        if (this.uid != null && this.uid.intValue() == uid.intValue()) return;
        this.uid = uid;
        this.isLocal = isLocal;
        setVisibility(VISIBLE);
        AgoraInstance.setupVideoView(this, uid, isLocal, main);
    }

    public void unbind() {
        Log.w(TAG, "unbind uid:" + uid);
        uid = null;
        setVisibility(GONE);
    }

    public void clear() {
        if (uid != null) {
            AgoraInstance.removeRtcVideoView(uid, isLocal);
        }
    }
}
