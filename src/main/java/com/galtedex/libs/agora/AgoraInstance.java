/*
 * Keeps one RtcEngine and its event relay in static fields that the whole app shares. init must
 * run first, since every other method dereferences rtcEngine or eventHandler and throws
 * NullPointerException before it. init builds the engine around the shared AgoraEventHandler and
 * turns video on. The view helpers bind or unbind a VideoCanvas for a uid, picking local or remote
 * setup by flag.
 */
package com.galtedex.libs.agora;

import android.content.Context;

import com.galtedex.libs.agora.rtc.AgoraEventHandler;
import com.galtedex.libs.agora.rtc.EventHandler;
import com.galtedex.libs.agora.view.AgSurfaceView;

import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.video.VideoCanvas;

/**
 * Holds the app's one RtcEngine. Its events go to one AgoraEventHandler, which relays them on the
 * main thread to the EventHandlers registered here.
 */
public class AgoraInstance {

    /**
     * Agora project App ID
     */
    private static final String APP_ID = "YOUR_AGORA_APP_ID";

    private static AgoraEventHandler eventHandler;
    private static RtcEngine rtcEngine;

    public static void init(Context context) {
        eventHandler = new AgoraEventHandler();
        // The engine lives in a static field, so it is given the application context rather than a
        // shorter-lived Activity.
        rtcEngine = RtcEngine.create(context.getApplicationContext(), APP_ID, eventHandler);
        rtcEngine.enableVideo();
    }

    public static void destroy() {
        // Only the engine is cleared: eventHandler and its registered handlers stay, and
        // rtcEngine() returns null until the next init.
        RtcEngine.destroy();
        rtcEngine = null;
    }

    public static RtcEngine rtcEngine() {
        return rtcEngine;
    }

    public static int joinChannel(String token, String channelId, int uid) {
        // The null argument is the optional info; a return of 0 means the engine accepted the
        // request, and callers treat any other value as an error.
        return rtcEngine.joinChannel(token, channelId, null, uid);
    }

    public static void setupVideoView(AgSurfaceView view, Integer uid, boolean isLocal, boolean isMain) {
        // Tiles are drawn over the main view
        view.setZOrderMediaOverlay(!isMain);
        // RENDER_MODE_HIDDEN fills the view and crops the video to keep its aspect ratio.
        setupVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid), isLocal);
    }

    public static void removeRtcVideoView(Integer uid, boolean isLocal) {
        // Binding a canvas with no view for the uid detaches the view it was rendered into.
        setupVideo(new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid), isLocal);
    }

    private static void setupVideo(VideoCanvas canvas, boolean isLocal) {
        if (isLocal) {
            rtcEngine.setupLocalVideo(canvas);
        } else {
            rtcEngine.setupRemoteVideo(canvas);
        }
    }

    public static void registerEventHandler(EventHandler handler) {
        eventHandler.addHandler(handler);
    }

    public static void removeEventHandler(EventHandler handler) {
        eventHandler.removeHandler(handler);
    }
}
