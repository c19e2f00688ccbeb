/*
 * Keeps all history, conversations and unread counts only in process memory, so they are lost on
 * logout or restart, while the SDK keeps them in its local database; unread counts here change
 * only when polling receives a message, when a conversation's count is cleared, or on logout.
 */
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sybeto.common.http.ServerSetting;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.RemoteHistoryMsgOption;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

/**
 * Stand-in for the IM SDK's client. It talks to the IM hub of the stand-in server (stubs/stubserver,
 * paths /im/*) at the address that the app.server setting gives, receives by long polling on a
 * background thread, keeps each conversation's messages and unread count in memory, and calls back
 * on the main thread as the SDK does.
 */
public class RongIMClient {

    private static final String TAG = "RongIMClient";
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ConnectionStatusListener statusListener;
    private static OnReceiveMessageWrapperListener receiveListener;
    private static OnRecallMessageListener recallListener;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "im-send");
        t.setDaemon(true);
        return t;
    });
    private final List<Message> messages = new ArrayList<>();
    private final Set<String> conversations = new LinkedHashSet<>();
    private final Map<String, Integer> unread = new HashMap<>();
    private String token;
    private String userId;
    private int session;
    private int nextMessageId;

    public enum ErrorCode {
        NOT_CONNECTED("未连接到消息服务器"), NETWORK_ERROR("网络错误"), SERVER_REFUSED("消息服务器拒绝了请求");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public enum ConnectionErrorCode {
        TOKEN_INCORRECT(1), NETWORK_UNAVAILABLE(2);

        private final int value;

        ConnectionErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS, DATABASE_OPEN_ERROR
    }

    public interface ConnectionStatusListener {

        enum ConnectionStatus {
            CONNECTED("连接成功"), CONN_USER_BLOCKED("用户被封禁"), SIGN_OUT("已退出登录"),
            KICKED_OFFLINE_BY_OTHER_CLIENT("在其他设备登录"), NETWORK_UNAVAILABLE("网络不可用"), CONNECTING("正在连接"),
            TOKEN_INCORRECT("token 不正确"), TIMEOUT("连接超时"), SUSPEND("连接挂起"), UNCONNECTED("未连接");

            private final String message;

            ConnectionStatus(String message) {
                this.message = message;
            }

            public String getMessage() {
                return message;
            }
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnRecallMessageListener {
        boolean onMessageRecalled(Message message, RecallNotificationMessage recallNotificationMessage);
    }

    public abstract static class OnReceiveMessageWrapperListener {
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus status);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** Nothing to set up: the hub's address comes from the app.server setting. */
    public static void init(Context context, String appKey, boolean enablePush) {
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        receiveListener = listener;
    }

    public static void setOnRecallMessageListener(OnRecallMessageListener listener) {
        recallListener = listener;
    }

    public static void connect(String token, ConnectCallback callback) {
        connect(token, 0, callback);
    }

    /**
     * timeLimit is ignored here, so this connect never reports a timeout, whereas the SDK uses it
     * as a limit in seconds on the connection attempt.
     */
    public static void connect(final String token, int timeLimit, final ConnectCallback callback) {
        new Thread(() -> INSTANCE.run(token, callback), "im-poll").start();
    }

    /**
     * Unlike the SDK, whose stored history survives logout, this logout discards every stored
     * message, conversation and unread count, because they exist only in memory.
     */
    public void logout() {
        synchronized (this) {
            session++;
            token = null;
            userId = null;
            messages.clear();
            conversations.clear();
            unread.clear();
        }
    }

    // ============================ connection ============================

    private void run(String newToken, ConnectCallback callback) {
        int mySession;
        int after;
        try {
            JSONObject r = call("/im/connect", new JSONObject().put("token", newToken));
            if (r.optInt("code") != 100) {
                main(() -> callback.onError(ConnectionErrorCode.TOKEN_INCORRECT));
                status(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                return;
            }
            synchronized (this) {
                mySession = ++session;
                token = newToken;
                userId = r.getString("userId");
                after = r.getInt("after");
            }
            String id = userId;
            main(() -> {
                callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
                callback.onSuccess(id);
            });
            status(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        } catch (Exception e) {
            Log.w(TAG, "connect failed", e);
            main(() -> callback.onError(ConnectionErrorCode.NETWORK_UNAVAILABLE));
            status(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
            return;
        }
        boolean online = true;
        while (current(mySession)) {
            try {
                JSONObject r = get("/im/poll?token=" + URLEncoder.encode(newToken, "UTF-8") + "&after=" + after);
                if (!online) status(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                online = true;
                JSONArray events = r.getJSONArray("events");
                for (int i = 0; i < events.length() && current(mySession); i++) receive(events.getJSONObject(i));
                after = r.getInt("next");
            } catch (Exception e) {
                if (online) status(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                online = false;
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ignored) {
                    return;
                }
            }
        }
    }

    private synchronized boolean current(int mySession) {
        return session == mySession;
    }

    private void receive(JSONObject event) throws Exception {
        if (event.getString("kind").equals("recall")) {
            Message m;
            RecallNotificationMessage recall = new RecallNotificationMessage(event.getString("operatorId"));
            synchronized (this) {
                m = byUid(event.getString("uid"));
                if (m == null) return;
                m.setContent(recall);
            }
            main(() -> {
                if (recallListener != null) recallListener.onMessageRecalled(m, recall);
            });
            return;
        }
        Message m = fromJson(event.getJSONObject("msg"));
        synchronized (this) {
            if (byUid(m.getUId()) != null) return;
            store(m);
            String key = key(m.getConversationType(), m.getTargetId());
            unread.put(key, unread.containsKey(key) ? unread.get(key) + 1 : 1);
        }
        main(() -> {
            // left is always 0 and hasPackage and offline are always false here, even for messages
            // that were queued on the hub while this client was offline; the SDK uses these to
            // report how many received messages are still to come and whether a message came from
            // offline storage.
            if (receiveListener != null) receiveListener.onReceived(m, 0, false, false);
        });
    }

    // ============================ sending ============================

    public void sendMessage(final Message message, String pushContent, String pushData, final IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are ignored here, whereas the SDK passes them on as the push
        // notification text and payload.
        synchronized (this) {
            if (!messages.contains(message)) {
                outgoing(message);
                store(message);
            }
            message.setSentStatus(Message.SentStatus.SENDING);
        }
        send(message, null, callback);
    }

    public void sendDirectionalMessage(Conversation.ConversationType type, String targetId, MessageContent content, String[] userIds,
                                       String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are ignored here as in sendMessage, so a directional message
        // carries no push notification text.
        Message message = Message.obtain(targetId, type, content);
        synchronized (this) {
            outgoing(message);
            message.setSentStatus(Message.SentStatus.SENDING);
            store(message);
        }
        send(message, userIds, callback);
    }

    private void send(final Message message, final String[] to, final IRongCallback.ISendMessageCallback callback) {
        main(() -> callback.onAttached(message));
        worker.execute(() -> {
            try {
                JSONObject body = request().put("type", message.getConversationType().ordinal()).put("target", message.getTargetId())
                        .put("content", toJson(message.getContent()));
                if (to != null) body.put("to", join(Arrays.asList(to)));
                JSONObject r = call("/im/send", body);
                if (r.optInt("code") == 100) {
                    synchronized (this) {
                        message.setUId(r.getString("uid"));
                        message.setSentTime(r.getLong("sentTime"));
                        message.setSentStatus(Message.SentStatus.SENT);
                    }
                    main(() -> callback.onSuccess(message));
                    return;
                }
            } catch (Exception e) {
                Log.w(TAG, "send failed", e);
            }
            synchronized (this) {
                message.setSentStatus(Message.SentStatus.FAILED);
            }
            main(() -> callback.onError(message, token == null ? ErrorCode.NOT_CONNECTED : ErrorCode.NETWORK_ERROR));
        });
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, ResultCallback<Message> callback) {
        insertOutgoingMessage(type, targetId, sentStatus, content, System.currentTimeMillis(), callback);
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, long sentTime, ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        synchronized (this) {
            outgoing(message);
            message.setSentStatus(sentStatus);
            message.setSentTime(sentTime);
            store(message);
        }
        done(callback, message);
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content, ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        synchronized (this) {
            message.setSenderUserId(senderUserId);
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            message.setSentStatus(Message.SentStatus.SENT);
            message.setSentTime(System.currentTimeMillis());
            store(message);
        }
        done(callback, message);
    }

    public void recallMessage(final Message message, String pushContent, final ResultCallback<RecallNotificationMessage> callback) {
        // pushContent is ignored here, whereas the SDK uses it as the push notification text for
        // the recall.
        remote(callback, () -> {
            if (call("/im/recall", request().put("uid", message.getUId())).optInt("code") != 100) return null;
            RecallNotificationMessage recall = new RecallNotificationMessage(userId);
            synchronized (this) {
                message.setContent(recall);
                Message local = byUid(message.getUId());
                if (local != null) local.setContent(recall);
            }
            return recall;
        });
    }

    // ============================ removing ============================

    public void deleteRemoteMessages(Conversation.ConversationType type, String targetId, final Message[] toDelete, final OperationCallback callback) {
        remote(callback, () -> {
            List<String> uids = new ArrayList<>();
            for (Message m : toDelete) uids.add(m.getUId());
            if (call("/im/delete", request().put("uids", join(uids))).optInt("code") != 100) return null;
            synchronized (this) {
                messages.removeAll(Arrays.asList(toDelete));
            }
            return true;
        });
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        synchronized (this) {
            for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
                int id = it.next().getMessageId();
                for (int x : messageIds) if (x == id) it.remove();
            }
        }
        done(callback, true);
    }

    public void deleteMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        clearMessages(type, targetId, callback);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (this) {
            messages.removeAll(of(type, targetId));
        }
        done(callback, true);
    }

    public void cleanHistoryMessages(final Conversation.ConversationType type, final String targetId, final long recordTime, final boolean cleanRemote,
                                     final OperationCallback callback) {
        remote(callback, () -> {
            if (cleanRemote && call("/im/clean", request().put("type", type.ordinal()).put("target", targetId).put("before", recordTime)).optInt("code") != 100) {
                return null;
            }
            synchronized (this) {
                for (Message m : of(type, targetId)) if (recordTime <= 0 || m.getSentTime() <= recordTime) messages.remove(m);
            }
            return true;
        });
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean removed;
        synchronized (this) {
            removed = conversations.remove(key(type, targetId));
        }
        done(callback, removed);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        synchronized (this) {
            unread.remove(key(type, targetId));
        }
        done(callback, true);
    }

    // ============================ reading ============================

    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        List<Conversation> list = new ArrayList<>();
        synchronized (this) {
            for (String key : conversations) {
                Conversation.ConversationType type = Conversation.ConversationType.values()[Integer.parseInt(key.substring(0, key.indexOf(':')))];
                if (!Arrays.asList(types).contains(type)) continue;
                String targetId = key.substring(key.indexOf(':') + 1);
                Conversation c = Conversation.obtain(type, targetId, targetId);
                List<Message> ms = of(type, targetId);
                c.setLatestMessage(ms.isEmpty() ? null : ms.get(ms.size() - 1));
                c.setUnreadMessageCount(unread.containsKey(key) ? unread.get(key) : 0);
                list.add(c);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        done(callback, list);
    }

    public void getUnreadCount(Conversation.ConversationType[] types, ResultCallback<Integer> callback) {
        int count = 0;
        synchronized (this) {
            for (Conversation.ConversationType type : types) {
                for (Map.Entry<String, Integer> e : unread.entrySet()) if (e.getKey().startsWith(type.ordinal() + ":")) count += e.getValue();
            }
        }
        done(callback, count);
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count, ResultCallback<List<Message>> callback) {
        getHistoryMessages(type, targetId, null, 0, count, RongCommonDefine.GetMessageDirection.FRONT, callback);
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, List<String> objectNames, long timestamp, int count,
                                   RongCommonDefine.GetMessageDirection direction, ResultCallback<List<Message>> callback) {
        List<Message> list = new ArrayList<>();
        synchronized (this) {
            List<Message> ms = of(type, targetId);
            if (direction == RongCommonDefine.GetMessageDirection.FRONT) Collections.reverse(ms);
            for (Message m : ms) {
                boolean inRange = timestamp <= 0 || (direction == RongCommonDefine.GetMessageDirection.FRONT ? m.getSentTime() < timestamp : m.getSentTime() > timestamp);
                String name = m.getContent() instanceof TextMessage ? "RC:TxtMsg" : "RC:RcNtf";
                if (inRange && (objectNames == null || objectNames.contains(name)) && list.size() < count) list.add(m);
            }
        }
        done(callback, list);
    }

    public void getRemoteHistoryMessages(final Conversation.ConversationType type, final String targetId, final RemoteHistoryMsgOption option,
                                         final ResultCallback<List<Message>> callback) {
        remote(callback, () -> {
            JSONObject r = call("/im/history", request().put("type", type.ordinal()).put("target", targetId)
                    .put("before", option.getDataTime()).put("count", option.getCount()));
            if (r.optInt("code") != 100) return null;
            List<Message> list = new ArrayList<>();
            JSONArray array = r.getJSONArray("messages");
            for (int i = 0; i < array.length(); i++) {
                Message m = fromJson(array.getJSONObject(i));
                synchronized (this) {
                    Message local = byUid(m.getUId());
                    if (local == null) store(m);
                    if (local == null || option.isIncludeLocalExistMessage()) list.add(local == null ? m : local);
                }
            }
            return list;
        });
    }

    // ============================ store ============================

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.ordinal() + ":" + targetId;
    }

    private void outgoing(Message message) {
        message.setSenderUserId(userId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        if (message.getSentTime() == 0) message.setSentTime(System.currentTimeMillis());
    }

    private void store(Message message) {
        message.setMessageId(++nextMessageId);
        messages.add(message);
        conversations.add(key(message.getConversationType(), message.getTargetId()));
    }

    /** The conversation's messages, oldest first. */
    private List<Message> of(Conversation.ConversationType type, String targetId) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) if (m.getConversationType() == type && m.getTargetId().equals(targetId)) list.add(m);
        Collections.sort(list, (a, b) -> Long.compare(a.getSentTime(), b.getSentTime()));
        return list;
    }

    private Message byUid(String uid) {
        for (Message m : messages) if (uid != null && uid.equals(m.getUId())) return m;
        return null;
    }

    private Message fromJson(JSONObject j) throws Exception {
        Conversation.ConversationType type = Conversation.ConversationType.values()[j.getInt("type")];
        String sender = j.getString("sender");
        boolean mine = sender.equals(userId);
        String targetId = type == Conversation.ConversationType.GROUP || mine ? j.getString("target") : sender;
        JSONObject c = j.getJSONObject("content");
        MessageContent content;
        if (c.optString("objectName").equals("RC:RcNtf")) {
            content = new RecallNotificationMessage(c.optString("operatorId"));
        } else {
            TextMessage text = TextMessage.obtain(c.optString("content"));
            if (c.has("extra")) text.setExtra(c.getString("extra"));
            content = text;
        }
        JSONObject user = c.optJSONObject("user");
        if (user != null) content.setUserInfo(new UserInfo(user.optString("id"), user.optString("name"), Uri.parse(user.optString("portrait"))));
        Message m = Message.obtain(targetId, type, content);
        m.setUId(j.getString("uid"));
        m.setSenderUserId(sender);
        m.setSentTime(j.getLong("sentTime"));
        m.setMessageDirection(mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        m.setSentStatus(Message.SentStatus.SENT);
        return m;
    }

    private static JSONObject toJson(MessageContent content) throws Exception {
        JSONObject c = new JSONObject();
        if (content instanceof TextMessage) {
            c.put("objectName", "RC:TxtMsg").put("content", ((TextMessage) content).getContent());
            if (((TextMessage) content).getExtra() != null) c.put("extra", ((TextMessage) content).getExtra());
        } else {
            c.put("objectName", "RC:RcNtf").put("operatorId", ((RecallNotificationMessage) content).getOperatorId());
        }
        UserInfo user = content.getUserInfo();
        if (user != null) {
            c.put("user", new JSONObject().put("id", user.getUserId()).put("name", user.getName())
                    .put("portrait", user.getPortraitUri() == null ? "" : user.getPortraitUri().toString()));
        }
        return c;
    }

    // ============================ transport and callbacks ============================

    private interface Remote<T> {
        T run() throws Exception;
    }

    /** Runs a hub request on the worker thread; null or an exception is reported as an error. */
    private <T> void remote(final Object callback, final Remote<T> work) {
        worker.execute(() -> {
            T result = null;
            ErrorCode error = token == null ? ErrorCode.NOT_CONNECTED : ErrorCode.SERVER_REFUSED;
            try {
                if (token != null) result = work.run();
            } catch (Exception e) {
                Log.w(TAG, "request failed", e);
                error = ErrorCode.NETWORK_ERROR;
            }
            if (result != null) {
                done(callback, result);
            } else {
                final ErrorCode e = error;
                main(() -> {
                    if (callback instanceof ResultCallback) ((ResultCallback<?>) callback).onError(e);
                    if (callback instanceof OperationCallback) ((OperationCallback) callback).onError(e);
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void done(final Object callback, final Object result) {
        main(() -> {
            if (callback instanceof ResultCallback) ((ResultCallback<Object>) callback).onSuccess(result);
            if (callback instanceof OperationCallback) ((OperationCallback) callback).onSuccess();
        });
    }

    private static void main(Runnable r) {
        MAIN.post(r);
    }

    private static void status(final ConnectionStatusListener.ConnectionStatus status) {
        main(() -> {
            if (statusListener != null) statusListener.onChanged(status);
        });
    }

    private JSONObject request() throws Exception {
        return new JSONObject().put("token", token);
    }

    private static String join(List<String> values) {
        StringBuilder b = new StringBuilder();
        for (String v : values) b.append(b.length() > 0 ? "," : "").append(v);
        return b.toString();
    }

    private static JSONObject call(String path, JSONObject body) throws Exception {
        return exchange(path, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject get(String path) throws Exception {
        return exchange(path, null);
    }

    private static JSONObject exchange(String path, byte[] body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(ServerSetting.url("http://im.example") + path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(40000);
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) data.write(buf, 0, n);
            return new JSONObject(new String(data.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            conn.disconnect();
        }
    }
}
