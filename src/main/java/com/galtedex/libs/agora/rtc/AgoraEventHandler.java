/*
 * Receives Agora engine callbacks, logs each one, and relays eight of them to registered
 * EventHandler listeners on the Android main thread. Each relayed callback packs its arguments
 * into a Bundle (or, for leave-channel, the stats object itself) in a Message tagged with one of
 * the WHAT_ codes, then posts it to mHandler. The handler's switch reads back the same keys and
 * calls the matching method on every listener in eventHandlers, the one list shared by
 * registration and dispatch. Connection, statistics and network-quality callbacks are only logged.
 * A listener sees only messages that are handled after it is added, even if they were posted
 * earlier.
 */
package com.galtedex.libs.agora.rtc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import io.agora.rtc2.IRtcEngineEventHandler;

import java.util.ArrayList;

/**
 * Extends the SDK's callback base class, so any callback not overridden here keeps the base-class
 * behavior and reaches no listener.
 */
public class AgoraEventHandler extends IRtcEngineEventHandler {
    private final String TAG = "AgoraEventHandler";

    /**
     * Listeners in registration order; duplicates are allowed, so a handler added twice is called
     * twice per event. It is iterated in handleMessage on the main thread, so adding or removing a
     * listener from inside a listener callback during that loop makes the for-each iterator throw
     * ConcurrentModificationException.
     */
    private final ArrayList<EventHandler> eventHandlers = new ArrayList<>();
    public void addHandler(EventHandler handler) {
        eventHandlers.add(handler);
    }

    /**
     * Removes only the first equal entry, so a handler added twice needs two calls; removing a
     * handler that is not in the list changes nothing.
     */
    public void removeHandler(EventHandler handler) {
        eventHandlers.remove(handler);
    }

    /**
     * Message codes that link each posting method to its case in handleMessage; they must stay
     * distinct, and a code with no matching case is dropped without any listener call.
     */
    private final int WHAT_JOIN_CHANNEL_SUCCESS = 0X100;
    private final int WHAT_LEAVE_CHANNEL = 0X101;
    private final int WHAT_FIRST_REMOTE_VIDEO_DECODED = 0X102;
    private final int WHAT_USER_JOIN = 0X103;
    private final int WHAT_USER_OFFLINE = 0X104;
    private final int WHAT_REMOTE_AUDIO_STATE_CHANGED = 0X105;
    private final int WHAT_REMOTE_VIDEO_STATE_CHANGED = 0X106;
    private final int WHAT_AUDIO_ROUTE_CHANGED = 0X107;

    /**
     * Bound to the main Looper in the constructor, so its messages are processed on the main
     * thread one at a time, in the order they were posted.
     */
    private Handler mHandler;

    public AgoraEventHandler() {
        // Forwards engine callbacks to the registered handlers on the main thread
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each case must read exactly the keys its posting method wrote: a missing int key
                // reads back as 0 and a missing string as null, so renaming a key on one side only
                // silently corrupts the values listeners get.
                switch (msg.what) {
                    case WHAT_JOIN_CHANNEL_SUCCESS: {
                        Bundle bundle = msg.getData();
                        for (EventHandler handler : eventHandlers) {
                            handler.onJoinChannelSuccess(bundle.getString("channel"), bundle.getInt("uid"), bundle.getInt("elapsed"));
                        }
                        break;
                    }
                    case WHAT_LEAVE_CHANNEL: {
                        // The same RtcStats reference the engine passed to onLeaveChannel, carried
                        // in obj instead of a Bundle; listeners read it after the posting call has
                        // already returned.
                        RtcStats stats = (RtcStats) msg.obj;
                        for (EventHandler handler : eventHandlers) {
                            handler.onLeaveChannel(stats);
                        }
                        break;
                    }
                    case WHAT_FIRST_REMOTE_VIDEO_DECODED: {
                        Bundle bundle = msg.getData();
                        for (EventHandler handler : eventHandlers) {
                            handler.onFirstRemoteVideoDecoded(bundle.getInt("uid"), bundle.getInt("width"), bundle.getInt("height"), bundle.getInt("elapsed"));
                        }
                        break;
                    }
                    case WHAT_USER_JOIN: {
                        Bundle bundle = msg.getData();
                        for (EventHandler handler : eventHandlers) {
                            handler.onUserJoined(bundle.getInt("uid"), bundle.getInt("elapsed"));
                        }
                        break;
                    }
                    case WHAT_USER_OFFLINE: {
                        Bundle bundle = msg.getData();
                        for (EventHandler handler : eventHandlers) {
                            handler.onUserOffline(bundle.getInt("uid"), bundle.getInt("reason"));
                        }
                        break;
                    }
                    case WHAT_REMOTE_AUDIO_STATE_CHANGED: {
                        Bundle bundle = msg.getData();
                        for (EventHandler handler : eventHandlers) {
                            // The two enums travel as their name() strings and are rebuilt here
                            // with valueOf, which needs the exact constant name; a state posted as
                            // state.name() resolves back to that same constant, while a null or
                            // unknown name would throw on the main thread.
                            handler.onRemoteAudioStateChanged(bundle.getInt("uid"),
                                    REMOTE_AUDIO_STATE.valueOf(bundle.getString("state")),
                                    REMOTE_AUDIO_STATE_REASON.valueOf(bundle.getString("reason")),
                                    bundle.getInt("elapsed"));
                        }
                        break;
                    }
                    case WHAT_REMOTE_VIDEO_STATE_CHANGED: {
                        Bundle bundle = msg.getData();
                        for (EventHandler handler : eventHandlers) {
                            handler.onRemoteVideoStateChanged(bundle.getInt("uid"), bundle.getInt("state"), bundle.getInt("reason"), bundle.getInt("elapsed"));
                        }
                        break;
                    }
                    case WHAT_AUDIO_ROUTE_CHANGED: {
                        Bundle bundle = msg.getData();
                        for (EventHandler handler : eventHandlers) {
                            handler.onAudioRouteChanged(bundle.getInt("routing"));
                        }
                        break;
                    }
                }
            }
        };
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // Masking with 0xFFFFFFFFL widens uid to a long and logs it as unsigned 32-bit, so a uid
        // of -1 logs as 4294967295; the Bundle still carries the raw int.
        Log.d(TAG, "onJoinChannelSuccess channel:" + channel + ", uid:" + (uid & 0xFFFFFFFFL) + ", elapsed:" + elapsed);
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        bundle.putInt("elapsed", elapsed);
        bundle.putString("channel", channel);
        // obtainMessage takes a pooled Message already targeted at mHandler and sendToTarget
        // enqueues it, so this method returns before any listener runs.
        Message message = mHandler.obtainMessage(WHAT_JOIN_CHANNEL_SUCCESS);
        message.setData(bundle);
        message.sendToTarget();
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        // stats must be non-null, since its fields are read for the log before the message is
        // posted.
        Log.d(TAG, "onLeaveChannel" +
                "\nLastMileDelay = " + stats.lastmileDelay +
                "\nVideo Send/Recv = " + stats.txVideoKBitRate + " / " + stats.rxVideoKBitRate +
                "\nAudio Send/Recv = " + stats.txAudioKBitRate + " / " + stats.rxAudioKBitRate +
                "\nCpu App/Total = " + stats.cpuAppUsage + " / " + stats.cpuTotalUsage +
                "\nLoss Send/Recv = " + stats.txPacketLossRate + " / " + stats.rxPacketLossRate);
        // Passing stats as obj skips the Bundle because the dispatch side casts it straight back
        // to RtcStats.
        Message message = mHandler.obtainMessage(WHAT_LEAVE_CHANNEL, stats);
        message.sendToTarget();
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        Log.d(TAG, "onFirstRemoteVideoDecoded\tuid:" + (uid & 0xFFFFFFFFL) + "\twidth:" + width + "\theight:" + height + "\telapsed:" + elapsed);
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        bundle.putInt("elapsed", elapsed);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        Message message = mHandler.obtainMessage(WHAT_FIRST_REMOTE_VIDEO_DECODED);
        message.setData(bundle);
        message.sendToTarget();
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        Log.d(TAG, "onUserJoined\tuid:" + (uid & 0xFFFFFFFFL) + "\telapsed:" + elapsed);
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        bundle.putInt("elapsed", elapsed);
        Message message = mHandler.obtainMessage(WHAT_USER_JOIN);
        message.setData(bundle);
        message.sendToTarget();
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        Log.d(TAG, "onUserOffline\t" + (uid & 0xFFFFFFFFL) + "\treason:" + reason);
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        bundle.putInt("reason", reason);
        Message message = mHandler.obtainMessage(WHAT_USER_OFFLINE);
        message.setData(bundle);
        message.sendToTarget();
    }

    @Override
    public void onRemoteAudioStateChanged(int uid, REMOTE_AUDIO_STATE state, REMOTE_AUDIO_STATE_REASON reason, int elapsed) {
        Log.d(TAG, "onRemoteAudioStateChanged\tuid:" + (uid & 0xFFFFFFFFL) + "\tstate:" + state + "\treason:" + reason + "\telapsed:" + elapsed);
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        // state and reason are dereferenced for name(), so null enum values would throw here
        // before anything is posted.
        bundle.putString("state", state.name());
        bundle.putString("reason", reason.name());
        bundle.putInt("elapsed", elapsed);
        Message message = mHandler.obtainMessage(WHAT_REMOTE_AUDIO_STATE_CHANGED);
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * Banned, interrupted and lost connection events call the base class and log only; no message
     * is posted and no listener is told.
     */
    @Override
    public void onConnectionBanned() {
        super.onConnectionBanned();
        Log.d(TAG, "onConnectionBanned() called");
    }

    @Override
    public void onConnectionInterrupted() {
        super.onConnectionInterrupted();
        Log.d(TAG, "onConnectionInterrupted() called");
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        Log.d(TAG, "onConnectionLost() called");
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        super.onConnectionStateChanged(state, reason);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("onConnectionStateChanged() called with: state = [");
        switch (state) {
            case 1:
                stringBuilder.append("网络连接断开");
                stringBuilder.append("(");
                stringBuilder.append(state);
                stringBuilder.append(")");
                break;
            case 2:
                stringBuilder.append("建立网络连接中");
                stringBuilder.append("(");
                stringBuilder.append(state);
                stringBuilder.append(")");
                break;
            case 3:
                stringBuilder.append("网络已连接");
                stringBuilder.append("(");
                stringBuilder.append(state);
                stringBuilder.append(")");
                break;
            case 4:
                stringBuilder.append("重新建立网络连接中");
                stringBuilder.append("(");
                stringBuilder.append(state);
                stringBuilder.append(")");
                break;
            case 5:
                stringBuilder.append("网络连接失败");
                stringBuilder.append("(");
                stringBuilder.append(state);
                stringBuilder.append(")");
                break;
            // Unlike the other state branches, this one appends its fixed text only and does not
            // append the received state value.
            default:
                stringBuilder.append("未知状态(6)");
        }
        stringBuilder.append("], reason = [");
        switch (reason) {
            case 0:
                stringBuilder.append("建立网络连接中");
                stringBuilder.append("(");
                stringBuilder.append(reason);
                stringBuilder.append(")");
                break;
            case 1:
                stringBuilder.append("成功加入频道");
                stringBuilder.append("(");
                stringBuilder.append(reason);
                stringBuilder.append(")");
                break;
            case 2:
                stringBuilder.append("网络连接中断");
                stringBuilder.append("(");
                stringBuilder.append(reason);
                stringBuilder.append(")");
                break;
            case 3:
                stringBuilder.append("网络连接被服务器禁止");
                stringBuilder.append("(");
                stringBuilder.append(reason);
                stringBuilder.append(")");
                break;
            case 4:
                stringBuilder.append("加入频道失败");
                stringBuilder.append("(");
                stringBuilder.append(reason);
                stringBuilder.append(")");
                break;
            case 5:
                stringBuilder.append("离开频道");
                stringBuilder.append("(");
                stringBuilder.append(reason);
                stringBuilder.append(")");
                break;
            case 6:
                stringBuilder.append("不是有效的 APP ID");
                stringBuilder.append("(");
                stringBuilder.append(reason);
                stringBuilder.append(")");
                break;
            case 7:
                stringBuilder.append("不是有效的频道名");
                stringBuilder.append("(");
                stringBuilder.append(reason);
                stringBuilder.append(")");
                break;
            case 8:
                stringBuilder.append("生成的 Token 无效");
                stringBuilder.append("(");
                stringBuilder.append(reason);
                stringBuilder.append(")");
                break;
            case 9:
                stringBuilder.append("当前使用的 Token 过期");
                stringBuilder.append("(");
                stringBuilder.append(reason);
                stringBuilder.append(")");
                break;
            case 10:
                stringBuilder.append("此用户被服务器禁止");
                stringBuilder.append("(");
                stringBuilder.append(reason);
                stringBuilder.append(")");
                break;
            case 11:
                stringBuilder.append("由于设置了代理服务器，SDK 尝试重连");
                stringBuilder.append("(");
                stringBuilder.append(reason);
                stringBuilder.append(")");
                break;
            case 12:
                stringBuilder.append("更新 Token 引起网络连接状态改变");
                stringBuilder.append("(");
                stringBuilder.append(reason);
                stringBuilder.append(")");
                break;
            case 13:
                stringBuilder.append("客户端 IP 地址变更");
                stringBuilder.append("(");
                stringBuilder.append(reason);
                stringBuilder.append(")");
                break;
            case 14:
                stringBuilder.append("SDK和服务器连接保活超时");
                stringBuilder.append("(");
                stringBuilder.append(reason);
                stringBuilder.append(")");
                break;
            // Any reason outside 0 to 14 still shows its numeric code, so reason 20 ends the line
            // as "<fixed label>(20)]".
            default:
                stringBuilder.append("未知原因");
                stringBuilder.append("(");
                stringBuilder.append(reason);
                stringBuilder.append(")");
        }
        stringBuilder.append("]");
        Log.d(TAG, stringBuilder.toString());
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        // Unlike the audio variant, state and reason here are plain ints, so they go into the
        // Bundle with putInt and need no name/valueOf round trip.
        Log.d(TAG, "onRemoteVideoStateChanged\tuid:" + (uid & 0xFFFFFFFFL) + "\tstate:" + state + "\treason:" + reason + "\telapsed:" + elapsed);
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        bundle.putInt("state", state);
        bundle.putInt("reason", reason);
        bundle.putInt("elapsed", elapsed);
        Message message = mHandler.obtainMessage(WHAT_REMOTE_VIDEO_STATE_CHANGED);
        message.setData(bundle);
        message.sendToTarget();
    }

    @Override
    public void onAudioRouteChanged(int routing) {
        // routing is passed through unchanged as an int; no mapping to a name is done here or in
        // dispatch.
        Log.d(TAG, "onAudioRouteChanged routing:" + routing);
        Bundle bundle = new Bundle();
        bundle.putInt("routing", routing);
        Message message = mHandler.obtainMessage(WHAT_AUDIO_ROUTE_CHANGED);
        message.setData(bundle);
        message.sendToTarget();
    }

    @Override
    public void onRemoteVideoStats(RemoteVideoStats remoteVideoStats) {
        // Remote video statistics are logged only; no message is posted for them.
        Log.d(TAG, "onRemoteVideoStats()" +
                "\nuid = " + remoteVideoStats.uid +
                "\n延迟 = " + remoteVideoStats.delay +
                "\n分辨率 = " + remoteVideoStats.width + "x" + remoteVideoStats.height +
                "\n输出帧率 decoder/renderer = " + remoteVideoStats.decoderOutputFrameRate + " / " + remoteVideoStats.rendererOutputFrameRate +
                "\nLossRate frame/packet = " + remoteVideoStats.frameLossRate + " / " + remoteVideoStats.packetLossRate +
                "\nfrozenRate = " + remoteVideoStats.frozenRate);
    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
        // Overall call statistics are logged in the same layout as onLeaveChannel but are not
        // relayed to listeners.
        Log.d(TAG, "onRtcStats() " +
                "\nLastMileDelay = " + stats.lastmileDelay +
                "\nVideo Send/Recv = " + stats.txVideoKBitRate + " / " + stats.rxVideoKBitRate +
                "\nAudio Send/Recv = " + stats.txAudioKBitRate + " / " + stats.rxAudioKBitRate +
                "\nCpu App/Total = " + stats.cpuAppUsage + " / " + stats.cpuTotalUsage +
                "\nLoss Send/Recv = " + stats.txPacketLossRate + " / " + stats.rxPacketLossRate);
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        // Both quality codes are turned into names through qualityToString for the log only, and
        // the uid is masked to show as unsigned.
        Log.d(TAG, "onNetworkQuality() called with: uid = [" + (uid & 0xFFFFFFFFL) + "], txQuality = [" + qualityToString(txQuality) + "], rxQuality = [" + qualityToString(rxQuality) + "]");
    }

    /**
     * Maps quality codes 1 to 6 to names; 0, negatives and anything above 6 return "Unk". Being
     * public and final, other code can call it but a subclass cannot change the mapping.
     */
    public final String qualityToString(int quality) {
        switch (quality) {
            case 1:return "EXCELLENT";
            case 2:return "GOOD";
            case 3:return "POOR";
            case 4:return "BAD";
            case 5:return "VERY_BAD";
            case 6:return "DOWN";
            default: return "Unk";
        }
    }
}
