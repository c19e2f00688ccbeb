package com.sybeto.rclib;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.sybeto.common.aliyun.vod.AliyunVideoUploader;
import com.sybeto.common.aliyun.vod.UploadResponse;
import com.sybeto.common.aliyun.vod.VodRequestListener;
import com.sybeto.common.aliyun.vod.VodResponse;
import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.common.utils.OssUtils;
import com.sybeto.common.utils.encrypt.MD5Util;
import com.sybeto.lib.media.processor.AbsMediaProcessorCallback;
import com.sybeto.rclib.db.RIMDatabase;
import com.sybeto.rclib.http.RCHttpUtils;
import com.sybeto.rclib.io.ChatUploadRecordSharePrefer;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.listener.RCMessageCallback;
import com.sybeto.rclib.listener.RIMSendMsgCallback;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.rclib.model.MsgExtra;
import com.sybeto.rclib.model.UploadStatus;
import com.sybeto.rclib.model.User;
import com.sybeto.rclib.model.YBUploadInfo;
import com.sybeto.rclib.utils.ChatFactory;
import com.sybeto.rclib.utils.FixThreadPoolExecutors;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import org.json.JSONException;
import org.json.JSONObject;

/** 融云管理器
 */
public class RCManager {
    /**
     * Public methods read this user's id, name, avatar or token, so it must be set before they are
     * called.
     */
    private User mUser;
    //文件上传记录
    private static ChatUploadRecordSharePrefer chatUploadRecordSharePrefer;
    private RCMessageCallback rcMessageCallback;
    /**
     * Holds message ids as strings; a failed send removes its id.
     */
    private final ArrayList<String> MSG_IDS = new ArrayList<>();

    public void upload2Yunbang(final String originConversationId, String groupCreatorUserId, final ChatMessage chatMessage, String[] users, final OnSimpleCallback<YBUploadInfo> callback) {
        final Conversation.ConversationType type = Conversation.ConversationType.GROUP;
        TextMessage textMessage = TextMessage.obtain(ChatFactory.create(chatMessage).putGroupCreatorUserId(groupCreatorUserId).toString());
        textMessage.setUserInfo(new UserInfo(mUser.getUid(), mUser.getName(), Uri.parse(mUser.getImagePath())));
        RongIMClient.getInstance().sendDirectionalMessage(type, originConversationId, textMessage, users, null, null, new RIMSendMsgCallback() {
            @Override
            public void onCallback(boolean success, Message rimMsg, RongIMClient.ErrorCode errorCode) {
                if (success) {
                    //立即删除远端消息
                    RongIMClient.getInstance().deleteRemoteMessages(type, originConversationId, new Message[]{rimMsg}, null);
                    // The conversation type is sent as the enum ordinal. It therefore follows the
                    // declaration order of ConversationType. The first UID is the original
                    // message's, the second the directional copy's.
                    uploadYBMessageInfo(chatMessage.getRimMessage().getUId(), mUser.getUid(), type.ordinal(), originConversationId, rimMsg.getUId(), rimMsg.getSentTime(),callback);
                } else {
                    callback.onCallback(false, errorCode.getMessage(), null);
                }
            }
        });
    }

    /**
     * The recall runs in two steps: recall the message, then delete the upload record by id. A
     * failure at either step reports the server message and stops. The callback may be null.
     */
    public void recallYBMessageInfo(final YBUploadInfo ybui, final OnSimpleCallback<Boolean> callback) {
        RCHttpUtils.recallMessage(mUser.getToken(), ybui.getFromUserId(), ybui.getConversationType(), ybui.getTargetId(), ybui.getMessageUID(), ybui.getSendTime(),
                new YLCallbackHandler() {
                    @Override
                    public void onFailure(int responseStatus, int code, String msg) {
                        if (callback != null) {
                            callback.onCallback(false, msg, null);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        recallYBMessageInfo(ybui.getId(), callback);
                    }
                });
    }

    private void recallYBMessageInfo(final int id, final OnSimpleCallback<Boolean> callback) {
        RCHttpUtils.recallYBMessageInfo(mUser.getToken(), id, new YLCallbackHandler() {
            @Override
            public void onFailure(int responseStatus, int code, String msg) {
                if (callback != null) {
                    callback.onCallback(false, msg, null);
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The local row is removed only after the server confirms the deletion.
                RIMDatabase.getYBUploader().deleteUploadInfo(id);
                if (callback != null) {
                    callback.onCallback(true, null, true);
                }
            }
        });
    }

    private void uploadYBMessageInfo(String baseMessageUID, String fromUserId, int conversationType, String targetId, String messageUID, long sentTime, final OnSimpleCallback<YBUploadInfo> callback) {
        final YBUploadInfo info = new YBUploadInfo(baseMessageUID, fromUserId, conversationType, targetId, messageUID, sentTime);
        RCHttpUtils.uploadYBMessageInfo(mUser.getToken(), baseMessageUID, fromUserId, conversationType, targetId, messageUID, sentTime, new YLCallbackHandler() {
            @Override
            public void onFailure(int responseStatus, int code, String msg) {
                if (callback != null) {
                    callback.onCallback(false, msg, null);
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A missing id becomes -1. Only rows with a server id are stored locally, but the
                // callback reports success either way. For example, {"id":42} is stored with id
                // 42, while {} is not stored and still reports "ok" with id -1.
                info.setId(jsonObject.optInt("id", -1));
                if(info.getId() != -1){
                    RIMDatabase.getYBUploader().insertUploadInfo(mUser.getUid(), info);
                }
                if (callback != null) {
                    callback.onCallback(true, "ok", info);
                }
            }
        });
    }

    /**
     * 转发消息
     *
     * @param isGroup   是否是群聊
     * @param targetId  目标会话ID
     * @param chatMsg   消息实体
     * @param msgExtra  转发信息
     * @param callback  回调
     */
    public void forwardMessage(boolean isGroup, String targetId, ChatMessage chatMsg
            , final MsgExtra msgExtra, OnSimpleCallback<ChatMessage> callback) {
        // A forwarded message goes through the same insert-then-upload path, with the current user
        // as sender.
        sendMediaMessage(isGroup, targetId, ChatFactory.create(chatMsg), msgExtra, callback);
    }

    /**
     * 插入VoIP聊天消息到本地
     *
     * @param isGroup   是否是群聊
     * @param targetId  目标会话ID
     * @param chatMsg   消息实体
     * @param userId    发送人Id
     * @param userName  发送人昵称
     * @param portrait  发送人头像
     * @param callback  回调
     */
    public void insertVoipMessage(boolean isGroup, String targetId, ChatFactory.ChatItem chatMsg
            , final String userId, String userName, String portrait, final OnSimpleCallback<ChatMessage> callback) {
        // This only writes to the local store. Nothing is sent to other users.
        TextMessage contentMessage = TextMessage.obtain(chatMsg.toString());
        contentMessage.setUserInfo(new UserInfo(userId, userName, Uri.parse(portrait)));
        Conversation.ConversationType conversationType = isGroup ? Conversation.ConversationType.GROUP : Conversation.ConversationType.PRIVATE;
        RongIMClient.ResultCallback<Message> resultCallback = new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                Log.d("RCManager", "insertVoipMessage 插入融云本地数据库 onSuccess\n" + message);
                ChatMessage chatMessage = ChatFactory.rimMsg2chatMsg(message);
                // If the stored message cannot be converted, only a warning is logged and the
                // callback is never invoked.
                if (chatMessage == null) {
                    Log.w("RCManager", "insertVoipMessage chatMessage is NULL");
                    return;
                }
                if (callback != null) {
                    callback.onCallback(true, null, chatMessage);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d("RCManager", "insertVoipMessaage 插入融云本地数据库 onError " + errorCode);
                if (callback != null) {
                    callback.onCallback(false, errorCode.toString(), null);
                }
            }
        };
        // The sender decides the direction. The current user's own messages are stored as outgoing
        // and already SENT, and anyone else's as incoming from userId.
        if (TextUtils.equals(userId, mUser.getUid())) {
            RongIMClient.getInstance().insertOutgoingMessage(conversationType, targetId, Message.SentStatus.SENT, contentMessage, resultCallback);
        } else {
            RongIMClient.getInstance().insertIncomingMessage(conversationType, targetId, userId, new Message.ReceivedStatus(1), contentMessage, resultCallback);
        }
    }

    /**
     * 上传图片视频文件的聊天消息
     *
     * @param isGroup   是否是群聊
     * @param targetId  消息目标
     * @param chatMsg   消息实体
     * @param msgExtra  附加信息
     * @param callback  回调
     */
    public void sendMediaMessage(boolean isGroup, String targetId, ChatFactory.ChatItem chatMsg
            , final MsgExtra msgExtra, final OnSimpleCallback<ChatMessage> callback) {
        TextMessage contentMessage = TextMessage.obtain(chatMsg.toString());
        if (msgExtra != null) {
            contentMessage.setExtra(msgExtra.toString());
        }
        contentMessage.setUserInfo(new UserInfo(mUser.getUid(), mUser.getName(), Uri.parse(mUser.getImagePath())));
        Conversation.ConversationType conversationType = isGroup ? Conversation.ConversationType.GROUP : Conversation.ConversationType.PRIVATE;
        RongIMClient.getInstance().insertOutgoingMessage(conversationType, targetId, Message.SentStatus.SENDING
                , contentMessage, new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        Log.d("RCManager", "sendMediaMessage 插入融云本地数据库 onSuccess\n" + message);
                        ChatMessage chatMessage = ChatFactory.rimMsg2chatMsg(message);
                        if (chatMessage == null) {
                            Log.w("RCManager", "sendMediaMessage chatMessage is NULL");
                            return;
                        }
                        if (callback != null) {
                            callback.onCallback(true, null, chatMessage);
                        }
                        // The caller receives the local copy before the upload starts, so it can
                        // be shown while still SENDING.
                        uploadMediaMessage(chatMessage);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Log.d("RCManager", "sendMediaMessage 插入融云本地数据库 onError " + errorCode);
                        if (callback != null) {
                            callback.onCallback(false, errorCode.toString(), null);
                        }
                    }
                });
    }

    public void setRcMessageCallback(RCMessageCallback rcMessageCallback) {
        this.rcMessageCallback = rcMessageCallback;
    }

    /**
     * 通过融云去发送
     */
    private void pullMessageToQueue(final ChatMessage chatMessage, final ArrayList<String> fileIndexes) {
        Log.d("RCManager", "sendMediaMessage pullMessageToQueue 通过融云发送");
        final RIMSendMsgCallback callback = new RIMSendMsgCallback() {
            @Override
            public void onCallback(boolean success, final Message rimMsg, RongIMClient.ErrorCode errorCode) {
                if (!success) {
                    Log.w("RCManager", "sendMediaMessage pullMessageToQueue success:false\t" + errorCode.getMessage());
                    // A failed send drops its id from MSG_IDS.
                    MSG_IDS.remove(String.valueOf(chatMessage.getMsgId()));
                } else {
                    Log.i("RCManager", "sendMediaMessage pullMessageToQueue success:true\n" + rimMsg);
                    if (fileIndexes != null && fileIndexes.size() != 0) {
                        // After a successful send, the cached upload records for these files are
                        // cleared so later sends upload again.
                        chatUploadRecordSharePrefer.clearUrl(fileIndexes);
                    }
                }
                //完整的拿到返回消息后设置chatMessage
                chatMessage.setContentId(rimMsg.getUId());
                chatMessage.setRimMessage(rimMsg);
                // The message fields are updated even when no listener is set.
                if (rcMessageCallback == null) return;
                if (success) {
                    rcMessageCallback.callbackSuccess(chatMessage);
                } else {
                    rcMessageCallback.callbackFailure(chatMessage);
                }
            }
        };
        FixThreadPoolExecutors.execute4SendChatMsg((new Runnable() {
            @Override
            public void run() {
                TextMessage contentMessage = TextMessage.obtain(ChatFactory.create(chatMessage).toString());
                contentMessage.setUserInfo(new UserInfo(mUser.getUid(), mUser.getName(), Uri.parse(mUser.getImagePath())));
                // getUserIds() must not be null. A non-empty array means a directional group
                // message to those users only.
                if (chatMessage.getUserIds().length != 0) {
                    Log.i("RCManager", "sendMediaMessage pullMessageToQueue 发送给指定的人：" + Arrays.toString(chatMessage.getUserIds()));
                    RongIMClient.getInstance().sendDirectionalMessage(Conversation.ConversationType.GROUP,
                            chatMessage.getGroupId(), contentMessage, chatMessage.getUserIds(), null, null, new RIMSendMsgCallback() {
                                @Override
                                public void onCallback(boolean success, Message rimMsg, RongIMClient.ErrorCode errorCode) {
                                    if (success) {
                                        // On success the placeholder inserted earlier as SENDING
                                        // is deleted, because the directional send stores its own
                                        // copy. On failure the copy returned by the failed send is
                                        // deleted instead, and the placeholder stays.
                                        RongIMClient.getInstance().deleteMessages(new int[]{chatMessage.getRimMessage().getMessageId()}, null);
                                    } else {
                                        RongIMClient.getInstance().deleteMessages(new int[]{rimMsg.getMessageId()}, null);
                                    }
                                    callback.onCallback(success, rimMsg, errorCode);
                                }
                            });

                } else {
                    // Without target users the placeholder inserted as SENDING is sent itself,
                    // with fresh content. The same local record then becomes the sent message.
                    Message rimMsg = chatMessage.getRimMessage();
                    rimMsg.setContent(contentMessage);
                    RongIMClient.getInstance().sendMessage(rimMsg, null, null, callback);
                }
            }
        }));
    }

    /**
     * 获取上传视频需要的上传凭证
     */
    private VodResponse obtainUploadVideoCertificate(String videoTitle, String imageTitle) {
        String jsonStr = RCHttpUtils.obtainUploadVideoCertificate(videoTitle, imageTitle);
        Log.d("RCManager", "sendMediaMessage obtainUploadVideoCertificate " + jsonStr);
        if (TextUtils.isEmpty(jsonStr)) return null;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Only code 100 with a result holding VideoId yields a response. An empty body, any
            // other code, or a parse error gives null.
            if (jsonObj.optInt("code") == 100) {
                JSONObject resultObj = jsonObj.optJSONObject("result");
                if (resultObj != null && resultObj.has("VideoId")) {
                    return new VodResponse(resultObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 上传视频文件
     *
     * @param filePath           视频文件的路径
     * @param sessionId          与路径一起生成上传记录索引的前缀
     * @param callback           辅助接口，可进行转码
     * @param vodRequestListener VOD回调信息
     * @return 上传状态
     */
    private UploadStatus uploadFile2AliyunVod(String filePath, String sessionId, AbsMediaProcessorCallback callback, VodRequestListener vodRequestListener) {
        File file = new File(filePath);
        // A missing path, a non-file or an empty file fails before any network call, with no
        // record key.
        if (!file.exists() || !file.isFile() || file.length() == 0) {
            Log.w("RCManager", "sendMediaMessage uploadFile2AliyunVod 上传文件失败, 文件存在:" + file.exists() + ", 是文件：" + file.isFile() + ", 文件大小：" + file.length() + " 路径:" + file);
            return new UploadStatus(false, filePath, null, null, "文件IO ERROR");
        }
        // The upload record key is MD5 of sessionId followed by filePath. The same path under
        // another session is uploaded again.
        String fileMD5Idx = MD5Util.md5(sessionId + filePath);
        //检查文件是否上传过
        String url = chatUploadRecordSharePrefer.getUrl(fileMD5Idx);
        // If the path was uploaded before, the stored videoId is returned without uploading.
        if (TextUtils.isEmpty(url)) {
            VodResponse vodResponse = obtainUploadVideoCertificate(file.getName(), file.getName());
            if (vodResponse != null) {
                //视频转码
                if (callback != null) {
                    Log.d("RCManager", "sendMediaMessage uploadFile2AliyunVod 转码文件前的路径：" + filePath);
                    String newFilePath = callback.handleData(filePath);
                    Log.i("RCManager", "sendMediaMessage uploadFile2AliyunVod 转码文件后的路径：" + newFilePath);
                    if (!TextUtils.equals(newFilePath, filePath)) {
                        file = new File(newFilePath);
                        // The listener is tagged with the original path so its reports stay tied
                        // to the path the caller knows, not to the transcoded copy.
                        vodRequestListener.setTag(filePath);
                    }
                }
                //上传文件到阿里云VOD
                UploadResponse uploadResponse = AliyunVideoUploader.getInstance().uploadVideoFileSync(file, file.getName(), vodResponse, vodRequestListener);
                // The transfer file is dropped whether the upload succeeded or not.
                if (callback != null) {
                    callback.deleteTransferFile();
                }
                if (uploadResponse.isSuccess) {
                    // The videoId is cached under the original path's key even when a transcoded
                    // copy was uploaded. A later send of that path skips transcoding and upload.
                    chatUploadRecordSharePrefer.saveUrl(fileMD5Idx, uploadResponse.videoId);
                    return new UploadStatus(true, filePath, fileMD5Idx, uploadResponse.videoId, "ok");
                }
            }
            // A missing certificate and a failed upload both end here with the same message.
            return new UploadStatus(false, filePath, fileMD5Idx, null, "网络原因");
        } else {
            return new UploadStatus(true, filePath, fileMD5Idx, url, "ok");
        }
    }

    /**
     * 上传文件到OSS
     *
     * @param filePath   文件的路径
     * @param sessionId  与路径一起生成上传记录索引的前缀
     * @param canNoFile  文件路径为空或文件不存在时也视为成功
     * @param callback   辅助接口，可进行压缩等处理
     * @param ossResumer OSS上传进度回调
     * @return 上传状态
     */
    private UploadStatus uploadFile2OSS(final String filePath, String sessionId, boolean canNoFile
            , AbsMediaProcessorCallback callback, OssUtils.OnOssProgressCallback ossResumer) {
        File file = new File(filePath);
        // The record key is computed only after the file passes these checks, except in the
        // canNoFile case.
        if (!file.exists() || !file.isFile() || file.length() == 0) {
            // With canNoFile, an empty path or a missing file counts as success with an empty url.
            // A path that exists but is a directory or has zero length still fails.
            if (canNoFile && (TextUtils.isEmpty(filePath) || !file.exists())) {
                return new UploadStatus(true, filePath, MD5Util.md5(sessionId + filePath), "", "文件不存在");
            }
            Log.w("RCManager", "sendMediaMessage uploadFile2OSS 上传文件失败, 文件存在:" + file.exists() + ", 是文件：" + file.isFile() + ", 文件大小：" + file.length() + " 路径:" + file);
            return new UploadStatus(false, filePath, null, null, "文件IO ERROR");
        }
        String fileMD5Idx = MD5Util.md5(sessionId + filePath);
        //检查文件是否上传过
        String url = chatUploadRecordSharePrefer.getUrl(fileMD5Idx);
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                Log.d("RCManager", "sendMediaMessage uploadFile2OSS 转码文件前的路径：" + filePath);
                String newFilePath = callback.handleData(filePath);
                Log.i("RCManager", "sendMediaMessage uploadFile2OSS 转码文件后的路径：" + newFilePath);
                if (!TextUtils.equals(newFilePath, filePath)) {
                    file = new File(newFilePath);
                }
            }
            // The url is cached only when the upload returns a non-empty one.
            url = OssUtils.uploadFileSync(file, ossResumer);
            if (callback != null) {
                callback.deleteTransferFile();
            }
            if (!TextUtils.isEmpty(url)) {
                chatUploadRecordSharePrefer.saveUrl(fileMD5Idx, url);
            } else {
                return new UploadStatus(false, filePath, fileMD5Idx, null, "上传失败");
            }
        } else {
            // For a cached url, progress is reported once as complete, using the file length for
            // both current and total.
            ossResumer.onProgress("" + filePath, file.length(), file.length());
        }
        return new UploadStatus(true, filePath, fileMD5Idx, url, "OK");
    }


}
