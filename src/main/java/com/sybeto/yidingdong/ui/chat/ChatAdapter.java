/*
 * Shows one conversation's messages as RecyclerView rows, each row type picked from the message's
 * content type, its chat type and whether the sender is the current user. getItemViewType returns
 * a MessageType ordinal, onCreateViewHolder turns that code back into a MessageType and inflates
 * the matching layout, and onBindViewHolder fills the holder and wires its clicks. A long press
 * opens a menu whose forward, recall, delete and copy actions go through RCManager, and recall or
 * delete then edit the shared chatMessages list. The fields lastPos and cAnimationDrawable carry
 * voice playback state across rows. Upload progress reaches live rows through
 * upLoadProgressViewSparseArray, and stop() releases the player.
 */
package com.sybeto.yidingdong.ui.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.common.utils.TimeUtils;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.http.model.msgext.MsgExtFactory;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.rongyun.CallDisconnectedReason;
import com.sybeto.yidingdong.rongyun.CallMediaType;
import com.sybeto.yidingdong.ui.InvitationDetailsActivity;
import com.sybeto.yidingdong.ui.ShareMessageActivity;
import com.sybeto.yidingdong.ui.chat.viewholder.BaseMessageHolder;
import com.sybeto.yidingdong.ui.chat.viewholder.ConfirmAddMemberHolder;
import com.sybeto.yidingdong.ui.chat.viewholder.IFileMessage;
import com.sybeto.yidingdong.ui.chat.viewholder.IMusicMessage;
import com.sybeto.yidingdong.ui.chat.viewholder.IOwnLoadView;
import com.sybeto.yidingdong.ui.chat.viewholder.ITextMessage;
import com.sybeto.yidingdong.ui.chat.viewholder.IVOIPMessage;
import com.sybeto.yidingdong.ui.chat.viewholder.IVideoMessage;
import com.sybeto.yidingdong.ui.chat.viewholder.IVoiceMessage;
import com.sybeto.yidingdong.ui.chat.viewholder.IYBMessage;
import com.sybeto.yidingdong.ui.chat.viewholder.OhterVoipMessageHolder;
import com.sybeto.yidingdong.ui.chat.viewholder.OtherFileMessageHolder;
import com.sybeto.yidingdong.ui.chat.viewholder.OtherImageMessageHolder;
import com.sybeto.yidingdong.ui.chat.viewholder.OtherMusicMessageHolder;
import com.sybeto.yidingdong.ui.chat.viewholder.OtherTextMessageHolder;
import com.sybeto.yidingdong.ui.chat.viewholder.OtherVideoMessageHolder;
import com.sybeto.yidingdong.ui.chat.viewholder.OtherVoiceMessageHolder;
import com.sybeto.yidingdong.ui.chat.viewholder.OwnFileMessageHolder;
import com.sybeto.yidingdong.ui.chat.viewholder.OwnImageMessageHolder;
import com.sybeto.yidingdong.ui.chat.viewholder.OwnMessageHolder;
import com.sybeto.yidingdong.ui.chat.viewholder.OwnMusicMessageHolder;
import com.sybeto.yidingdong.ui.chat.viewholder.OwnTextMessageHolder;
import com.sybeto.yidingdong.ui.chat.viewholder.OwnVideoMessageHolder;
import com.sybeto.yidingdong.ui.chat.viewholder.OwnVoiceMessageHolder;
import com.sybeto.yidingdong.ui.chat.viewholder.OwnVoipMessageHolder;
import com.sybeto.yidingdong.ui.chat.viewholder.PublicTypeMessageHolder;
import com.sybeto.yidingdong.ui.chat.viewholder.SystemMessageHolder;
import com.sybeto.yidingdong.util.DownloadManager;
import com.sybeto.yidingdong.util.FileCopyTools;
import com.sybeto.yidingdong.util.FileDownloader;
import com.sybeto.yidingdong.util.GlideTools;
import com.sybeto.yidingdong.view.MenuPopWindow;
import com.sybeto.yidingdong.voice.MediaManager;
import com.yl.filemodule.utils.TimeTools;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面adapter
 */
public class ChatAdapter extends RecyclerView.Adapter<BaseMessageHolder> {

    /**
     * The same list object the caller passed in. Every position in this adapter is an index into
     * it, and recall or delete edit it in place before the rows are redrawn.
     */
    private List<ChatMessage> chatMessages;
    /**
     * Used to inflate rows, load images, reach the clipboard, show toasts and start activities.
     * Forwarding casts it to Activity, so that action needs an Activity here.
     */
    Context context;
    /**
     * Receiver for taps on media, avatar, row background and the IYBMessage icon. It may stay
     * null, and the handlers that check it then do nothing.
     */
    private OnItemClick onItemClick;
    /**
     * Set through setGroupType and read only inside the long-press handler, where it is compared
     * with the admin and special group types.
     */
    private int groupType;
    /**
     * When true, the long-press menu offers recall for every message, whoever sent it and however
     * old it is.
     */
    private boolean isWithdrawAble;
    /**
     * Passed unchanged to showFromNameView on every normal row, so it decides whether sender names
     * show. It is also the first argument of deleteMessage.
     */
    private boolean groupOrSingle;
    /**
     * The ".0" pattern always prints one fraction digit and prints no zero before the point. For
     * 512 bytes the KB branch gets 0.5, which prints as ".5KB".
     */
    private DecimalFormat decimalFormat;
    /**
     * The animation of the voice row tapped last. stop() resets it to its first frame.
     */
    AnimationDrawable cAnimationDrawable;
    /**
     * Adapter position of the voice row tapped last. It is -1 until the first tap, and the play
     * toggle compares against it to tell a second tap on the same row from a tap on another row.
     */
    int lastPos = -1;
    /**
     * Maps an adapter position, taken at bind time, to the holder that was showing an uploading
     * message there. updateItemProgress reads it to push progress into that row directly.
     */
    private SparseArray<IOwnLoadView> upLoadProgressViewSparseArray = new SparseArray<>();

    /**
     * Creates the date-free size formatter once. The list is stored as given, so later changes the
     * caller makes to it are seen here.
     */
    public ChatAdapter(Context context, List<ChatMessage> chatMessages, boolean groupOrSingle) {
        this.context = context;
        this.groupOrSingle = groupOrSingle;
        this.chatMessages = chatMessages;
        decimalFormat = new DecimalFormat(".0");
    }

    /**
     * Toggles the override that lets the menu offer recall on every message.
     */
    public void setShowWithdraw(boolean isWithdrawAble) {
        this.isWithdrawAble = isWithdrawAble;
    }

    /**
     * Stores the group type for the long-press handler.
     */
    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    /**
     * May be called with null to stop the callbacks.
     */
    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Scans the list for the first entry whose getMsgId equals the given one by ==. It copies the
     * failed and uploading flags onto the list's own instance, then redraws just that row. If
     * nothing matches, nothing changes.
     */
    public void updateItemUI(ChatMessage chatMessage) {
        // Starting at -1 and adding one before each test makes count the index of the current
        // element, so the first element is 0.
        int count = -1;
        for (ChatMessage message : chatMessages) {
            count++;
            if (chatMessage.getMsgId() == message.getMsgId()) {
                message.setUploadFailed(chatMessage.isUploadFailed());
                message.setUploading(chatMessage.isUploading());
                notifyItemChanged(count);
                break;
            }
        }
    }

    /**
     * Runs the same scan as updateItemUI and copies the same flags, but calls no
     * notifyItemChanged. Progress goes straight to the holder registered for that index, so
     * frequent progress ticks don't rebind the row.
     */
    public void updateItemProgress(ChatMessage chatMessage, long current, long total) {
        int count = -1;
        for (ChatMessage message : chatMessages) {
            count++;
            if (chatMessage.getMsgId() == message.getMsgId()) {
                message.setUploadFailed(chatMessage.isUploadFailed());
                message.setUploading(chatMessage.isUploading());
                // Null when no holder was bound at this position while its message was uploading.
                IOwnLoadView ownLoadView = upLoadProgressViewSparseArray.get(count);
                if (ownLoadView != null)
                    ownLoadView.updateProgress(chatMessage.getMsgId(), current, total);
                break;
            }
        }
    }

    @Override
    public BaseMessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the ordinal from getItemViewType, and getMessageTypeByCode indexes values()
        // with it. Code 5, for example, gives own_music and an OwnMusicMessageHolder.
        switch (MessageType.getMessageTypeByCode(viewType)) {
            case own_text:
                return new OwnTextMessageHolder(
                        LayoutInflater.from(context).inflate(R.layout.message_own_text, parent, false));
            case other_text:
                return new OtherTextMessageHolder(
                        LayoutInflater.from(context).inflate(R.layout.message_other_text, parent, false));
            case own_voice:
                return new OwnVoiceMessageHolder(
                        LayoutInflater.from(context).inflate(R.layout.message_own_voice, parent, false));
            case other_voice:
                return new OtherVoiceMessageHolder(
                        LayoutInflater.from(context).inflate(R.layout.message_other_voice, parent, false));
            case own_image:
                return new OwnImageMessageHolder(
                        LayoutInflater.from(context).inflate(R.layout.message_own_image, parent, false));
            case other_image:
                return new OtherImageMessageHolder(
                        LayoutInflater.from(context).inflate(R.layout.message_other_image, parent, false));
            case own_file:
                return new OwnFileMessageHolder(
                        LayoutInflater.from(context).inflate(R.layout.message_own_file, parent, false));
            case other_file:
                return new OtherFileMessageHolder(
                        LayoutInflater.from(context).inflate(R.layout.message_others_file, parent, false));
            // Both music row types reuse the own and other file layouts, with their own holder
            // classes on top.
            case own_music:
                return new OwnMusicMessageHolder(
                        LayoutInflater.from(context).inflate(R.layout.message_own_file, parent, false));
            case other_music:
                return new OtherMusicMessageHolder(
                        LayoutInflater.from(context).inflate(R.layout.message_others_file, parent, false));
            case own_video:
                return new OwnVideoMessageHolder(
                        LayoutInflater.from(context).inflate(R.layout.message_own_video, parent, false));
            case other_video:
                return new OtherVideoMessageHolder(
                        LayoutInflater.from(context).inflate(R.layout.message_others_video, parent, false));
            case systemInformation:
                return new SystemMessageHolder(
                        LayoutInflater.from(context).inflate(R.layout.system_info, parent, false));
            case publicType:
                return new PublicTypeMessageHolder(
                        LayoutInflater.from(context).inflate(R.layout.message_public_type, parent, false)
                );
            case own_voip:
                return new OwnVoipMessageHolder(
                        LayoutInflater.from(context).inflate(R.layout.message_own_voip, parent, false)
                );
            case other_voip:
                return new OhterVoipMessageHolder(
                        LayoutInflater.from(context).inflate(R.layout.message_other_voip, parent, false)
                );
            case system_abc:
                return new ConfirmAddMemberHolder(
                        LayoutInflater.from(context).inflate(R.layout.system_confirm_add_member, parent, false)
                );
        }

        // Every one of the 17 MessageType constants has a case above, so a valid code always
        // returns before this line. A code outside 0 to 16 throws inside getMessageTypeByCode
        // instead.
        return null;
    }

    @Override
    public void onBindViewHolder(final BaseMessageHolder holder, int position) {
        // Captured by every listener set below, so a tap always acts on the message bound here,
        // even if the holder is later reused.
        final ChatMessage message = chatMessages.get(position);
        // System rows show only their text and return early. The item click listener is cleared
        // because a recycled holder may still carry an old one.
        if (holder instanceof SystemMessageHolder) {
            holder.itemView.setOnClickListener(null);
            ((SystemMessageHolder) holder).content.setText(message.getContent());
            return;
        }
        // This setup runs for any holder implementing IYBMessage and does not return, so the
        // normal binding below still applies. The icon is un_upload when getUploadYBInfo is null
        // and uploaded otherwise.
        if (holder instanceof IYBMessage) {
            final IYBMessage ybMessage = (IYBMessage) holder;
            ybMessage.isShowUploadImg(false);
            ybMessage.imgResourceId(message.getUploadYBInfo() == null ? R.mipmap.un_upload : R.mipmap.uploaded);
            ybMessage.setYBMessageClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick != null) {
                        onItemClick.onYBMessageClick(message);
                    }
                }
            });

        }
        // Invitation rows return early, so they get no long-press menu. Integer.valueOf throws
        // NumberFormatException when the group id is not a decimal number.
        if (holder instanceof ConfirmAddMemberHolder) {
            holder.itemView.setOnClickListener(null);
            ConfirmAddMemberHolder confirmAddMemberHolder = (ConfirmAddMemberHolder) holder;
            confirmAddMemberHolder.content.setText(message.getContent());
            confirmAddMemberHolder.confirm.setOnClickListener(v -> {
                // Passes the message's getFileSize value as the first argument after the context.
                InvitationDetailsActivity.newInstance(context, message.getFileSize(), Integer.valueOf(message.getGroupId()));
            });
            return;
        }

        // Reinstalled on every bind so the menu always acts on the currently bound message and
        // holder.
        holder.setOnContentLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // While an upload is running, the long press is consumed and no menu opens.
                if(message.isUploading()){
                    return true;
                }
                // Only holders that are OwnMessageHolder instances can reach the recall window,
                // and the recall branch below uses the same flag to choose its RCManager call.
                boolean isOwnPermissions = holder instanceof OwnMessageHolder;
                boolean inRecallTime = false;
                if (isOwnPermissions) {
                    // The message age is now minus createTime, which is parsed with the given
                    // pattern, so createTime must use that format. Created 90 s ago: 90,000 <
                    // 120,000, so the message is in the window. Created 3 minutes ago: 180,000, so
                    // it is not.
                    long ownMessageHolderTime = System.currentTimeMillis() - TimeUtils.stringToLong(message.getCreateTime(), "yyyy年MM月dd日 HH:mm:ss");
                    inRecallTime = ownMessageHolderTime < 2 * 60 * 1000;
                }
                boolean isAdminPermissions = (groupType == YLGroup.GROUP_TYPE_ADMIN || groupType == YLGroup.GROUP_TYPE_SPECIAL);

                // Same as isWithdrawAble || (isOwnPermissions && inRecallTime). With the withdraw
                // flag off, only own messages younger than two minutes offer recall.
                boolean isAllPermissions = isWithdrawAble ? isWithdrawAble : (isOwnPermissions && inRecallTime);

                // Shows the menu anchored on the long-pressed view. The fourth flag controls the
                // recall entry, and the other flags are always true here.
                MenuPopWindow.getInstance(context).show(
                        v,
                        true,
                        true,
                        isAllPermissions, //提供撤回权限
                        true,
                        new MenuPopWindow.OnItemClick() {
                            @Override
                            public void onItemClick(int position) {
                                switch (position) {
                                    case MenuPopWindow.forward://转发
                                        // Opens the share screen with request code 20 and needs
                                        // context to be an Activity.
                                        ShareMessageActivity.newInstance((Activity) context, message, 20);
                                        break;
                                    case MenuPopWindow.withdraw://撤回
                                        // Own rows recall through recallMessage and swap in the
                                        // returned message on success. Other rows use
                                        // recallMessageFromSystem with an empty callback, so this
                                        // list is not changed for them here.
                                        if (isOwnPermissions) {
                                            RCManager.getInstance().recallMessage(message.getRimMessage(),
                                                    new OnSimpleCallback<ChatMessage>() {
                                                        @Override
                                                        public void onCallback(boolean success, String errMsg, ChatMessage data) {
                                                            if (success) {
                                                                // Looks up the recalled entry by object, not by a
                                                                // position, and replaces it with the returned
                                                                // message.
                                                                int index = chatMessages.indexOf(message);
                                                                if (index != -1) {
                                                                    chatMessages.set(index, data);
                                                                }
                                                                // Redraws every row, even when the message was no
                                                                // longer in the list.
                                                                notifyDataSetChanged();
                                                            }
                                                        }
                                                    });
                                        } else {
                                            RCManager.getInstance().recallMessageFromSystem(message.getRimMessage(), new OnSimpleCallback<ChatMessage>() {
                                                @Override
                                                public void onCallback(boolean success, String errMsg, ChatMessage data) {
                                                }
                                            });
                                        }
                                        break;
                                    case MenuPopWindow.delete://删除
                                        // On a confirmed delete, the message is removed from the
                                        // list by object, all rows are redrawn, and then a delete
                                        // command for its content id is sent. The result of that
                                        // command is ignored.
                                        RCManager.getInstance().deleteMessage(
                                                groupOrSingle,
                                                message.getGroupId(),
                                                message.getRimMessage(),
                                                new OnSimpleCallback<Boolean>() {
                                                    @Override
                                                    public void onCallback(boolean success, String errMsg, Boolean data) {
                                                        if (success && data) {
                                                            chatMessages.remove(message);
                                                            notifyDataSetChanged();
                                                            // Sent only after the local delete reported success
                                                            // with data true. The second argument is always 0.
                                                            RCManager.getInstance().extendCommand(
                                                                    MsgExtFactory.createExtDeleteMessage(message.getContentId(), 0),
                                                                    new OnSimpleCallback<Boolean>() {
                                                                        @Override
                                                                        public void onCallback(boolean success, String errMsg, Boolean data) {

                                                                        }
                                                                    });
                                                        }
                                                    }
                                                });
                                        break;
                                    case MenuPopWindow.copy://复制
                                        // Copy acts only on text messages and does nothing for
                                        // other content types.
                                        if (message.getContentType() == ChatMessage.TYPE_TEXT) {
                                            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                            // Puts the raw message content on the clipboard as
                                            // plain text and confirms with a short toast.
                                            ClipData clipData = ClipData.newPlainText("Label", message.getContent());
                                            clipboardManager.setPrimaryClip(clipData);
                                            Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                }
                            }
                        });
                // Returning true marks the long press as handled, so a normal click does not also
                // fire.
                return true;
            }
        });

        // Public-type rows skip the sender, upload and fail handling below. The title is cleared
        // first because a recycled holder may still show the previous title.
        if (holder instanceof PublicTypeMessageHolder) {
            PublicTypeMessageHolder publicTypeMessageHolder = (PublicTypeMessageHolder) holder;
            publicTypeMessageHolder.textContent.setText("");
            // Video shows both the play badge and the duration, formatted from getFileLength in
            // seconds. Image and file hide both. Music shows the badge but not the duration.
            if (message.getContentType() == ChatMessage.TYPE_VIDEO) { //video
                publicTypeMessageHolder.video_type.setVisibility(View.VISIBLE);
                publicTypeMessageHolder.duration.setVisibility(View.VISIBLE);
                publicTypeMessageHolder.duration.setText(TimeTools.secondToTime(message.getFileLength()));
                publicTypeMessageHolder.textContent.setText(message.getTitle());
                Glide.with(context).load(message.getMinPicUrl()).into(publicTypeMessageHolder.videoContent);
            } else {
                // For content types other than image, file and music, only the badges are hidden,
                // and the thumbnail is not reloaded.
                publicTypeMessageHolder.video_type.setVisibility(View.GONE);
                publicTypeMessageHolder.duration.setVisibility(View.GONE);
                if(message.getContentType() == ChatMessage.TYPE_IMAGE){
                    Glide.with(context).load(message.getMinPicUrl()).into(publicTypeMessageHolder.videoContent);
                    publicTypeMessageHolder.textContent.setText(message.getTitle());
                }else if(message.getContentType() == ChatMessage.TYPE_FILE){
                    publicTypeMessageHolder.textContent.setText(message.getTitle());
                    // File and music thumbnails fall back to fixed drawables when the image load
                    // fails.
                    Glide.with(context).load(message.getMinPicUrl()).error(R.mipmap.office_bg).into(publicTypeMessageHolder.videoContent);
                }else if(message.getContentType() == ChatMessage.TYPE_MUSIC){
                    publicTypeMessageHolder.video_type.setVisibility(View.VISIBLE);
                    publicTypeMessageHolder.textContent.setText(message.getTitle());
                    Glide.with(context).load(message.getMinPicUrl()).error(R.mipmap.music_bg).into(publicTypeMessageHolder.videoContent);
                }

            }
            // Hands the whole list plus the position given to this bind to the listener.
            publicTypeMessageHolder.videoContent.setOnClickListener(v -> {
                if (onItemClick != null) {
                    onItemClick.OnItemClick(chatMessages, position);
                }
            });

            // The parent of attach_tv is cast to ConstraintLayout, so the layout must nest it that
            // way. Both the parent and the attach text open the preview only when the message has
            // a content id.
            if (message.getLinkInfoArray().size() > 0) {
                ((ConstraintLayout)publicTypeMessageHolder.attach_tv.getParent()).setVisibility(View.VISIBLE);
                ((ConstraintLayout)publicTypeMessageHolder.attach_tv.getParent()).setOnClickListener(v -> {
                    if (!TextUtils.isEmpty(message.getContentId())) {
                        MultiMessagePreviewActivity2.newInstance(context, message);
                    }
                });
                holder.showAttachText(true, "点击打开链接内容", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(message.getContentId())) {
                            MultiMessagePreviewActivity2.newInstance(context, message);
                        }
                    }
                });
            } else {
                ((ConstraintLayout)publicTypeMessageHolder.attach_tv.getParent()).setVisibility(View.GONE);
                holder.showAttachText(false, "", null);
            }
        }else {
            // Runs before the sender's avatar and name are read from the message below.
            RCManager.getInstance().updateUserInfo4ChatMessage(message);

            //加载头像和名字
            GlideTools.loadImage(context, message.getFromAvatar(), holder.fromAvatar);
            holder.setFromName(message.getFromName());
            // Name visibility follows groupOrSingle for every row on this path.
            holder.showFromNameView(groupOrSingle);
            holder.setFromAvatarOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick != null) {
                        onItemClick.onAvatarClick(message.getFromId());
                    }
                }
            });

            // A message with at least one link entry shows the fixed link text, and tapping it
            // opens the preview when a content id exists.
            if (message.getLinkInfoArray().size() > 0) {
                holder.showAttachText(true, getLinkText(message), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(message.getContentId())) {
                            MultiMessagePreviewActivity2.newInstance(context, message);
                        }
                    }
                });
            } else {
                holder.showAttachText(false, "", null);
            }
            // An uploading message registers this holder under its position so updateItemProgress
            // can reach it. Otherwise the progress view is hidden.
            if (holder instanceof IOwnLoadView) {
                if (message.isUploading()) {
                    ((IOwnLoadView) holder).showProgressView(true, message);
                    upLoadProgressViewSparseArray.put(position, ((IOwnLoadView) holder));
                } else {
                    ((IOwnLoadView) holder).showProgressView(false, null);
                }
            }

            // The fail view follows isUploadFailed on each bind.
            if (holder instanceof OwnMessageHolder) {
                OwnMessageHolder ownMessageHolder = (OwnMessageHolder) holder;
                ownMessageHolder.showFailView(message.isUploadFailed());
                // Retry sets the flags before notifyItemChanged, so the rebind shows and registers
                // the progress view, and only then does the upload start again.
                ownMessageHolder.setFailClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        message.setUploading(true);
                        message.setUploadFailed(false);
                        notifyItemChanged(position);
                        RCManager.getInstance().uploadMediaMessage(message);
                    }
                });
            }

            // Tapping empty space in a row reports onBlackClick.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick != null) {
                        onItemClick.onBlackClick();
                    }
                }
            });

            // Content types without a case here get only the common binding above.
            switch (message.getContentType()) {
            case ChatMessage.TYPE_TEXT: // text
                if (holder instanceof ITextMessage) {
                    ((ITextMessage) holder).setText(message.getContent());
                }
                break;
            case ChatMessage.TYPE_IMAGE: // image
                // The layout must contain a view tagged "holder", because findViewWithTag returns
                // null otherwise. Any image holder that is not OwnImageMessageHolder is cast to
                // OtherImageMessageHolder.
                View holderImg = holder.itemView.findViewWithTag("holder");
                holderImg.setOnClickListener(v -> {
                    if (onItemClick != null) {
                        onItemClick.OnItemClick(chatMessages, position);
                    }
                });
                if (holder instanceof OwnImageMessageHolder) {
                    GlideTools.loadPicturesProportionally(context, message, ((OwnImageMessageHolder) holder).imageContent, null);
                } else {
                    GlideTools.loadPicturesProportionally(context, message, ((OtherImageMessageHolder) holder).imageContent, null);
                }
                break;
            case ChatMessage.TYPE_FILE://file
                // File rows also need a "holder" tagged view. The file name comes from getContent,
                // and the icon comes from getIdBySuffix on that name.
                View viewFile = holder.itemView.findViewWithTag("holder");
                viewFile.setOnClickListener(v -> {
                    onItemClick.OnItemClick(chatMessages, position);
                });
                if (holder instanceof IFileMessage) {
                    ((IFileMessage) holder).setFileName(message.getContent());//显示文件名
                    ((IFileMessage) holder).setFileSize(getFileSizeString(message.getFileSize()));//显示文件大小
                    ((IFileMessage) holder).setFileImage(getIdBySuffix(message.getContent()));//显示文件图片
                }
                break;

            case ChatMessage.TYPE_VOICE://voice
                // The "holder" view must contain an ImageView tagged "play" whose drawable is an
                // AnimationDrawable, or the cast fails.
                final View view = holder.itemView.findViewWithTag("holder");
                ImageView play = view.findViewWithTag("play");
                final AnimationDrawable drawable = (AnimationDrawable) play.getDrawable();
                // Resetting to the first frame on every bind stops a recycled holder from showing
                // another row's animation.
                drawable.selectDrawable(0);//显示第一张图片
                drawable.stop();
                // The tap builds a local path from the last segment of the download URL, under
                // downloadPath for the current user's messages and under downloadPathOther for
                // others. A URL ending "/v1.amr" gives the file name "v1.amr". A missing file is
                // downloaded first and then played, and an existing file plays at once.
                holder.itemView.findViewWithTag("holder").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remembered so stop() can reset this row's animation.
                        cAnimationDrawable = drawable;
                        String tasName;
                        if (message.getFromId().equals(RCManager.getInstance().getUser().getUid()))
                            tasName = FileCopyTools.downloadPath + message.getDownUrl().substring(message.getDownUrl().lastIndexOf("/") + 1);
                        else
                            tasName = FileCopyTools.downloadPathOther + message.getDownUrl().substring(message.getDownUrl().lastIndexOf("/") + 1);
                        if (!new File(tasName).exists()) {
                            final String finalTasName = tasName;
                            // Snapshots lastPos now, because the last step of this click
                            // overwrites lastPos long before the download finishes.
                            final int prevPos = lastPos;
                            DownloadManager.downloadAsync(message.getDownUrl(), tasName, new FileDownloader.DownloadCallback() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onProgress(long current, long max) {
                                    Log.d("fx_onProgress", Thread.currentThread().getName() + " onProgress " + current + "/" + max);

                                }

                                @Override
                                public void onFailure() {
                                    // Deleting the partial file means the exists check fails on
                                    // the next tap, so the download is retried instead of playing
                                    // an incomplete file.
                                    new File(finalTasName).delete();
                                }

                                @Override
                                public void onSuccess(String path) {
                                    Log.i("fx", Thread.currentThread().getName() + " onSuccess " + path);
                                    // The callback logs its thread name and may not run on the
                                    // main thread, so the view work and playback are posted to the
                                    // row's view.
                                    holder.itemView.post(() -> {
                                        ImageView play = v.findViewWithTag("play");
                                        final AnimationDrawable drawable = (AnimationDrawable) play.getDrawable();
                                        drawable.start();
                                        // If another row was playing, it is paused and redrawn so
                                        // its animation resets. A second tap on the row that is
                                        // playing pauses it and returns, which works as a toggle.
                                        // In every other case playback starts below.
                                        if (MediaManager.isPlaying()) {
                                            if (prevPos != -1 && prevPos != holder.getAdapterPosition()) {
                                                MediaManager.pause();
                                                notifyItemChanged(prevPos);
                                            }
                                            if (prevPos == holder.getAdapterPosition()) {
                                                if (MediaManager.isPlaying()) {
                                                    MediaManager.pause();
                                                    drawable.stop();
                                                    drawable.selectDrawable(0);
                                                    return;
                                                } else {
                                                    drawable.start();
                                                }
                                            }
                                        }
                                        // The completion listener returns the animation to its
                                        // first frame when the sound ends.
                                        MediaManager.playSound(context, path, new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                drawable.selectDrawable(0);
                                                drawable.stop();
                                            }
                                        });
                                    });
                                }
                            });

                        } else {

                            // Same toggle as the download path, but it reads the live lastPos
                            // because nothing is pending.
                            ImageView play = v.findViewWithTag("play");
                            final AnimationDrawable drawable = (AnimationDrawable) play.getDrawable();
                            drawable.start();
                            if (MediaManager.isPlaying()) {
                                if (lastPos != -1 && lastPos != holder.getAdapterPosition()) {
                                    MediaManager.pause();
                                    notifyItemChanged(lastPos);
                                }
                                if (lastPos == holder.getAdapterPosition()) {
                                    if (MediaManager.isPlaying()) {
                                        MediaManager.pause();
                                        drawable.stop();
                                        drawable.selectDrawable(0);
                                        return;
                                    } else {
                                        drawable.start();
                                    }
                                }
                            }
                            MediaManager.playSound(context, tasName, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    drawable.selectDrawable(0);
                                    drawable.stop();
                                }
                            });
                        }
                        // Set after every tap. The early pause return skips it, but in that case
                        // lastPos already equals this position.
                        lastPos = holder.getAdapterPosition();
                    }
                });
                // Shows the length followed by two apostrophes, so 5 becomes "5''".
                if (holder instanceof IVoiceMessage) {
                    ((IVoiceMessage) holder).setText(message.getFileLength() + "''");//显示长度
                }
                break;

            case ChatMessage.TYPE_VIDEO://video
                // Here the listener is checked for null, unlike the file and music taps.
                holder.itemView.findViewWithTag("holder").setOnClickListener(v -> {
                    if (onItemClick != null) {
                        onItemClick.OnItemClick(chatMessages, position);
                    }
                });
                if (holder instanceof IVideoMessage) {
                    ((IVideoMessage) holder).setDuration(TimeTools.secondToTime(message.getFileLength()));//显示时长
                }

                // The play badge is hidden when there is no thumbnail URL, then set again by the
                // load result: an error hides it and success shows it.
                if (holder instanceof OwnVideoMessageHolder) {
                    if(TextUtils.isEmpty(message.getMinPicUrl())) {
                        ((OwnVideoMessageHolder) holder).videoType.setVisibility(View.GONE);
                    }else{
                        ((OwnVideoMessageHolder) holder).videoType.setVisibility(View.VISIBLE);
                    }
                    GlideTools.loadVideoPicturesProportionally(context, message, ((OwnVideoMessageHolder) holder).videoContent, new GlideTools.OnImageLoadHasErr() {
                        @Override
                        public void onHasErr(boolean hasErr) {
                            if(hasErr){
                                ((OwnVideoMessageHolder) holder).videoType.setVisibility(View.GONE);
                            }else{
                                ((OwnVideoMessageHolder) holder).videoType.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    if(TextUtils.isEmpty(message.getMinPicUrl())) {
                        ((OtherVideoMessageHolder) holder).videoType.setVisibility(View.GONE);
                    }else{
                        ((OtherVideoMessageHolder) holder).videoType.setVisibility(View.VISIBLE);
                    }
                    GlideTools.loadVideoPicturesProportionally(context, message, ((OtherVideoMessageHolder) holder).videoContent,new GlideTools.OnImageLoadHasErr() {
                        @Override
                        public void onHasErr(boolean hasErr) {
                            if(hasErr){
                                ((OtherVideoMessageHolder) holder).videoType.setVisibility(View.GONE);
                            }else{
                                ((OtherVideoMessageHolder) holder).videoType.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                break;

            case ChatMessage.TYPE_MUSIC://music
                // The tap calls the listener without first checking it for null.
                holder.itemView.findViewWithTag("holder").setOnClickListener(v -> {
                    onItemClick.OnItemClick(chatMessages, position);
                });
                // Music rows always use the fixed audiotype icon, and the size is formatted like a
                // file's.
                if (holder instanceof IMusicMessage) {
                    ((IMusicMessage) holder).setFileImage(R.mipmap.audiotype);//显示文件图片
                    ((IMusicMessage) holder).setFileName(message.getContent());//显示文件名
                    ((IMusicMessage) holder).setFileSize(getFileSizeString(message.getFileSize()));//显示文件大小

                }

                break;

            case ChatMessage.TYPE_VOIP://voip
                if (holder instanceof IVOIPMessage) {
                    try {
                        // The content must be JSON holding mediaType, reasonValue and duration.
                        // optInt gives 0 for a missing key. Malformed JSON is only printed, and
                        // the holder keeps whatever it showed before.
                        JSONObject callInfo = new JSONObject(message.getContent());
                        CallMediaType type = CallMediaType.valueOf(callInfo.optInt("mediaType"));
                        CallDisconnectedReason reason = CallDisconnectedReason.valueOf(callInfo.optInt("reasonValue"));
                        int callLength = callInfo.optInt("duration");
                        ((IVOIPMessage) holder).setContent(type, reason, callLength);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

    }
    }

    /**
     * Converts bytes to a display string. 2,621,440 bytes is 2.5 MB and gives "2.5MB". 512,000
     * bytes is 0.488 MB, times 1024 is 500, giving "500.0KB". Exactly 1,048,576 bytes is not
     * above 1, so it gives "1024.0KB".
     */
    private String getFileSizeString(long length) {
        // Bytes to megabytes as a float, dividing by 1024 twice.
        float l = (float) length / 1024 / 1024;
        // Strictly greater, so sizes up to and including 1 MB print in KB.
        if (l > 1) {
            return decimalFormat.format(l) + "MB";
        } else {
            return decimalFormat.format(l * 1024) + "KB";
        }
    }

    /**
     * 根据后缀，获取文件的图片
     */
    private int getIdBySuffix(String str) {
        // Searches anywhere in the name, not only at the end, and the first match in the order
        // pps, pdf or PDF, swf wins. "apps.pdf" therefore gets the pss icon. Names with none of
        // these return 0.
        int id = 0;
        if (str.contains("pps")) {
            id = R.mipmap.pss;
        } else if (str.contains("pdf") || str.contains("PDF")) {
            id = R.mipmap.pdf;
        } else if (str.contains("swf")) {
            id = R.mipmap.flash;
        }
        return id;
    }

    @Override
    public int getItemCount() {
        // Count follows the shared list directly, so the list and the notify calls must stay in
        // step.
        return chatMessages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in this order: system, invitation, public, then own or other by content type.
        // The first match decides the row type.
        ChatMessage chatMessage = chatMessages.get(position);
        // Compares the current user's uid with the sender id, so getUser must return a user before
        // any row is laid out.
        boolean isOwn = RCManager.getInstance().getUser().getUid().equals(chatMessages.get(position).getFromId());
        if (chatMessage.getContentType() == ChatMessage.TYPE_SYSTEM) {
            return MessageType.systemInformation.ordinal();
        } else if (chatMessage.getContentType() == ChatMessage.TYPE_INVITE_INFO) {
            return MessageType.system_abc.ordinal();
        } else if (chatMessage.getContentType() != ChatMessage.TYPE_VOICE && chatMessage.getContentType() != ChatMessage.TYPE_TEXT
                && (chatMessage.getChatType() == ChatMessage.CHAT_TYPE_PUBLIC || chatMessage.getChatType() == ChatMessage.CHAT_TYPE_PUBLIC_NOTIFY)) {
            return MessageType.publicType.ordinal();
        }
        if (isOwn) {
            switch (chatMessage.getContentType()) {
                case ChatMessage.TYPE_TEXT://text
                    return MessageType.own_text.ordinal();

                case ChatMessage.TYPE_IMAGE://image
                    return MessageType.own_image.ordinal();

                case ChatMessage.TYPE_MUSIC://music
                    return MessageType.own_music.ordinal();

                case ChatMessage.TYPE_VOICE://voice
                    return MessageType.own_voice.ordinal();

                case ChatMessage.TYPE_VIDEO://video
                    return MessageType.own_video.ordinal();

                case ChatMessage.TYPE_FILE://file
                    return MessageType.own_file.ordinal();
                case ChatMessage.TYPE_VOIP://VOIP
                    return MessageType.own_voip.ordinal();
            }
        } else {
            switch (chatMessage.getContentType()) {
                case ChatMessage.TYPE_TEXT://text
                    return MessageType.other_text.ordinal();

                case ChatMessage.TYPE_IMAGE://image
                    return MessageType.other_image.ordinal();

                case ChatMessage.TYPE_MUSIC://music
                    return MessageType.other_music.ordinal();

                case ChatMessage.TYPE_VOICE://voice
                    return MessageType.other_voice.ordinal();

                case ChatMessage.TYPE_VIDEO://video
                    return MessageType.other_video.ordinal();

                case ChatMessage.TYPE_FILE://file
                    return MessageType.other_file.ordinal();
                case ChatMessage.TYPE_VOIP://VOIP
                    return MessageType.other_voip.ordinal();
            }
        }
        // Content types with no case above land here: own_text when the sender is the current
        // user, otherwise other_text.
        return isOwn ? MessageType.own_text.ordinal() : MessageType.other_text.ordinal();
    }

    /**
     * Releases the shared player and resets the last tapped voice animation. Other rows'
     * animations are reset only when they are next bound.
     */
    public void stop() {
        MediaManager.release();
        if (cAnimationDrawable != null) {
            cAnimationDrawable.selectDrawable(0);
            cAnimationDrawable.stop();
        }
    }

    /**
     * View type codes for the adapter. getItemViewType returns ordinal() and getMessageTypeByCode
     * indexes values(), so the declaration order decides the mapping, and code 14 maps to
     * own_voip. The code field is set to match that order but is not used for the lookup.
     */
    enum MessageType {
        own_text(0),
        own_image(1),
        own_video(2),
        own_voice(3),
        own_file(4),
        own_music(5),
        other_text(6),
        other_image(7),
        other_voice(8),
        other_video(9),
        other_file(10),
        other_music(11),
        systemInformation(12),
        publicType(13),
        own_voip(14),
        other_voip(15),
        //添加成员通知待确认
        system_abc(16);

        /**
         * Matches the ordinal for every constant as declared.
         */
        int code;

        MessageType(int code) {
            this.code = code;
        }

        public static MessageType getMessageTypeByCode(int code) {
            // Throws ArrayIndexOutOfBoundsException for a code below 0 or above 16.
            return values()[code];
        }

    }

    private String getLinkText(ChatMessage chatMessage) {
        // Ignores the message and always returns the same label.
        return "查看链接内容";
    }

    /**
     * Callbacks the screen implements for row taps.
     */
    public interface OnItemClick {

        /**
         * Gets the whole list and the tapped position, for image, file, video, music and
         * public-type rows.
         */
        void OnItemClick(List<ChatMessage> chatMessageList, int position);

        /**
         * Called for a tap on the row background of any non-public, non-system row.
         */
        void onBlackClick();

        /**
         * Receives the sender id of the tapped avatar.
         */
        void onAvatarClick(String uid);

        /**
         * Fired by the icon on holders implementing IYBMessage.
         */
        void onYBMessageClick(ChatMessage message);

    }
}
