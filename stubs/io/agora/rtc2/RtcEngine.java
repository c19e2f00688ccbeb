// Stand-in for io.agora.rtc2.RtcEngine of the Agora RTC SDK (served only with native libraries for
// Android devices, which cannot load on the JVM). A plain stand-in for the media engine: nothing is
// captured, sent or received. Every call is accepted (0 = success); joining and leaving a channel
// and changing the audio route are reported to the event handler, and a video view stays a plain view.
// Signalling only: a joined uid is registered in its channel with the stand-in server (/rtc/*, at
// the app.server setting), and the users already in the channel and those who join or leave later
// are reported through onUserJoined / onUserOffline, from the engine's own threads as the SDK does.
package io.agora.rtc2;

import android.content.Context;
import android.util.Log;

import com.sybeto.common.http.ServerSetting;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import io.agora.rtc2.video.VideoCanvas;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RtcEngine {

    // a poll waits up to 25 s for the next event
    private static final OkHttpClient HTTP = new OkHttpClient.Builder().readTimeout(40, TimeUnit.SECONDS).build();

    private final IRtcEngineEventHandler handler;
    private boolean speakerphoneEnabled = true;
    // join and leave go to the server in the order they are made
    private final ExecutorService signalling = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rtc-signalling");
        t.setDaemon(true);
        return t;
    });
    private int session;
    private String channel;
    private int uid;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static void destroy() {
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        int mine;
        synchronized (this) {
            mine = ++session;
            channel = channelName;
            this.uid = uid;
        }
        handler.onJoinChannelSuccess(channelName, uid, 0);
        signalling.execute(() -> {
            try {
                JSONObject r = call("/rtc/join", channelName, uid, 0);
                JSONArray users = r.getJSONArray("users");
                for (int i = 0; i < users.length() && current(mine); i++) handler.onUserJoined(users.getInt(i), 0);
                int next = r.getInt("next");
                Thread poll = new Thread(() -> listen(mine, channelName, uid, next), "rtc-poll");
                poll.setDaemon(true);
                poll.start();
            } catch (Exception e) {
                Log.w("RtcEngine", "join " + channelName, e);
            }
        });
        return 0;
    }

    public int leaveChannel() {
        synchronized (this) {
            session++;
            if (channel != null) {
                String left = channel;
                int me = uid;
                signalling.execute(() -> {
                    try {
                        call("/rtc/leave", left, me, 0);
                    } catch (Exception e) {
                        Log.w("RtcEngine", "leave " + left, e);
                    }
                });
            }
            channel = null;
        }
        handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        return 0;
    }

    private synchronized boolean current(int mine) {
        return session == mine;
    }

    /** Reports the others who join or leave the channel until this engine leaves it (reason 0: quit). */
    private void listen(int mine, String channelName, int me, int after) {
        while (current(mine)) {
            try {
                JSONObject r = call("/rtc/poll", channelName, me, after);
                JSONArray events = r.getJSONArray("events");
                for (int i = 0; i < events.length() && current(mine); i++) {
                    JSONObject e = events.getJSONObject(i);
                    if (e.getInt("uid") == me) continue;
                    if (e.getBoolean("joined")) handler.onUserJoined(e.getInt("uid"), 0);
                    else handler.onUserOffline(e.getInt("uid"), 0);
                }
                after = r.getInt("next");
            } catch (Exception e) {
                Log.w("RtcEngine", "poll " + channelName, e);
                return;
            }
        }
    }

    private static JSONObject call(String path, String channelName, int uid, int after) throws Exception {
        String body = new JSONObject().put("channel", channelName).put("uid", uid).put("after", after).toString();
        Request request = new Request.Builder().url(ServerSetting.url("http://rtc.example") + path)
                .post(RequestBody.create(MediaType.get("application/json;charset=utf-8"), body)).build();
        try (Response response = HTTP.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        speakerphoneEnabled = defaultToSpeaker;
        // 3 = speakerphone, 1 = earpiece
        handler.onAudioRouteChanged(defaultToSpeaker ? 3 : 1);
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return setDefaultAudioRoutetoSpeakerphone(enabled);
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphoneEnabled;
    }

    public int enableVideo() {
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }
}
