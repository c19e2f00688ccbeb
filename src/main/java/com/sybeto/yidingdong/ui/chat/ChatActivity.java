/*
 * Shows one conversation, either a group chat or a one-to-one chat, chosen by the "groupId" or
 * "friendid" extra, and lets the user read, page back through and send messages. The list in
 * chatMessages backs ChatAdapter. onResume reloads the newest messages when isFirst is set.
 * Swipe-to-refresh prepends older history, and every send path appends the message RCManager
 * returns. Local broadcasts deliver incoming messages, recalls, group disbands and history clears,
 * and RCMessageCallback reports upload progress, which is posted to the UI thread. The input bar
 * mode in enumType drives the keyboard, extension panel and icon through doSomeThingByInputType.
 * onCreate registers the receiver and the RCManager callback, and onDestroy removes both.
 */
package com.sybeto.yidingdong.ui.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybeto.rclib.MeetingProcessor;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.agora.single.CallerProcessor;
import com.sybeto.rclib.agora.single.LocalPersonInfo;
import com.sybeto.rclib.agora.single.RemotePersonInfo;
import com.sybeto.rclib.agora.single.SingleCallProcessor;
import com.sybeto.rclib.listener.HistoryMsgLocalRemoteCallbackInMobile;
import com.sybeto.rclib.listener.OnSendCallListener;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.listener.RCMessageCallback;
import com.sybeto.rclib.listener.RIMCallback;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.rclib.model.Friend;
import com.sybeto.rclib.model.GMember;
import com.sybeto.rclib.model.MsgExtra;
import com.sybeto.rclib.model.YBUploadInfo;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.rclib.model.meeting.MeetingBalanceInfo;
import com.sybeto.rclib.model.meeting.RoomState;
import com.sybeto.rclib.utils.ChatFactory;
import com.sybeto.rclib.voip.listener.OnJoinRoomCallback;
import com.sybeto.rclib.voip.listener.OnRoomStateCallback;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.db.AdStoreDbHelper;
import com.sybeto.yidingdong.model.ContactInfo;
import com.sybeto.yidingdong.model.SysMessage;
import com.sybeto.yidingdong.ui.FriendManagerActivity;
import com.sybeto.yidingdong.ui.GroupManagerActivity;
import com.sybeto.yidingdong.ui.friend.FriendInfoActivity;
import com.sybeto.yidingdong.ui.indexbar.MessageDecoration;
import com.sybeto.yidingdong.util.FileCopyTools;
import com.sybeto.yidingdong.util.YLSensorManager;
import com.sybeto.yidingdong.view.BottomDialogFragment;
import com.sybeto.yidingdong.view.ChatHolderViewGroup;
import com.sybeto.yidingdong.view.MeetingTipsDialog;
import com.sybeto.yidingdong.voice.MediaManager;
import com.sybeto.yidingdong.voice.view.AudioRecorderButton_v2;
import com.yl.filemodule.audio.AudioActivity;
import com.yl.filemodule.audio.AudioModel;
import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.camera.CameraActivity;
import com.yl.filemodule.dialog.LoadingDialog2;
import com.yl.filemodule.file.FileActivity;
import com.yl.filemodule.file.FileModel;
import com.yl.filemodule.image.ImageActivity;
import com.yl.filemodule.image.ImageModel;
import com.yl.filemodule.utils.StatusBarUtil;
import com.yl.filemodule.video.VideoActivity;
import com.yl.filemodule.video.VideoModel;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ChatActivity extends AppCompatActivity implements View.OnClickListener, AudioRecorderButton_v2.AudioFinishRecorderListener, RCMessageCallback {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. The codes 20
     * and 100 are also checked there; 100 is the one used when opening the group or friend manager
     * screens.
     */
    public static int ImageActivityRequestCode = 200;
    public static int FileActivityRequestCode = 201;
    public static int AudioActivityRequestCode = 202;
    public static int VideoActivityRequestCode = 203;
    public static int CameraActivityRequestCode = 204;
    public static int MultiMessageEditActivityRequestCode = 205;
    private static final String TAG = "ChatActivity";
    /**
     * Proximity listener that routes voice playback. It is registered through YLSensorManager in
     * onResume and unregistered in onPause and onDestroy.
     */
    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                // A reading above zero turns the speakerphone on and a reading of exactly 0.0
                // turns it off. For example, 5.0 selects the speaker and 0.0 selects the earpiece.
                if (event.values[0] > 0.0f) {
                    MediaManager.setSpeakerphoneOn(getBaseContext(), true);
                } else {
                    MediaManager.setSpeakerphoneOn(getBaseContext(), false);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
    //-----------------------------------------------------------------------------------
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Current input bar mode. It starts as Text, is changed by the inputType, face, add and input
     * clicks and by onBlackClick, and is reset to Text by every RESULT_OK activity result.
     */
    InputType enumType = InputType.Text;
    //-----------------------------------------------------------------------------------
    //共有控件
    RecyclerView mRecyclerView;
    ImageView inputType;
    ImageView face;
    ImageView add;
    TextView send;
    EditText input;
    //-----------------------------------------------------------------------------------
    //顶部控件
    TextView tv_name_textview;
    TextView group_name_textView;
    //-----------------------------------------------------------------------------------

    MsgExtra msgExtra = null;
    //扩展区域控件
    TextView pic;
    TextView office;
    TextView audio;
    TextView video;
    TextView camera;
    AudioRecorderButton_v2 audioRecorderButton;

    /**
     * Holds the group id in group chats and the friend's user id in single chats. The default "2"
     * is kept only when the intent carries neither extra.
     */
    private String groupId = "2";
    private String ybid;
    /**
     * FriendType and GroupType are the two values compared against currentType. currentType stays
     * -1 when no extra is present, and then getFirstHistoricalMessage issues no request.
     */
    private int FriendType = 0;
    private int GroupType = 1;
    private int currentType = -1;
    /**
     * Set to the msgId of the oldest loaded message on each refresh; it is only written to the
     * log.
     */
    private int currentPageNumber = -1;
    /**
     * Gates the full list reload in onResume. It is cleared when the first batch arrives and set
     * again by onNewIntent, the two clear-history broadcasts and result code 20, so the next
     * onResume refetches.
     */
    private boolean isFirst = true;
    //-----------------------------------------------------------------------------------
    ChatHolderViewGroup root;
    ConstraintLayout bottomOptionsHolder;
    //-----------------------------------------------------------------------------------
    // 处理消息列表
    ArrayList<ChatMessage> chatMessages;
    ChatAdapter chatAdapter;
    /**
     * group is read from the local cache in onResume for group chats. friend is filled in
     * asynchronously for single chats. Either one can be null while the other chat type is open.
     */
    private YLGroup group;
    private Friend friend;
    //-----------------------------------------------------------------------------------
    private String groupName;
    private String picUrl;
    /**
     * True for a group chat. It selects group versus single calls to RCManager and whether the
     * group creator id is attached to outgoing items.
     */
    private boolean groupOrSingle;
    private String nickname;
    private String username_creater;

    /**
     * Both extras are always put, even when one is null. A null extra reads back as null, so only
     * the non-null one selects the chat type. For example, newInstance(ctx, null, "u1") opens a
     * single chat with groupId "u1".
     */
    public static void newInstance(Context context, String groupId, String friendid) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("friendid", friendid);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            if (intent.getStringExtra("groupId") != null) {
                groupId = intent.getStringExtra("groupId");
                currentType = GroupType;
                groupOrSingle = true;
            }
            if (intent.getStringExtra("friendid") != null) {
                groupId = intent.getStringExtra("friendid");
                currentType = FriendType;
                groupOrSingle = false;
            }
        }

        // Setting isFirst and calling onResume directly re-runs the header setup and the full list
        // reload for the new target. This also registers the sensor listener again.
        isFirst = true;
        onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for MeetingTipsDialog and AdStoreDbHelper, which are used from callbacks.
        mContext = this;
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("groupId") != null) {
                groupId = intent.getStringExtra("groupId");
                currentType = GroupType;
                groupOrSingle = true;
            }
            if (intent.getStringExtra("friendid") != null) {
                groupId = intent.getStringExtra("friendid");
                currentType = FriendType;
                groupOrSingle = false;
            }
        }
        StatusBarUtil.setColor(this, Color.parseColor("#EDEDED"));
        setContentView(R.layout.activity_main_chat);
        initSwipeRefreshLayout();
        initView();
        setLayoutBoardAction();
        initInputFunction();
        registerReceiver();
        findViewById(R.id.more).setOnClickListener(this);
        findViewById(R.id.nav).setOnClickListener(this);
        RCManager.getInstance().setRcMessageCallback(this);
    }

    private Context mContext;

    /**
     * Dispatches on the action string, and each handled action returns after its branch. Because
     * the receiver stays registered until onDestroy, updates also arrive while the activity is
     * stopped.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("fx_action", "action:" + intent.getAction());
            if (TextUtils.equals(intent.getAction(), "com.sybeto.yidingdong.ACTION_CHAT_MESSAGE")) {
                String fGroupId = intent.getStringExtra("groupId");
                ChatMessage messages = intent.getParcelableExtra("messages");
                Log.i("fx_onReceive", "action:" + intent.getAction() + ", groupId:" + fGroupId + "str->" + messages);
                // Messages for other conversations are dropped. TextUtils.equals also treats two
                // nulls as equal.
                if (!TextUtils.equals(fGroupId, groupId)) return;
                chatMessages.add(messages);
                chatAdapter.notifyItemInserted(chatAdapter.getItemCount() - 1);
                mRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                mRecyclerView.scrollBy(0, 1000);
                // The user is looking at this conversation, so the unread count for it is cleared
                // right after the message is shown.
                if (groupOrSingle) {
                    RCManager.getInstance().clearUnreadStatus4Group(groupId, null);
                } else {
                    RCManager.getInstance().clearUnreadStatus4Single(groupId, null);
                }
                return;
            }

            if (TextUtils.equals(intent.getAction(), "com.apps.SysMessage")) {
                disbandGroup(intent);
                return;
            }

            if (TextUtils.equals(intent.getAction(), "com.apps.SysMessage_id")) {
                disbandGroupByIDs(intent);
                return;
            }

            if (TextUtils.equals(intent.getAction(), "com.sybeto.yidingdong.ACTION_RECALL_MESSAGE")) {
                ChatMessage chatMessage = intent.getParcelableExtra("messages");
                // Finds the original row by msgId and either replaces it with the recalled version
                // or removes it.
                if (chatMessage == null || !TextUtils.equals(chatMessage.getGroupId(), groupId)) return;
                for (int i = 0; i < chatMessages.size(); i++) {
                    if (chatMessages.get(i).getMsgId() == chatMessage.getMsgId()) {
                        // In admin and navi groups, a recall whose replacement has the system
                        // content type removes the row instead of replacing it. This matches
                        // onResume, which leaves system messages out of those lists.
                        if (group != null && (group.getGroupType() == YLGroup.GROUP_TYPE_ADMIN || group.getGroupType() == YLGroup.GROUP_TYPE_NAVI)) {
                            if (chatMessage.getContentType() == ChatMessage.TYPE_SYSTEM) {
                                chatMessages.remove(i);
                                chatAdapter.notifyItemRemoved(i);
                                return;
                            }
                        }

                        chatMessages.set(i, chatMessage);
                        chatAdapter.notifyItemChanged(i);
                        // Only the first row with a matching msgId is updated.
                        break;
                    }
                }
                return;
            }

            if (TextUtils.equals(intent.getAction(), "EXTEND_TYPE_CREATE_EXT_CLEAR_GROUP_CHAT_HISTORY")) {
                // A clear for this conversation forces a fresh load through the same
                // isFirst-plus-onResume path that onNewIntent uses.
                if (TextUtils.equals(groupId, intent.getStringExtra("groupId"))) {
                    isFirst = true;
                    onResume();
                }
                return;
            }

            if (TextUtils.equals(intent.getAction(), "EXTEND_TYPE_CREATE_EXT_CLEAR_CHAT_HISTORY_OF_FRIEND")) {
                if (TextUtils.equals(groupId, intent.getStringExtra("groupId"))) {
                    isFirst = true;
                    onResume();
                }
            }
        }
    };

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent inside this app process reach
     * the receiver. It is unregistered in onDestroy.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sybeto.yidingdong.ACTION_CHAT_MESSAGE");
        intentFilter.addAction("com.sybeto.yidingdong.ACTION_RECALL_MESSAGE");
        intentFilter.addAction("com.apps.SysMessage");
        intentFilter.addAction("com.apps.SysMessage_id");
        intentFilter.addAction("EXTEND_TYPE_CREATE_EXT_CLEAR_GROUP_CHAT_HISTORY");
        intentFilter.addAction("EXTEND_TYPE_CREATE_EXT_CLEAR_CHAT_HISTORY_OF_FRIEND");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    private void setLayoutBoardAction() {
        View nextRoot = this.findViewById(R.id.root);
        nextRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int screenHeight = nextRoot.getRootView().getHeight();
                int heightDifference = root.getHeight();
            }
        });
    }

    /**
     * groupName is still unset when this runs. onResume writes the header again once the group or
     * friend is known.
     */
    private void initView() {
        tv_name_textview = findViewById(R.id.tv_name);
        group_name_textView = findViewById(R.id.group_name);
        tv_name_textview.setText(nickname);
        group_name_textView.setText(groupName);
        bottomOptionsHolder = findViewById(R.id.bottomOptionsHolder);
        root = findViewById(R.id.root);
        inputType = findViewById(R.id.inputType);
        face = findViewById(R.id.face);
        add = findViewById(R.id.add);
        send = findViewById(R.id.send);
        input = findViewById(R.id.input);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        pic = findViewById(R.id.pic);
        pic.setOnClickListener(this);
        office = findViewById(R.id.office);
        office.setOnClickListener(this);
        audio = findViewById(R.id.audio);
        audio.setOnClickListener(this);
        video = findViewById(R.id.video);
        video.setOnClickListener(this);
        camera = findViewById(R.id.camera);
        audioRecorderButton = findViewById(R.id.record_btn);
        audioRecorderButton.setAudioFinishRecorderListener(this);
        camera.setOnClickListener(this);
        inputType.setOnClickListener(this);
        input.setOnClickListener(this);
        face.setOnClickListener(this);
        add.setOnClickListener(this);
        send.setOnClickListener(this);
        findViewById(R.id.combination).setOnClickListener(this);
        findViewById(R.id.videoCall).setOnClickListener(this);
        // Created empty here and filled by onResume. The adapter captures groupOrSingle from the
        // intent at this point.
        chatMessages = new ArrayList<>();
        chatAdapter = new ChatAdapter(this, chatMessages, groupOrSingle);
        chatAdapter.setOnItemClick(new ChatAdapter.OnItemClick() {
            @Override
            public void OnItemClick(List<ChatMessage> message, int pos) {
                // Rows that are still uploading, failed to upload or have no content id cannot be
                // previewed. Keyboard hiding is skipped for voice rows, which are played in place.
                if (message.get(pos).isUploading()) return;
                if (message.get(pos).isUploadFailed()) return;
                if (TextUtils.isEmpty(message.get(pos).getContentId())) return;
                if (message.get(pos).getContentType() != ChatMessage.TYPE_VOICE)
                    hideKeyboard();
                Intent intent = new Intent(ChatActivity.this, PreviewActivity.class);
                // The cast requires the adapter to hand over an ArrayList. The whole list and the
                // tapped index go to PreviewActivity.
                intent.putParcelableArrayListExtra("data", (ArrayList<ChatMessage>) message);
                intent.putExtra("pos", pos);
                startActivity(intent);
            }

            @Override
            public void onBlackClick() {
                // A tap on blank space collapses the panel and keyboard and puts the bar back in
                // Text mode, without reopening the keyboard.
                enumType = InputType.Text;
                root.showPan(false);
                hideKeyboard();
            }

            @Override
            public void onAvatarClick(String userId) {
                // Avatars in admin and navi groups do nothing. Elsewhere they open the profile
                // with request code 110, which onActivityResult does not check.
                if (group != null && (group.getGroupType() == YLGroup.GROUP_TYPE_ADMIN || group.getGroupType() == YLGroup.GROUP_TYPE_NAVI)) return;
                FriendInfoActivity.newInstance(ChatActivity.this, userId, 110);
            }

            @Override
            public void onYBMessageClick(ChatMessage message) {
                // Only group chats react. A message without upload info is uploaded, and one that
                // already has it is recalled, so each tap toggles the state.
                if (groupOrSingle) {
                    if (message.getUploadYBInfo() == null) {
                        upload2yunbang(message);
                    } else {
                        recallYBMessageInfo(message);
                    }
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // stackFromEnd keeps short lists anchored at the bottom. The list is still empty here, so
        // the scroll call targets index -1.
        layoutManager.setStackFromEnd(true);
        layoutManager.scrollToPositionWithOffset(chatAdapter.getItemCount() - 1, Integer.MIN_VALUE);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(chatAdapter);
        mRecyclerView.addItemDecoration(new MessageDecoration(this, chatMessages));
    }

    private void recallYBMessageInfo(ChatMessage message) {
        // The loading dialog stays up until the callback. On success the upload info is cleared
        // and the row is refreshed at the index indexOf finds for this message object.
        LoadingDialog2 dialog2 = LoadingDialog2.show(this, "撤回中...");
        RCManager.getInstance().recallYBMessageInfo(message.getUploadYBInfo(), new OnSimpleCallback<Boolean>() {
            @Override
            public void onCallback(boolean success, String reason, Boolean o) {
                dialog2.dismiss();
                if (success) {
                    message.setUploadYBInfo(null);
                    chatAdapter.notifyItemChanged(chatMessages.indexOf(message));
                }
            }
        });
    }

    private void upload2yunbang(ChatMessage message) {
        // Runs in two steps: fetch the member list, then upload with their user ids, for example
        // three members give a three-element array. The dialog is dismissed on both the failure
        // and the completion path, and the row is refreshed only when the upload succeeds.
        LoadingDialog2 dialog2 = LoadingDialog2.show(this, "发送中...");
        RCManager.getInstance().getGroupMembers4YB(groupId, new OnSimpleCallback<ArrayList<GMember>>() {
            @Override
            public void onCallback(boolean success, String reason, ArrayList<GMember> data) {
                if (success) {
                    String[] userIds = new String[data.size()];
                    for (int i = 0; i < data.size(); i++) {
                        userIds[i] = data.get(i).getUserId();
                    }
                    // group is read from onResume's cache. This path is only reached in group
                    // chats, where onResume finishes the activity if the group is missing.
                    RCManager.getInstance().upload2Yunbang(group.getGroupId(), group.getCreatorRyId(), message, userIds, new OnSimpleCallback<YBUploadInfo>() {
                        @Override
                        public void onCallback(boolean success, String reason, YBUploadInfo data) {
                            dialog2.dismiss();
                            if (success) {
                                message.setUploadYBInfo(data);
                                chatAdapter.notifyItemChanged(chatMessages.indexOf(message));
                            }
                        }
                    });
                } else {
                    dialog2.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pic:
                // Picker screens return their selection to onActivityResult under these request
                // codes. The file, audio and video pickers are also given isSetSizeLimit = true.
                startActivityForResult(new Intent(this, ImageActivity.class), ImageActivityRequestCode);
                break;
            case R.id.office:
                Intent intent = new Intent(this, FileActivity.class);
                intent.putExtra("isSetSizeLimit", true);
                startActivityForResult(intent, FileActivityRequestCode);
                break;
            case R.id.audio:
                Intent intent2 = new Intent(this, AudioActivity.class);
                intent2.putExtra("isSetSizeLimit", true);
                startActivityForResult(intent2, AudioActivityRequestCode);
                break;
            case R.id.video:
                Intent intent3 = new Intent(this, VideoActivity.class);
                intent3.putExtra("isSetSizeLimit", true);
                startActivityForResult(intent3, VideoActivityRequestCode);
                break;
            case R.id.camera:
                startActivityForResult(new Intent(this, CameraActivity.class), CameraActivityRequestCode);
                // Slides the camera screen in from the bottom.
                overridePendingTransition(R.anim.push_bottom_in, 0);
                break;
            case R.id.inputType:
                // Toggles between Sound and Text. From Face or File the else branch applies, so
                // those modes switch to Sound.
                if (enumType == InputType.Sound) {
                    enumType = InputType.Text;
                    audioRecorderButton.setVisibility(View.GONE);
                    input.setVisibility(View.VISIBLE);
                } else {
                    enumType = InputType.Sound;
                    audioRecorderButton.setVisibility(View.VISIBLE);
                    input.setVisibility(View.GONE);
                }
                doSomeThingByInputType(enumType);
                break;
            case R.id.face:
                enumType = InputType.Face;
                doSomeThingByInputType(enumType);
                break;

            case R.id.add:
                // From Sound it restores the text field and opens the panel. File and Text swap
                // with each other. In Face the mode is unchanged and the call below only hides the
                // keyboard.
                if (enumType == InputType.Sound) {
                    audioRecorderButton.setVisibility(View.GONE);
                    input.setVisibility(View.VISIBLE);
                    enumType = InputType.File;
                    doSomeThingByInputType(enumType);
                    break;
                }
                if (enumType == InputType.File) {
                    enumType = InputType.Text;
                } else if (enumType == InputType.Text) {
                    enumType = InputType.File;
                }
                doSomeThingByInputType(enumType);
                break;

            case R.id.send:
                // Empty text sends nothing. Whitespace-only text never reaches here through the
                // button, because the text watcher hides send in that case.
                if (!TextUtils.isEmpty(input.getText())) {
                    RCManager.getInstance().sendMediaMessage(
                            groupOrSingle, groupId,
                            ChatFactory.createText(input.getText().toString()).putGroupCreatorUserId(groupOrSingle ? group.getCreatorRyId() : null),
                            msgExtra, new OnSimpleCallback<ChatMessage>() {
                                @Override
                                public void onCallback(boolean success, String reason, ChatMessage messages) {
                                    // The returned message is appended whether or not the send
                                    // succeeded, so a failed send still shows a row.
                                    chatMessages.add(messages);
                                    chatAdapter.notifyItemInserted(chatAdapter.getItemCount() - 1);
                                    mRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                                }
                            });
                    // The field is cleared immediately, without waiting for the send callback.
                    input.setText("");
                }
                break;
            case R.id.input:
                enumType = InputType.Text;
                doSomeThingByInputType(enumType);
                break;
            case R.id.more:
                // Opens the group or friend manager with request code 100, whose result is handled
                // in onActivityResult. onResume hides this button for admin and navi groups.
                if (group != null) {
                    GroupManagerActivity.newInstance(this, group, 100);
                } else if (friend != null) {
                    ContactInfo contactInfo = new ContactInfo();
                    contactInfo.setFriend(friend);
                    FriendManagerActivity.newInstance(this, contactInfo, 100);
                }
                break;
            case R.id.nav:
                onBackPressed();
                break;
            case R.id.videoCall:
                // Admin and navi groups only get a toast, and calling your own user id is refused
                // before any call setup.
                if (group != null && (group.getGroupType() == YLGroup.GROUP_TYPE_NAVI || group.getGroupType() == YLGroup.GROUP_TYPE_ADMIN)) {
                    Toast.makeText(this, "功能开发中...", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (friend != null && RCManager.getInstance().getUser().getUid().equals(friend.getUserId())) {
                    Toast.makeText(this, "不能与自己视频通话。", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (groupOrSingle) {
                    // Group calls first fetch the meeting balance. The call dialog appears only if
                    // that request succeeds; otherwise the failure reason is shown as a toast.
                    RCManager.getInstance().getMeetingInfoBalance(group.getGroupId(), "", new OnSimpleCallback<MeetingBalanceInfo>() {
                        @Override
                        public void onCallback(boolean success, String reason, MeetingBalanceInfo data) {
                            if (success) {
                                BottomDialogFragment fragment = new BottomDialogFragment();
                                fragment.setOnItemClick(new BottomDialogFragment.OnItemClick() {
                                    @Override
                                    public void onVoiceCall() {

                                    }

                                    @Override
                                    public void onVideoCall() {
                                        if (!groupOrSingle) {
                                            enterSingleVideoCall();
                                        } else {
                                            enterGroupVideoCall();
                                        }
                                    }
                                });
                                fragment.show(getSupportFragmentManager(), "BottomDialogFragment");

                                // The dialog is shown even with no balance. For example, a balance
                                // of 0 marks it with setBalanceNoEnough after it is shown.
                                if (data.balance <= 0) {
                                    fragment.setBalanceNoEnough();
                                }
                            } else {
                                Toast.makeText(ChatActivity.this, reason, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
                }

                // Single chats skip the balance check and show the call dialog at once.
                BottomDialogFragment fragment = new BottomDialogFragment();
                fragment.setOnItemClick(new BottomDialogFragment.OnItemClick() {
                    @Override
                    public void onVoiceCall() {

                    }

                    @Override
                    public void onVideoCall() {
                        if (!groupOrSingle) {
                            enterSingleVideoCall();
                        } else {
                            enterGroupVideoCall();
                        }
                    }
                });
                fragment.show(getSupportFragmentManager(), "BottomDialogFragment");
                break;
            case R.id.combination:
                startActivityForResult(new Intent(this, MultiMessageEditActivity.class), MultiMessageEditActivityRequestCode);
                break;
        }
    }

    /**
     * 进入单人视频通话
     */
    private void enterSingleVideoCall() {
        root.showPan(false);
        CallerProcessor processor = SingleCallProcessor.createCaller(
                new LocalPersonInfo(RCManager.getInstance().getUser().getUid(),
                        RCManager.getInstance().getUser().getNickName(),
                        RCManager.getInstance().getUser().getImagePath(),
                        0),
                new RemotePersonInfo(-1, friend.getUserId(), friend.getDisplayName(), friend.getPic(), friend.getUserType()));
        processor.sendSingleCall(new OnSendCallListener() {
            @Override
            public void onSuccess(int code) {

                // The call screen receives the same processor that placed the call.
                AgoraSingleCallActivity.newInstance(ChatActivity.this, processor);
            }

            @Override
            public void onError(String error) {
                Toast.makeText(ChatActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 进入多人视频通话
     */
    private void enterGroupVideoCall() {
        // checkRoomState ends in one of three outcomes. An error shows a toast. A running meeting
        // shows a confirm dialog with the owner name, total and joined counts, and joins after
        // confirmation. A newly created room opens member selection with the account's pay mode
        // and price.
        MeetingProcessor processor = new MeetingProcessor(groupId);
        processor.checkRoomState(new OnRoomStateCallback() {
            @Override
            public void onError(int errCode, String error) {
                Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRoomIsWorking(RoomState data) {
                new MeetingTipsDialog(mContext)
                        .setMessage("群组正在会议中，确定参加？", data.meetingInfo.ownerName, data.meetingInfo.countTotal, data.meetingInfo.countJoin)
                        .setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The group call screen opens only after the join succeeds.
                                processor.confirmJoinMeeting(new OnJoinRoomCallback() {
                                    @Override
                                    public void onSuccess(String token) {
                                        AgoraGroupVideoCallActivity.newInstance(ChatActivity.this, processor);
                                    }

                                    @Override
                                    public void onError(String error) {
                                        Toast.makeText(ChatActivity.this, error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }).show();
            }

            @Override
            public void onRoomCreated(RoomState data) {
                root.showPan(false);
                GroupVideoMemberActivity.newInstance(ChatActivity.this, group, processor, data.accountInfo.payMode, data.accountInfo.meetingPrice);
            }
        });
    }

    /**
     * Swaps the send button and the add button based on the field's content.
     */
    private void initInputFunction() {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    // Text made only of spaces and newlines counts as empty. For example, "  \n"
                    // strips to "" and shows add. Other whitespace, such as a tab, counts as
                    // content.
                    if (TextUtils.isEmpty(s.toString().replace("\n", "").replace(" ", ""))) {
                        send.setVisibility(View.GONE);
                        add.setVisibility(View.VISIBLE);
                        return;
                    }
                    // The visibility check stops the slide-in from restarting on every keystroke.
                    // It slides send in from its own width to 0.
                    if (send.getVisibility() == View.GONE) {
                        send.setVisibility(View.VISIBLE);
                        ObjectAnimator.ofFloat(send, "translationX", send.getWidth(), 0).start();
                        add.setVisibility(View.GONE);
                    }
                } else {
                    // When the field is emptied, send slides out first. The send and add buttons
                    // are only swapped in onAnimationEnd.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(send, "translationX", 0, send.getWidth());
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            send.setVisibility(View.GONE);
                            add.setVisibility(View.VISIBLE);
                        }
                    });
                    animator.start();

                }
            }
        });
    }

    private InputMethodManager getInputMethodSystemService(Context context) {
        InputMethodManager manager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return manager;
    }

    /**
     * The timestamp is the anchor for older messages, and 0 is passed when nothing is loaded. The
     * group flag comes from currentType, not from groupOrSingle.
     */
    private void getHistoricalMessage(long messageTimeStamp, final HistoryMsgLocalRemoteCallbackInMobile callBack) {
        RCManager.getInstance().obtainHistoryMessages(currentType == GroupType, groupId, messageTimeStamp, callBack);
    }

    private void getFirstHistoricalMessage(final RIMCallback callback) {
        Log.i("fx", "currentType--->" + currentType + "currentPageNumber-->" + currentPageNumber + "groupId-->" + groupId);
        // With currentType still -1 neither branch runs, so the callback never fires and isFirst
        // stays true.
        if (currentType == GroupType) {
            RCManager.getInstance().getGroupLatestMessages(groupId, callback);
        } else if (currentType == FriendType) {
            RCManager.getInstance().getSingleLatestMessages(groupId, callback);
        }
    }

    private void initSwipeRefreshLayout() {
        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        // Uses the send time of the oldest loaded message as the paging anchor, or 0 when the list
        // is empty.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            long time = 0;
            if (chatMessages != null && chatMessages.size() > 0) {
                currentPageNumber = chatMessages.get(0).getMsgId();
                time = chatMessages.get(0).getSendTime();
            }
            Log.i("mRecyclerView", mRecyclerView.getScaleY() + "-->" + mRecyclerView.getHeight());
            getHistoricalMessage(time, new HistoryMsgLocalRemoteCallbackInMobile() {
                @Override
                public void onCallback(boolean success, String reason, ArrayList<ChatMessage> messages) {
                    // The spinner is stopped on every outcome. Older messages are inserted at
                    // index 0 as one range, then the list is nudged up by 100 px.
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (success && messages != null) {
                        chatMessages.addAll(0, messages);
                        chatAdapter.notifyItemRangeInserted(0, messages.size());
                        mRecyclerView.smoothScrollBy(0, -100);
                    }
                }
            });
        });

    }

    private void hideKeyboard() {
        // root is told the keyboard is gone, and the field is made non-focusable so it cannot grab
        // focus back.
        root.showKeyboard(false);
        input.setFocusable(false);
        input.clearFocus();
        InputMethodManager manager = getInputMethodSystemService(this);
        manager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        };
        // The scroll to the last item runs 100 ms later, after the keyboard change has had time to
        // resize the layout.
        mRecyclerView.postDelayed(runnable, 100);

    }

    private void showKeyboard() {
        root.showKeyboard(true);
        // Focusability is restored first, because hideKeyboard turned it off. Flag 2 is
        // InputMethodManager.SHOW_FORCED.
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();
        InputMethodManager manager = getInputMethodSystemService(this);
        manager.showSoftInput(input, 2);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        };
        mRecyclerView.postDelayed(runnable, 100);
    }

    private void doSomeThingByInputType(InputType enumType) {
        // Maps each mode to keyboard, panel and icon state. Text and Sound close the panel, File
        // opens it, and Face only hides the keyboard, leaving the panel and icon as they were.
        switch (enumType) {
            case Text:
                showKeyboard();
                inputType.setImageResource(R.mipmap.sound);
                root.showPan(false);
                break;
            case File:
                hideKeyboard();
                root.showPan(true);
                break;
            case Sound:
                hideKeyboard();
                inputType.setImageResource(R.mipmap.keyboard);
                root.showPan(false);
                break;
            case Face:
                hideKeyboard();
                break;

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // msgExtra and the adapter group type are reset first, so a group that is no longer admin
        // or navi falls back to normal behaviour.
        msgExtra = null;
        if (chatAdapter != null)
            chatAdapter.setGroupType(-1);
        YLSensorManager.getInstance(this).registerListener(mSensorEventListener);
        if (groupOrSingle) {
            group = RCManager.getInstance().getGroupFromLocalCache(groupId);
            // A group missing from the local cache closes the screen.
            if (group == null) {
                finish();
                return;
            }
            if (group.getGroupType() == YLGroup.GROUP_TYPE_ADMIN || group.getGroupType() == YLGroup.GROUP_TYPE_NAVI) {
                msgExtra = new MsgExtra();
                msgExtra.setUserIds(new String[]{group.getCreatorRyId()});
                if (chatAdapter != null)
                    chatAdapter.setGroupType(group.getGroupType());
                groupName = group.getGroupName();
            } else {
                // Builds a title with member counts. For example, "Team" with 5 members gives
                // "Team(5)", and with 3 smart devices as well it gives "Team(5+3)".
                if (group.getMemberCount4SmartDevice() > 0) {
                    groupName = group.getGroupName() + "(" + group.getMemberCount() + "+" + group.getMemberCount4SmartDevice() + ")";
                } else {
                    groupName = group.getGroupName() + "(" + group.getMemberCount() + ")";
                }
            }

            // The withdraw action is shown only when the group contains a smart device (flag 1),
            // the current user is the creator and the user's manager flag is 1.
            if (group.getIsContainSmartDevice() == 1
                    && RCManager.getInstance().getUser().getUid().equals(group.getCreatorRyId())
                    && RCManager.getInstance().getUser().getManagerYunbang() == 1) {
                chatAdapter.setShowWithdraw(true);
            } else {
                chatAdapter.setShowWithdraw(false);
            }

            // The fresh group replaces the cached one asynchronously on success. The header lines
            // below still read the cached object.
            RCManager.getInstance().obtainGroupInfo(groupId, (success, reason, data) -> {
                if (success) {
                    group = data;
                }
            });

            findViewById(R.id.more).setVisibility(group.getGroupType() == YLGroup.GROUP_TYPE_ADMIN || group.getGroupType() == YLGroup.GROUP_TYPE_NAVI ? View.GONE : View.VISIBLE);
            picUrl = group.getPic();
            username_creater = group.getCreatorId();
            group_name_textView.setText(groupName);
            RCManager.getInstance().clearUnreadStatus4Group(groupId, null);
        } else {
            // Single chats load the friend asynchronously. On success the unread count is cleared
            // and the title set. The screen closes only if no friend has ever been loaded, so a
            // failure after an earlier success keeps it open.
            RCManager.getInstance().getFriendInfo(groupId, new OnSimpleCallback<Friend>() {
                @Override
                public void onCallback(boolean success, String reason, Friend data) {
                    if (success) {
                        RCManager.getInstance().clearUnreadStatus4Single(groupId, null);
                        friend = data;
                        groupName = friend.getDisplayName();
                        picUrl = friend.getPic();
                        group_name_textView.setText(groupName);
                    }
                    if (friend == null) finish();
                }
            });
        }
        //----------- 消息列表
        if (!isFirst) return;
        // The list is cleared before the request, without notifying the adapter, and again in the
        // callback. The second clear drops anything the receiver appended while the request was
        // pending.
        chatMessages.clear();
        getFirstHistoricalMessage(new RIMCallback() {
            @Override
            public void onCallback(RongIMClient.ErrorCode errorCode, ArrayList<ChatMessage> messages) {
                isFirst = false;
                chatMessages.clear();
                // Admin and navi groups leave out system-type messages, matching the recall
                // handling in the receiver.
                if (group != null && (group.getGroupType() == YLGroup.GROUP_TYPE_ADMIN || group.getGroupType() == YLGroup.GROUP_TYPE_NAVI)) {
                    for (ChatMessage message : messages) {
                        if (message.getContentType() == ChatMessage.TYPE_SYSTEM) continue;
                        chatMessages.add(message);
                    }
                } else
                    chatMessages.addAll(messages);

                Log.i("fx_onResume", chatMessages.size() + messages.toString());
                chatAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                // When no latest messages come back, it falls back to a history fetch from
                // timestamp 0 and prepends whatever that returns.
                if (messages.size() == 0) {
                    getHistoricalMessage(0, new HistoryMsgLocalRemoteCallbackInMobile() {
                        @Override
                        public void onCallback(boolean success, String reason, ArrayList<ChatMessage> history) {
                            if (success && history != null) {
                                chatMessages.addAll(0, history);
                                chatAdapter.notifyItemRangeInserted(0, history.size());
                                mRecyclerView.smoothScrollBy(0, -100);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Each one closes the extension panel and returns
        // the bar to text mode before the request code is examined.
        if (resultCode == RESULT_OK) {
            root.showPan(false);
            enumType = InputType.Text;
            // Code 20 only sets isFirst. Android calls onResume after onActivityResult, so the
            // reload happens there.
            if (requestCode == 20) {
                isFirst = true;
                return;
            }
            if (requestCode == 100) {
                if (data != null) {
                    // finish() does not return, so the clear and rename checks still run on a
                    // finishing activity.
                    if (data.hasExtra("backToHomepage")) finish();
                    if (data.hasExtra("clearChatHistory")) {
                        chatMessages.clear();
                        chatAdapter.notifyDataSetChanged();
                    }
                    if (!TextUtils.isEmpty(data.getStringExtra("groupName"))) {
                        group_name_textView.setText(data.getStringExtra("groupName"));
                    }
                }
                return;
            }
            if (requestCode == ImageActivityRequestCode) {
                // data is assumed non-null for these results. Each selected item is sent as its
                // own message; its callback appends the row, copies the file with FileCopyTools
                // and scrolls to the end.
                ArrayList<ImageModel> list = (ArrayList<ImageModel>) data.getSerializableExtra("data");
                if (list == null) return;
                for (ImageModel model : list) {
                    RCManager.getInstance().sendMediaMessage(
                            groupOrSingle, groupId,
                            ChatFactory.createImage(model.getName(), model.getPath(), model.getSize(), model.getW(), model.getH()).putGroupCreatorUserId(groupOrSingle ? group.getCreatorRyId() : null),
                            msgExtra, new OnSimpleCallback<ChatMessage>() {
                                @Override
                                public void onCallback(boolean success, String reason, ChatMessage messages) {
                                    chatMessages.add(messages);
                                    chatAdapter.notifyItemInserted(chatAdapter.getItemCount() - 1);
                                    mRecyclerView.scrollBy(0, 1000);
                                    FileCopyTools.copyFileToDownload(getBaseContext(), messages);
                                    mRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                                }
                            });
                }
                return;
            }

            if (requestCode == FileActivityRequestCode) {
                ArrayList<FileModel> list = (ArrayList<FileModel>) data.getSerializableExtra("data");
                if (list == null) return;
                for (FileModel model : list) {
                    RCManager.getInstance().sendMediaMessage(
                            groupOrSingle, groupId,
                            ChatFactory.createFile(model.getName(), model.getPath(), model.getSize()).putGroupCreatorUserId(groupOrSingle ? group.getCreatorRyId() : null),
                            msgExtra, new OnSimpleCallback<ChatMessage>() {
                                @Override
                                public void onCallback(boolean success, String reason, ChatMessage messages) {
                                    chatMessages.add(messages);
                                    chatAdapter.notifyItemInserted(chatAdapter.getItemCount() - 1);
                                    mRecyclerView.scrollBy(0, 1000);
                                    FileCopyTools.copyFileToDownload(getBaseContext(), messages);
                                    mRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                                }
                            });
                }
                return;
            }
            if (requestCode == AudioActivityRequestCode) {
                ArrayList<AudioModel> list = (ArrayList<AudioModel>) data.getSerializableExtra("data");
                if (list == null) return;
                for (AudioModel model : list) {
                    RCManager.getInstance().sendMediaMessage(
                            groupOrSingle, groupId,
                            ChatFactory.createMusic(model.getName(), model.getPath(), model.getSize(), model.getDuration() / 1000).putGroupCreatorUserId(groupOrSingle ? group.getCreatorRyId() : null),
                            msgExtra, new OnSimpleCallback<ChatMessage>() {
                                @Override
                                public void onCallback(boolean success, String reason, ChatMessage messages) {
                                    chatMessages.add(messages);
                                    chatAdapter.notifyItemInserted(chatAdapter.getItemCount() - 1);
                                    mRecyclerView.scrollBy(0, 1000);
                                    FileCopyTools.copyFileToDownload(getBaseContext(), messages);
                                    mRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                                }
                            });
                }
                return;
            }

            if (requestCode == VideoActivityRequestCode) {
                ArrayList<VideoModel> list = (ArrayList<VideoModel>) data.getSerializableExtra("data");
                if (list == null) return;
                for (VideoModel model : list) {
                    RCManager.getInstance().sendMediaMessage(
                            groupOrSingle, groupId,
                            ChatFactory.createVideo(model.getName(), model.getPath(), model.getVideoThumbnail(), model.getSize(), Math.max(model.getDuration() / 1000, 1), model.getW(), model.getH()).putGroupCreatorUserId(groupOrSingle ? group.getCreatorRyId() : null),
                            msgExtra, new OnSimpleCallback<ChatMessage>() {
                                @Override
                                public void onCallback(boolean success, String reason, ChatMessage messages) {
                                    chatMessages.add(messages);
                                    chatAdapter.notifyItemInserted(chatAdapter.getItemCount() - 1);
                                    mRecyclerView.scrollBy(0, 1000);
                                    FileCopyTools.copyFileToDownload(getBaseContext(), messages);
                                    mRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                                    Log.i("fx_onActivityResult", chatAdapter.getItemCount() + "--->" + chatMessages.size());
                                }
                            });
                }
                return;
            }

            if (requestCode == CameraActivityRequestCode) {
                // The camera returns one model. Anything that is not a VideoModel is cast to
                // ImageModel.
                ABSModel absModel = (ABSModel) data.getSerializableExtra("data");
                if (absModel == null) return;
                ChatFactory.ChatItem chatItem;
                if (absModel instanceof VideoModel) {
                    chatItem = ChatFactory.createVideo(absModel.getName(), absModel.getPath(), ((VideoModel) absModel).getVideoThumbnail(), absModel.getSize(), Math.max(((VideoModel) absModel).getDuration() / 1000, 1), ((VideoModel) absModel).getW(), ((VideoModel) absModel).getH()).putGroupCreatorUserId(groupOrSingle ? group.getCreatorRyId() : null);
                } else {
                    chatItem = ChatFactory.createImage(absModel.getName(), absModel.getPath(), absModel.getSize(), ((ImageModel) absModel).getW(), ((ImageModel) absModel).getH()).putGroupCreatorUserId(groupOrSingle ? group.getCreatorRyId() : null);
                }
                RCManager.getInstance().sendMediaMessage(
                        groupOrSingle, groupId, chatItem,
                        msgExtra, new OnSimpleCallback<ChatMessage>() {
                            @Override
                            public void onCallback(boolean success, String reason, ChatMessage messages) {
                                chatMessages.add(messages);
                                chatAdapter.notifyItemInserted(chatAdapter.getItemCount() - 1);
                                mRecyclerView.scrollBy(0, 1000);
                                mRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                                FileCopyTools.copyFileToDownload(getBaseContext(), messages);
                                Log.i("fx_onActivityResult", chatAdapter.getItemCount() + "--->" + chatMessages.size());
                            }
                        });
                return;
            }

            if (requestCode == MultiMessageEditActivityRequestCode) {
                String stringData = data.getStringExtra("data");
                ChatFactory.ChatItem chatItem;
                try {
                    // The returned string is parsed as JSON into a combined item. On a
                    // JSONException the stack trace is printed and nothing is sent.
                    chatItem = new ChatFactory.ChatItem(stringData).putGroupCreatorUserId(groupOrSingle ? group.getCreatorRyId() : null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                RCManager.getInstance().sendMediaMessage(
                        groupOrSingle, groupId, chatItem,
                        msgExtra, new OnSimpleCallback<ChatMessage>() {
                            @Override
                            public void onCallback(boolean success, String reason, ChatMessage messages) {
                                chatMessages.add(messages);
                                chatAdapter.notifyItemInserted(chatAdapter.getItemCount() - 1);
                                mRecyclerView.scrollBy(0, 1000);
                                mRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                                FileCopyTools.copyFileToDownload(getBaseContext(), messages);
                            }
                        });
            }
            return;
        }
    }

    @Override
    public void callbackProgress(ChatMessage chatMessage, String contentId, long contentSize, long size, long sent, long total) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatAdapter.updateItemProgress(chatMessage, sent, total);
            }
        });
    }

    @Override
    public void callbackSuccess(ChatMessage chatMessage) {
        Log.d(TAG, "callbackSuccess ");
        // The flags are set on the calling thread before the row is redrawn. The item click
        // handler checks these flags.
        chatMessage.setUploading(false);
        chatMessage.setUploadFailed(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatAdapter.updateItemUI(chatMessage);
            }
        });
    }

    @Override
    public void callbackFailure(ChatMessage chatMessage) {
        Log.d(TAG, "callbackFailure ");
        chatMessage.setUploading(false);
        // A failed upload is flagged so the item click handler refuses to preview it.
        chatMessage.setUploadFailed(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatAdapter.updateItemUI(chatMessage);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YLSensorManager.getInstance(this).unRegisterListener(mSensorEventListener);
        RCManager.getInstance().setRcMessageCallback(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Input bar modes that doSomeThingByInputType maps to keyboard, panel and icon state.
     */
    enum InputType {
        /**
         * 文字
         */
        Text,
        /**
         * 声音
         */
        Sound,
        /**
         * 文件
         */
        File,
        /**
         * 表情
         */
        Face
    }

    private void disbandGroupByIDs(Intent intent) {
        // A list of ids. The screen reacts only when the open conversation's id is in it; a null
        // list is ignored.
        ArrayList<String> ids = intent.getStringArrayListExtra("SysMessage_id");
        if (ids == null) return;
        Log.i("fx", "ids->" + ids + "groupId->" + groupId);
        if (ids.contains(groupId)) {
            deleteDBAndShowAlter(groupId);
        }
    }

    private void deleteDBAndShowAlter(String groupId) {
        // Deletes the stored chat for the id, then shows a dialog that cannot be dismissed by back
        // or outside taps, so only the positive button, which finishes the activity, closes it.
        AdStoreDbHelper.getInstance(mContext).deleteChatForGroupid(groupId, true);
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(getLayoutInflater().inflate(R.layout.alter_dialog, null))
                .setPositiveButton("确定", (dialog, which) -> {
                    finish();
                })
                .setCancelable(false)
                .create().show();
    }

    private void disbandGroup(Intent intent) {
        // The id comes from the SysMessage's groupid, converted to a string, not from this
        // screen's groupId.
        SysMessage message = intent.getParcelableExtra("SysMessage");
        deleteDBAndShowAlter(message.groupid + "");
    }

    // 录音结束回调
    @Override
    public void onFinish(float seconds, String filePath) {
        // The file name is the part after the last "/". For example, "/a/b/rec.amr" gives
        // "rec.amr", and a path without a slash is used whole, since lastIndexOf returns -1. The
        // long cast truncates the seconds, so 3.7 becomes 3.
        RCManager.getInstance().sendMediaMessage(
                groupOrSingle, groupId,
                ChatFactory.createVoice(filePath.substring(filePath.lastIndexOf("/") + 1), filePath, (long) seconds).putGroupCreatorUserId(groupOrSingle ? group.getCreatorRyId() : null),
                msgExtra, new OnSimpleCallback<ChatMessage>() {
                    @Override
                    public void onCallback(boolean success, String reason, ChatMessage messages) {
                        chatMessages.add(messages);
                        chatAdapter.notifyItemInserted(chatAdapter.getItemCount() - 1);
                        mRecyclerView.scrollBy(0, 1000);
                        FileCopyTools.copyFileToDownload(getBaseContext(), messages);
                        mRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                    }
                });
    }

    @Override
    protected void onPause() {
        // Stops speaker switching while the screen is in the background. onResume registers the
        // listener again.
        super.onPause();
        YLSensorManager.getInstance(this).unRegisterListener(mSensorEventListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Lets the adapter stop its ongoing work, such as playback, when the screen is no longer
        // visible.
        if (chatAdapter != null)
            chatAdapter.stop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hides the soft keyboard after the default back handling.
        InputMethodManager manager = getInputMethodSystemService(this);
        manager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
    }


}
