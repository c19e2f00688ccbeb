package com.sybeto.rclib;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import com.sybeto.common.aliyun.vod.VodRequestListener;
import com.sybeto.common.http.YLCallbackHandler;
import com.sybeto.common.utils.FileUtil;
import com.sybeto.lib.media.processor.IMediaProcessorCallback;
import com.sybeto.lib.media.processor.ImageProcessorCallback;
import com.sybeto.lib.media.processor.VideoProcessorCallback;
import com.sybeto.rclib.http.RCHttpUtils;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.listener.RCMessageCallback;
import com.sybeto.rclib.listener.RIMSendMsgCallback;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.rclib.model.IUploadInfo;
import com.sybeto.rclib.model.LinkInfo;
import com.sybeto.rclib.model.MsgExtra;
import com.sybeto.rclib.model.UploadProgressInfoImpl;
import com.sybeto.rclib.model.UploadStatus;
import com.sybeto.rclib.model.User;
import com.sybeto.rclib.utils.ChatFactory;
import com.sybeto.rclib.utils.FileCopyTools;
import com.sybeto.rclib.utils.FixThreadPoolExecutors;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.ArrayList;
import org.json.JSONObject;

public class RCManager {
    /**
     * Holds the ids of messages whose files are being uploaded, so the same message is not
     * uploaded twice at once.
     */
    private final ArrayList<String> MSG_IDS = new ArrayList<>(); //正在上传文件的消息
    private RCMessageCallback rcMessageCallback; //消息上传进度及失败的回调

    /**
     * This field is static, so it is shared by all RCManager instances.
     */
    private static IMediaProcessorCallback mediaProcessorCallback; //文件加工回调

    private User mUser; //当前登陆用户

    /**
     * 将消息的文件逐个上传
     *
     * @param chatMessage 需要处理的消息
     */
    public void uploadMediaMessage(final ChatMessage chatMessage) {
        // Only messages flagged as uploading are processed. Any other message returns before it is
        // added to the in-progress list.
        if (!chatMessage.isUploading()) return;
        // Message ids are kept as strings, so the same conversion must be used when adding and
        // removing. A message whose id is already listed is being uploaded by another call and is
        // ignored.
        if (MSG_IDS.contains(String.valueOf(chatMessage.getMsgId()))) {
            //正在上传中
            Log.i("RCManager", "sendMediaMessage 正在上传 " + chatMessage.getMsgId());
            return;  //正在上传
        }
        MSG_IDS.add(String.valueOf(chatMessage.getMsgId()));  //添加到正在上传的消息列表

        // A message counts as already uploaded when its file is an http URL or it has a VOD id.
        // For content type 0 only the first attachment is checked, and a type 0 message with no
        // attachments skips the upload. Such messages go straight to the queue.
        if (chatMessage.getContentType() == 0
                ? (chatMessage.getLinkInfoArray().size() == 0         //没有附件
                || chatMessage.getLinkInfoArray().get(0).getDownUrl().startsWith("http")   //已经上传好了
                || !TextUtils.isEmpty(chatMessage.getLinkInfoArray().get(0).getVodId()))
                : (chatMessage.getDownUrl().startsWith("http")       //已经上传好了
                || !TextUtils.isEmpty(chatMessage.getVodId()))) {

            // Nothing was uploaded, so no URL indexes are passed.
            pullMessageToQueue(chatMessage, null);
            return;
        }

        // The uploads run one after another on the chat upload pool, not on the calling thread.
        // The first failure stops the message and reports it through
        // executeMessageCallbackFailure.
        FixThreadPoolExecutors.execute4ChatUpload(new Runnable() {
            // Builds a file name prefix that is unique per user, message and slot. For example,
            // user "u1", message 42 and tag "thumbnail" give "u1-42-thumbnail-".
            private String genPrefix(String tag) {
                return mUser.getId() + "-" + chatMessage.getMsgId() + "-" + tag + "-";
            }

            // Keeps a local copy of the source under the uploaded file's name in
            // FileCopyTools.downloadPath. The directory is created if it is missing. A failed copy
            // is only logged and does not stop the upload.
            private void copyFile(String tag, String fromFilePath, String newFileName) {
                File toPath = new File(FileCopyTools.downloadPath);
                if (!toPath.exists()) toPath.mkdirs();
                File toFile = new File(toPath, newFileName);
                Log.d("RCManager", "[" + tag + "]\tsendMediaMessage copyFile" +
                        "\nfromFilePath:" + fromFilePath + "\nto:" + toFile);
                boolean copyFile = FileUtil.copyFile(new File(fromFilePath), toFile, null);
                if (!copyFile) Log.w("RCManager", "[" + tag + "]\tsendMediaMessage copyFile 失败");
            }

            private IUploadInfo parseUploadInfo(ChatMessage msg, UploadProgressInfoImpl.OnCallback onCallback) {
                // Every file is registered up front, in the order it will be uploaded: video
                // thumbnail, main file, then each attachment's thumbnail (type 4) and file. This
                // lets the progress totals cover the whole message from the start.
                IUploadInfo uploadProgressInfo = UploadProgressInfoImpl.create(onCallback);

                if (msg.getContentType() == 4) {
                    //视频的缩略图
                    uploadProgressInfo.addFileInfo(new File(msg.getMinPicUrl()));
                }

                // Type 0 messages carry their files only in the attachment list, so the main
                // download path is counted only for other types.
                if (msg.getContentType() != 0 && !TextUtils.isEmpty(msg.getDownUrl())) {
                    uploadProgressInfo.addFileInfo(new File(msg.getDownUrl()));
                }

                for (LinkInfo linkInfo : msg.getLinkInfoArray()) {
                    if (linkInfo.getContentType() == 4) {
                        uploadProgressInfo.addFileInfo(new File(linkInfo.getThumbnail()));
                    }
                    uploadProgressInfo.addFileInfo(new File(linkInfo.getDownUrl()));
                }

                return uploadProgressInfo;
            }

            @Override
            public void run() {
                // Upload progress for every file is forwarded to rcMessageCallback. The callback
                // is checked on each report because it may not be set.
                final IUploadInfo uploadProgressInfo = parseUploadInfo(chatMessage, new UploadProgressInfoImpl.OnCallback() {
                    @Override
                    public void callback(String filePath, long currentSize, long fileSize, long totalSize, long totalSizeMax) {
                        if (rcMessageCallback != null) {
                            rcMessageCallback.callbackProgress(chatMessage, filePath, currentSize, fileSize, totalSize, totalSizeMax);
                        }
                    }
                });

                UploadStatus uploadStatus;
                // Collects each upload's index in upload order and hands the list to the queue
                // together with the message.
                ArrayList urlIndexes = new ArrayList<>();

                if (chatMessage.getContentType() == 4) {
                    //视频消息的缩略图
                    uploadStatus = uploadFile2OSS(chatMessage.getMinPicUrl(), genPrefix("thumbnail"), true, null, uploadProgressInfo);
                    Log.i("RCManager", "sendMediaMessage 上传视频缩略图：" + uploadStatus + "\n上传进度 " + uploadProgressInfo);
                    // Any single failed file ends the whole message. Files already uploaded keep
                    // the new URLs written onto the message.
                    if (!uploadStatus.isSuccess) {
                        //停止上传
                        executeMessageCallbackFailure(chatMessage);
                        return;
                    }
                    // The copy reads the local thumbnail path, so it must come before setMinPicUrl
                    // replaces that path with the uploaded URL.
                    copyFile("视频缩略图", chatMessage.getMinPicUrl(), uploadStatus.getUrlName());

                    chatMessage.setMinPicUrl(uploadStatus.url);
                    urlIndexes.add(uploadStatus.indexes);
                }

                if (chatMessage.getContentType() == 4 || chatMessage.getContentType() == 2) {
                    //点播视频
                    uploadStatus = uploadFile2AliyunVod(chatMessage.getDownUrl(),
                            genPrefix("file-media-" + chatMessage.getContentType()),
                            new VideoProcessorCallback(chatMessage.getContentType() == 4,
                                    mediaProcessorCallback), new VodRequestListener(Thread.currentThread()) {
                        @Override
                        public void onUploadProgress(String filePath, long currentProgress, long totalProgress) {
                            uploadProgressInfo.updateFileProgress(filePath, currentProgress, totalProgress);
                        }
                    });
                    Log.i("RCManager", "sendMediaMessage 上传文件：" + uploadStatus + "\n上传进度 " + uploadProgressInfo);
                    if (!uploadStatus.isSuccess) {
                        //停止上传
                        executeMessageCallbackFailure(chatMessage);
                        return;
                    }
                    // The copy has to run before the path is overwritten, because setDownUrl(null)
                    // discards the only local path of the source file.
                    copyFile("主题文件", chatMessage.getDownUrl(), uploadStatus.getUrlName());

                    // A VOD upload returns an id, not a download URL, so the local path is cleared
                    // and the id is stored instead. That is why the check before the upload also
                    // accepts a non-empty VOD id as done.
                    chatMessage.setDownUrl(null);
                    chatMessage.setVodId(uploadStatus.url);
                    urlIndexes.add(uploadStatus.indexes);

                    if (chatMessage.getContentType() == 1) {
                        String suffix = uploadStatus.getUrlName().toLowerCase().endsWith(".gif") ? "" : "?x-oss-process=image/resize,m_lfit,h_200,w_200/format,png";
                        chatMessage.setMinPicUrl(uploadStatus.url + suffix);
                    }

                } else if (chatMessage.getContentType() != 0) {
                    //常规文件
                    uploadStatus = uploadFile2OSS(chatMessage.getDownUrl(),
                            genPrefix("file-" + chatMessage.getContentType()), //图片使用的是"file-" + chatMessage.getContentType()
                            false,
                            new ImageProcessorCallback(chatMessage.getContentType() == 1,
                                    mediaProcessorCallback) {
                                @Override
                                protected void onFileSizeChangedAfterTransfer(long lastFileSize) {
                                    chatMessage.setFileSize((int) lastFileSize);
                                }
                            },
                            uploadProgressInfo);
                    Log.i("RCManager", "sendMediaMessage 上传文件：" + uploadStatus + "\n上传进度 " + uploadProgressInfo);
                    if (!uploadStatus.isSuccess) {
                        //停止上传
                        executeMessageCallbackFailure(chatMessage);
                        return;
                    }
                    copyFile("主题文件", chatMessage.getDownUrl(), uploadStatus.getUrlName());

                    chatMessage.setDownUrl(uploadStatus.url);
                    urlIndexes.add(uploadStatus.indexes);

                    // Non-GIF images get an OSS processing suffix so the thumbnail is scaled to
                    // fit 200×200 and served as PNG. GIFs keep the plain URL.
                    if (chatMessage.getContentType() == 1) {
                        //只有图片需要压缩缩略图
                        String suffix = uploadStatus.getUrlName().toLowerCase().endsWith(".gif") ? "" : "?x-oss-process=image/resize,m_lfit,h_200,w_200/format,png";
                        chatMessage.setMinPicUrl(uploadStatus.url + suffix);
                    }
                }

                //*******************上传LinkInfo文件*******************
                int i = 0;
                for (final LinkInfo linkInfo : chatMessage.getLinkInfoArray()) {
                    ++i;
                    // Attachments of type 4 and 2 go to VOD, with type 4 first uploading its
                    // thumbnail. Every other type, including images, goes to OSS.
                    if (linkInfo.getContentType() == 4 || linkInfo.getContentType() == 2) {
                        if (linkInfo.getContentType() == 4) {
                            //视频消息的缩略图
                            uploadStatus = uploadFile2OSS(linkInfo.getThumbnail(),
                                    genPrefix(i + "-linkInfo-v-thumbnail-" + linkInfo.getContentType()),
                                    true, null, uploadProgressInfo);
                            Log.i("RCManager", "sendMediaMessage 上传LinkInfo文件 视频缩略图：" + uploadStatus + "\n上传进度 " + uploadProgressInfo);
                            if (!uploadStatus.isSuccess) {
                                //停止上传
                                executeMessageCallbackFailure(chatMessage);
                                return;
                            }
                            // The copy reads the local thumbnail path, so it must come before
                            // setThumbnail replaces it.
                            copyFile("附件视频缩略图", linkInfo.getThumbnail(), uploadStatus.getUrlName());

                            linkInfo.setThumbnail(uploadStatus.url);
                            urlIndexes.add(uploadStatus.indexes);
                        }

                        //点播视频
                        uploadStatus = uploadFile2AliyunVod(linkInfo.getDownUrl(),
                                genPrefix(i + "-linkInfo-media-" + linkInfo.getContentType()),
                                new VideoProcessorCallback(linkInfo.getContentType() == 4,
                                        mediaProcessorCallback), new VodRequestListener(Thread.currentThread()) {
                                    @Override
                                    public void onUploadProgress(String filePath, long currentProgress, long totalProgress) {
                                        uploadProgressInfo.updateFileProgress(filePath, currentProgress, totalProgress);
                                    }
                                });
                        Log.i("RCManager", "sendMediaMessage 上传LinkInfo文件 点播视频：" + uploadStatus + "\n上传进度 " + uploadProgressInfo);
                        if (!uploadStatus.isSuccess) {
                            //停止上传
                            executeMessageCallbackFailure(chatMessage);
                            return;
                        }
                        copyFile("附件视频", linkInfo.getDownUrl(), uploadStatus.getUrlName());

                        linkInfo.setDownUrl(null);
                        linkInfo.setVodId(uploadStatus.url);
                        urlIndexes.add(uploadStatus.indexes);
                    } else {
                        //常规文件
                        uploadStatus = uploadFile2OSS(linkInfo.getDownUrl(),
                                genPrefix(i + "-linkInfo-file-" + linkInfo.getContentType()),
                                false,
                                new ImageProcessorCallback(linkInfo.getContentType() == 1,
                                        mediaProcessorCallback) {
                                    @Override
                                    protected void onFileSizeChangedAfterTransfer(long lastFileSize) {
                                        linkInfo.setFileSize(lastFileSize);
                                    }
                                },
                                uploadProgressInfo);
                        Log.i("RCManager", "sendMediaMessage 上传LinkInfo文件：" + uploadStatus + "\n上传进度 " + uploadProgressInfo);
                        if (!uploadStatus.isSuccess) {
                            //停止上传
                            executeMessageCallbackFailure(chatMessage);
                            return;
                        }
                        copyFile("附件文件", linkInfo.getDownUrl(), uploadStatus.getUrlName());

                        linkInfo.setDownUrl(uploadStatus.url);
                        urlIndexes.add(uploadStatus.indexes);

                        // The same thumbnail rule applies to attachments: non-GIF images get the
                        // 200×200 PNG suffix, GIFs keep the plain URL.
                        if (linkInfo.getContentType() == 1) {
                            //只有图片需要压缩缩略图
                            String suffix = uploadStatus.getUrlName().toLowerCase().endsWith(".gif") ? "" : "?x-oss-process=image/resize,m_lfit,h_200,w_200/format,png";
                            linkInfo.setThumbnail(uploadStatus.url + suffix);
                        }
                    }
                }
                //*******************上传LinkInfo文件完毕*******************

                //放入队列
                pullMessageToQueue(chatMessage, urlIndexes);
            }
        });
    }

    private void executeMessageCallbackFailure(ChatMessage chatMessage) {
        // Removing the id lets a later call to uploadMediaMessage start this message again.
        // Without it, every retry would be rejected as already uploading.
        MSG_IDS.remove(String.valueOf(chatMessage.getMsgId()));  //从正在上传中的列表删除消息
        if (rcMessageCallback != null) {
            rcMessageCallback.callbackFailure(chatMessage);
        }
        Log.w("RCManager", "sendMediaMessage 聊天文件上传失败\n" + chatMessage);
    }

    @Deprecated
    private void sendCommonMessage(String targetId, ChatFactory.ChatItem chatItem, MsgExtra msgExtra, Conversation.ConversationType conversationType, RIMSendMsgCallback sendMsgCallback) {
        TextMessage voiceMessage = TextMessage.obtain(chatItem.toString());
        // The sender's id, name and avatar are attached to the message content.
        voiceMessage.setUserInfo(new UserInfo(mUser.getUid(), mUser.getName(), Uri.parse(mUser.getImagePath())));

        Message message = Message.obtain(targetId, conversationType, voiceMessage);

        if (msgExtra != null) {
            message.setExtra(msgExtra.toString());
        }

        RongIMClient.getInstance().sendMessage(message, null, null, sendMsgCallback);
    }

    //*************************************************************************************************
    //****************************************融云消息处理*********************************************
    //*************************************************************************************************

    public void deleteGroupMessages(String groupId, final OnSimpleCallback<Boolean> callback) {
        deleteMessages(Conversation.ConversationType.GROUP, groupId, callback);
    }

    private void deleteMessages(Conversation.ConversationType conversationType, String targetId, final OnSimpleCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // Success is reported whenever the SDK calls onSuccess. The Boolean value it
                // delivers is not inspected.
                if (callback != null) callback.onCallback(true, null, true);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (callback != null) callback.onCallback(false, e.getMessage(), false);
            }
        });
    }

    /**
     * 删除远端消息
     *
     * @param targetId 如果是群聊，传入 groupId，如果是私聊，传入 targetId
     * @param msg      需要删除的消息实体
     */
    public void deleteMessage(boolean group, String targetId, Message msg, final OnSimpleCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteRemoteMessages(
                group ? Conversation.ConversationType.GROUP : Conversation.ConversationType.PRIVATE,
                targetId, new Message[]{msg}, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) callback.onCallback(true, null, true);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        if (callback != null) callback.onCallback(false, e.getMessage(), false);
                    }
                });
    }

    /**
     * 从融云SDK 中删除一组消息。
     *
     * @param messageIds 需要删除的消息 ID 数组。
     * @param callback   删除消息的回调。
     */
    public void deleteMessages(int[] messageIds, final OnSimpleCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(messageIds, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (callback != null) callback.onCallback(true, null, true);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (callback != null) callback.onCallback(false, e.getMessage(), false);
            }
        });
    }

    /**
     * 通过服务器接口撤回消息。
     *
     * @param message  消息实体
     * @param callback 撤回消息的回调
     */
    public void recallMessageFromSystem(final io.rong.imlib.model.Message message, final OnSimpleCallback<ChatMessage> callback) {
        // The conversation type is sent as its enum ordinal, so the server's numbering must match
        // the enum order. Both outcomes pass a null ChatMessage to the callback.
        RCHttpUtils.recallMessage(mUser.getToken(), message.getSenderUserId(),
                message.getConversationType().ordinal(), message.getTargetId(), message.getUId(), message.getSentTime(),
                new YLCallbackHandler() {
                    @Override
                    public void onFailure(int statusCode, int rspCode, String response) {
                        if (callback != null) {
                            callback.onCallback(false, response, null);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (callback != null) callback.onCallback(true, null, null);
                    }
                });
    }

    /**
     * 撤回消息
     *
     * @param message  需要撤回的消息实体
     * @param callback 撤回消息的回调
     */
    public void recallMessage(final io.rong.imlib.model.Message message, final OnSimpleCallback<ChatMessage> callback) {
        RongIMClient.getInstance().recallMessage(message, null, new RongIMClient.ResultCallback<RecallNotificationMessage>() {
            @Override
            public void onSuccess(RecallNotificationMessage recallNotificationMessage) {
                // The content is replaced with the recall notice before conversion, so the
                // resulting ChatMessage shows the recall. The callback is skipped entirely when
                // the conversion returns null.
                message.setContent(recallNotificationMessage);
                ChatMessage chatMessage = ChatFactory.rimMsg2chatMsg(message);
                if (callback != null && chatMessage != null)
                    callback.onCallback(true, null, chatMessage);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) callback.onCallback(false, errorCode.getMessage(), null);
            }
        });
    }

    public TextMessage makeRecallMessage(String messageSenderId, String groupId) {
        // The current user sees "你" for their own recall. Anyone else's name is looked up for the
        // sender within the group.
        String userName = TextUtils.equals(messageSenderId, mUser.getUid()) ? "你" : getRecentUserName(messageSenderId, groupId);
        return TextMessage.obtain(ChatFactory.createSystem(userName + "撤回了一条消息").toString());
    }

    /**
     * 在服务器中清空会话所有消息，包括本地消息记录。
     *
     * @param groupId  群聊会话 id
     * @param callback 清空消息的回调
     */
    public void clearRemoteGroupMessages(String groupId, OnSimpleCallback<Boolean> callback) {
        clearRemoteMessages(Conversation.ConversationType.GROUP, groupId, callback);
    }

    /**
     * 在服务器中清空会话所有消息，包括本地消息记录。
     *
     * @param targetId 会话 id
     * @param callback 清空消息的回调
     */
    public void clearRemotePrivateMessages(String targetId, OnSimpleCallback<Boolean> callback) {
        clearRemoteMessages(Conversation.ConversationType.PRIVATE, targetId, callback);
    }

    /**
     * 清空该会话所有消息，包括本地消息记录。
     *
     * @param targetId 会话 id
     * @param callback 清空消息的回调
     */
    private void clearRemoteMessages(final Conversation.ConversationType conversationType, final String targetId, final OnSimpleCallback<Boolean> callback) {
        RongIMClient.getInstance().cleanHistoryMessages(conversationType, targetId, 0, true, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                // Unread status is cleared only after the history has been cleaned successfully.
                // No callback is passed, so its result is not awaited.
                RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
                if (callback != null) callback.onCallback(true, null, true);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (callback != null) callback.onCallback(false, e.getMessage(), false);
            }
        });
    }

    /**
     * 清空群聊会话本地消息。
     *
     * @param groupId  群聊会话 id
     * @param callback 清空消息的回调
     */
    public void clearGroupMessages(String groupId, final OnSimpleCallback<Boolean> callback) {
        clearLocalMessages(Conversation.ConversationType.GROUP, groupId, callback);
    }

    /**
     * 清空单聊会话本地消息。
     *
     * @param targetId 会话 id
     * @param callback 清空消息的回调
     */
    public void clearPrivateMessages(String targetId, final OnSimpleCallback<Boolean> callback) {
        clearLocalMessages(Conversation.ConversationType.PRIVATE, targetId, callback);
    }

}
