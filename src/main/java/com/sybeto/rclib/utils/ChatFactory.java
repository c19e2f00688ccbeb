/*
 * Converts RongIM conversations and messages into the app's ChatMessage model, and builds ChatItem
 * JSON objects with the same keys that the conversion reads. Incoming content must be a
 * TextMessage whose text is a JSON object; a recall notification is first replaced by a recall
 * TextMessage from RCManager. The key names used by rimMsg2chatMsg and ChatItem (content,
 * content_type, downurl, file_lenght and so on) must stay in step. Text placed in a ChatItem
 * passes through reduceText and cutToBytes to keep it within a UTF-8 byte limit.
 */
package com.sybeto.rclib.utils;

import android.text.TextUtils;
import android.util.Log;

import com.sybeto.common.base.BaseJson;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.rclib.model.LinkInfo;
import com.sybeto.rclib.model.MsgExtra;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFactory {
    private static final String TAG = "ChatFactory";

    /**
     * 将服务器历史信息转化为单条本地化消息
     *
     * @param message 服务器返回的单条信息
     * @return 本地化消息
     */
    public static ChatMessage rimMsg2chatMsg(Conversation message) {
        TextMessage msg;
        MessageContent content = message.getLatestMessage();
        // Only recall notifications and text messages are handled. Any other content is logged and
        // yields null, so callers must check for null.
        if (content instanceof RecallNotificationMessage) {
            msg = RCManager.getInstance().makeRecallMessage(message.getSenderUserId(), message.getTargetId());
        } else if (content instanceof TextMessage) {
            msg = (TextMessage) content;
        } else {
            Log.w(TAG, "未知类型：" + content);
            return null;
        }
        ChatMessage chatMessage = new ChatMessage();
        String rimContent = msg.getContent();
        try {
            // The JSON parse comes before every setter. Content that is not a JSON object
            // therefore returns a ChatMessage with none of these fields set, rather than null.
            JSONObject json = new JSONObject(rimContent);
            chatMessage.setMsgId(message.getLatestMessageId());
            UserInfo userInfo = msg.getUserInfo();
            // Sender fields fall back to empty strings when the message carries no UserInfo or no
            // portrait.
            chatMessage.setFromId(userInfo == null ? "" : msg.getUserInfo().getUserId());
            chatMessage.setFromName(userInfo == null ? "" : msg.getUserInfo().getName());
            chatMessage.setFromAvatar(userInfo == null || userInfo.getPortraitUri() == null ? "" : msg.getUserInfo().getPortraitUri().toString());
            // Conversations use the received time, formatted to the second. The Message overload
            // uses the sent time and includes milliseconds.
            chatMessage.setSendTime(message.getReceivedTime());
            chatMessage.setCreateTime(TimeUtils.longToString(message.getReceivedTime(), "yyyy年MM月dd日 HH:mm:ss"));
            chatMessage.setGroupId(message.getTargetId());

            // 具体的内容
            chatMessage.setContent(json.optString("content"));
            chatMessage.setContentType(json.optInt("content_type"));
            chatMessage.setMinPicUrl(json.optString("min_picurl"));
            chatMessage.setDownUrl(json.optString("downurl"));
            chatMessage.setFileLength(json.optInt("file_lenght"));
            chatMessage.setFileSize(json.optInt("file_size"));
            chatMessage.setWidth(json.optInt("width"));
            chatMessage.setHeight(json.optInt("height"));
            chatMessage.setVodId(json.optString("vod_id"));

            chatMessage.setChatType(json.optInt("chat_type"));
            chatMessage.setTitle(json.optString("title"));
            chatMessage.setGroupCreatorUserId(json.optString("group_creater_userid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chatMessage;
    }

    public static ChatMessage rimMsg2chatMsg(Message message) {
        TextMessage msg;
        MessageContent content = message.getContent();
        // Same type filter as the Conversation overload: unknown content returns null.
        if (content instanceof RecallNotificationMessage) {
            msg = RCManager.getInstance().makeRecallMessage(message.getSenderUserId(), message.getTargetId());
        } else if (content instanceof TextMessage) {
            msg = (TextMessage) content;
        } else {
            Log.w(TAG, "未知类型：" + content);
            return null;
        }
        ChatMessage chatMessage = new ChatMessage();
        JSONObject json;
        try {
            String rimContent = msg.getContent();
            json = new JSONObject(rimContent);
            chatMessage.setMsgId(message.getMessageId());
            // Only this overload sets the content id from the message UId and keeps the original
            // message on the result.
            chatMessage.setContentId(message.getUId());
            UserInfo userInfo = msg.getUserInfo();
            chatMessage.setFromId(userInfo == null ? "" : msg.getUserInfo().getUserId());
            chatMessage.setFromName(userInfo == null ? "" : msg.getUserInfo().getName());
            chatMessage.setFromAvatar(userInfo == null || userInfo.getPortraitUri() == null ? "" : msg.getUserInfo().getPortraitUri().toString());
            chatMessage.setSendTime(message.getSentTime());
            chatMessage.setCreateTime(TimeUtils.longToString(message.getSentTime(), "yyyy年MM月dd日 HH:mm:ss.SSS"));
            chatMessage.setGroupId(message.getTargetId());

            // 具体的内容
            chatMessage.setContent(json.optString("content"));
            chatMessage.setContentType(json.optInt("content_type"));
            chatMessage.setMinPicUrl(json.optString("min_picurl"));
            chatMessage.setDownUrl(json.optString("downurl"));
            chatMessage.setFileLength(json.optInt("file_lenght"));
            chatMessage.setFileSize(json.optInt("file_size"));
            chatMessage.setWidth(json.optInt("width"));
            chatMessage.setHeight(json.optInt("height"));
            chatMessage.setVodId(json.optString("vod_id"));

            chatMessage.setChatType(json.optInt("chat_type"));
            chatMessage.setTitle(json.optString("title"));
            chatMessage.setGroupCreatorUserId(json.optString("group_creater_userid"));
            JSONArray linkinfos = json.optJSONArray("linkinfos");
            // A missing linkinfos array is replaced by an empty one, so parseLinkInfos never
            // receives null.
            if (linkinfos == null) {
                linkinfos = new JSONArray();
            }
            chatMessage.parseLinkInfos(linkinfos);
            chatMessage.setRimMessage(message);
            // Upload flags are set only for messages this side sent, and received messages keep
            // ChatMessage's defaults. A sent status other than SENDING, FAILED or SENT leaves the
            // flags untouched.
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                switch (message.getSentStatus()) {
                    case SENDING: {
                        chatMessage.setUploading(true);
                        chatMessage.setUploadFailed(false);
                        break;
                    }
                    case FAILED: {
                        chatMessage.setUploading(false);
                        chatMessage.setUploadFailed(true);
                        break;
                    }
                    case SENT: {
                        chatMessage.setUploading(false);
                        chatMessage.setUploadFailed(false);
                        break;
                    }
                }
            }
            String extra = msg.getExtra();
            // The extra string is parsed by MsgExtra only when non-empty, to copy its user ids
            // onto the message.
            if (!TextUtils.isEmpty(extra)) {
                MsgExtra msgExtra = new MsgExtra(extra);
                chatMessage.setUserIds(msgExtra.getUserIds());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chatMessage;
    }

    /**
     * Each create method fixes content_type and zeroes or nulls the fields that kind does not use.
     * For example, createVoice keeps downUrl and fileLength but sets size, width and height to 0.
     */
    public static ChatItem createVideo(String content, String downUrl, String minPicUrl, long fileSize, long fileLength, int width, int height) {
        return new ChatItem(content, ChatMessage.TYPE_VIDEO, downUrl, minPicUrl, fileSize, fileLength, width, height);
    }

    public static ChatItem createVoice(String content, String downUrl, long fileLength) {
        return new ChatItem(content, ChatMessage.TYPE_VOICE, downUrl, null, 0, fileLength, 0, 0);
    }

    public static ChatItem createMusic(String content, String downUrl, long fileSize, long fileLength) {
        return new ChatItem(content, ChatMessage.TYPE_MUSIC, downUrl, null, fileSize, fileLength, 0, 0);
    }

    /**
     * For files, size goes to file_size and file_lenght is 0.
     */
    public static ChatItem createFile(String content, String downUrl, long size) {
        return new ChatItem(content, ChatMessage.TYPE_FILE, downUrl, null, size, 0, 0, 0);
    }

    public static ChatItem createImage(String content, String downUrl, long size, int width, int height) {
        return new ChatItem(content, ChatMessage.TYPE_IMAGE, downUrl, null, size, 0, width, height);
    }

    public static ChatItem createText(String content) {
        return new ChatItem(content, ChatMessage.TYPE_TEXT, null, null, 0, 0, 0, 0);
    }

    public static ChatItem createSystem(String content) {
        return new ChatItem(content, ChatMessage.TYPE_SYSTEM, null, null, 0, 0, 0, 0);
    }

    /**
     * The invite id is carried in the file_size field, since the shared constructor has no
     * dedicated slot for it.
     */
    public static ChatItem createInviteInfo(String content, int id) {
        return new ChatItem(content, ChatMessage.TYPE_INVITE_INFO, null, null, id, 0, 0, 0);
    }

    public static ChatItem create(ChatMessage chatMessage) {
        return new ChatItem(chatMessage);
    }

    /**
     * The longest prefix of whole characters whose UTF-8 size is at most maxBytes.
     */
    public static String cutToBytes(String content, int maxBytes) {
        // content must not be null. A maxBytes of 0 or less yields an empty string.
        int bytes = 0;
        int maxLength = 0;
        while (maxLength < content.length()) {
            int cp = content.codePointAt(maxLength);
            // UTF-8 width per code point: 1 byte below 0x80, 2 below 0x800, 3 below 0x10000,
            // otherwise 4.
            int size = cp < 0x80 ? 1 : cp < 0x800 ? 2 : cp < 0x10000 ? 3 : 4;
            // Stops before the first code point that would pass the limit. For example, "a€" with
            // maxBytes 3: 'a' costs 1, '€' (U+20AC) costs 3, and 1+3 exceeds 3, so "a" is
            // returned.
            if (bytes + size > maxBytes) {
                break;
            }
            bytes += size;
            // Advancing by charCount steps over both halves of a surrogate pair, so a 4-byte
            // character is never split.
            maxLength += Character.charCount(cp);
        }
        return content.substring(0, maxLength);
    }

    /**
     * Returns "" for null or empty input. Text is cut only when its UTF-8 size exceeds 127910
     * bytes, and the cut keeps whole characters up to that many UTF-8 bytes.
     */
    public static String reduceText(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // 消息体允许的最大字节数
        int maxValue = 127910;
        // The full UTF-8 size is computed first, so text within the limit is returned as is,
        // without the per-character walk.
        int length = content.getBytes(StandardCharsets.UTF_8).length; // 真实的字节大小
        // For example, 130000 ASCII chars keep the first 127910. For 70000 two-byte chars (140000
        // bytes), 63955 chars are kept.
        if (length > maxValue) {
            content = cutToBytes(content, maxValue);
        }
        return content;
    }

    /**
     * A BaseJson holding one outgoing message's keys. Instances come from the ChatFactory create
     * methods or are parsed from a JSON string.
     */
    public static class ChatItem extends BaseJson {
        /**
         * Unlike the field-based constructor, this one also copies vod_id, group creator and the
         * message's existing link infos.
         */
        private ChatItem(ChatMessage chatMessage) {
            put("content", reduceText(chatMessage.getContent()));
            put("content_type", chatMessage.getContentType());
            put("downurl", chatMessage.getDownUrl());
            put("min_picurl", chatMessage.getMinPicUrl());
            put("file_size", chatMessage.getFileSize());
            put("file_lenght", chatMessage.getFileLength());
            put("linkinfos", chatMessage.convertLinkInfo2JSONArray());
            put("width", chatMessage.getWidth());
            put("height", chatMessage.getHeight());
            put("vod_id", chatMessage.getVodId());
            put("group_creater_userid", chatMessage.getGroupCreatorUserId());
        }

        /**
         * Starts linkinfos as an empty array for addLinkNode to append to. A group creator can be
         * added afterwards with putGroupCreatorUserId.
         */
        private ChatItem(String content, int contentType, String downUrl, String minPicUrl,
                         long fileSize, long fileLength, int width, int height) {
            put("content", reduceText(content));
            put("content_type", contentType);
            put("downurl", downUrl);
            put("min_picurl", minPicUrl);
            put("file_size", fileSize);
            put("file_lenght", fileLength);
            put("linkinfos", new JSONArray());
            put("width", width);
            put("height", height);
        }

        public ChatItem putGroupCreatorUserId(String gUserId) {
            put("group_creater_userid", gUserId);
            return this;
        }

        /**
         * Parses existing JSON, which may lack linkinfos; addLinkNode handles that case.
         */
        public ChatItem(String jsonString) throws JSONException {
            super(jsonString);
        }

        public ChatItem addLinkNode(LinkInfo link) {
            // A null link is ignored and the item returned unchanged, so chained calls still work.
            if (link == null) {
                return this;
            }
            JSONArray jsonArray = optJSONArray("linkinfos");
            // Creates and stores the array when absent, for example for an item parsed from a
            // string without linkinfos.
            if (jsonArray == null) {
                jsonArray = new JSONArray();
                put("linkinfos", jsonArray);
            }
            jsonArray.put(link.toJson());
            return this;
        }
    }
}
