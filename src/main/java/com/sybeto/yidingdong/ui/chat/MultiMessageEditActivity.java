/*
 * An Android screen for composing one chat message made of a main topic item (typed text, a picked
 * image, video, music or file, a camera capture, or a recorded voice clip) plus a reorderable list
 * of attached link items. Picker activities report back through onActivityResult: request codes
 * below 1000 append to the attachment list, and the larger codes replace the topic and the
 * chatItem that will be sent. The currentType field must be set before setTopicView runs, because
 * it picks the topic background and decides whether the EditText stays editable. The overlay frame
 * R.id.player is shared by the inline video player, the full-screen image and the landscape video,
 * and onBackPressed unwinds those states before it leaves the screen. The confirm button builds
 * the final ChatItem, attaches every link, and returns it as a string result.
 */
package com.sybeto.yidingdong.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sybeto.common.utils.DensityUtil;
import com.sybeto.common.utils.TimeUtils;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.rclib.model.LinkInfo;
import com.sybeto.rclib.utils.ChatFactory;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.ui.chat.fragment.FilePreviewFragment;
import com.sybeto.yidingdong.util.YLSimpleCallback;
import com.sybeto.yidingdong.view.LockableNestedScrollView;
import com.sybeto.yidingdong.view.RecorderActionDialogFragment;
import com.sybeto.yidingdong.voice.MediaManager;
import com.sybeto.yidingdong.voice.view.AudioRecorderButton_v3;
import com.yl.filemodule.audio.AudioActivity;
import com.yl.filemodule.audio.AudioModel;
import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.camera.CameraActivity;
import com.yl.filemodule.file.FileActivity;
import com.yl.filemodule.file.FileModel;
import com.yl.filemodule.image.ImageActivity;
import com.yl.filemodule.image.ImageModel;
import com.yl.filemodule.utils.StatusBarUtil;
import com.yl.filemodule.video.VideoActivity;
import com.yl.filemodule.video.VideoModel;

import java.io.File;
import java.util.ArrayList;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class MultiMessageEditActivity extends AppCompatActivity implements View.OnClickListener, LinkInfoAdapter.LinkInfoAdapterInterface, AudioRecorderButton_v3.AudioFinishRecorderListener {

    /**
     * Multi-select request codes are all below 1000, which lets onActivityResult tell "append to
     * attachment list" apart from "replace topic" with a single comparison.
     */
    public static int ImageActivityRequestCode = 200;
    public static int FileActivityRequestCode = 201;
    public static int AudioActivityRequestCode = 202;
    public static int VideoActivityRequestCode = 203;
    /**
     * Camera capture is 2004, so it falls outside the under-1000 range and is handled as a topic
     * replacement, not as an attachment.
     */
    public static int CameraActivityRequestCode = 2004;

    // 1代表单选
    public static int ImageActivityRequestCode_1 = 2001;
    /**
     * These single-select codes, like the camera code, are at least 2000, so each one reaches its
     * own topic branch in onActivityResult rather than the list refresh.
     */
    public static int FileActivityRequestCode_1 = 2011;
    public static int AudioActivityRequestCode_1 = 2021;
    public static int VideoActivityRequestCode_1 = 2031;

    TextView pic;
    TextView camera;
    TextView video;
    TextView audio;
    TextView office;
    TextView character;
    TextView voice;
    /**
     * Container for the current topic view; setTopicView empties it and changes its background on
     * every topic change.
     */
    FrameLayout topicContentHolder;
    /**
     * Attachment items; the adapter is built on this list, and each change made here (append in
     * onActivityResult, removal in onItemLongClick) is followed by a notify call on the adapter.
     */
    ArrayList<LinkInfo> linkInfos = new ArrayList<>();
    RecyclerView linkRecyclerView;

    TextView link_pic;
    TextView link_audio;
    TextView link_video;
    TextView link_office;

    /**
     * Outer scroller; its scrolling is switched off while a voice recording gesture is in progress
     * so the finger drag is not taken as a scroll.
     */
    LockableNestedScrollView mNestedScrollView;

    LinkInfoAdapter adapter;
    /**
     * Created in code rather than from the layout; it is the text input in text mode, a read-only
     * label for file and music topics, and its non-empty text is what createEditorialContent
     * checks before sending.
     */
    private EditText topic;
    TextView confirm_btn;

    /**
     * The main message being built; null means "no media topic chosen", and createEditorialContent
     * then falls back to building a text item from the topic field.
     */
    private ChatFactory.ChatItem chatItem;

    /**
     * Inflates the layout and wires all views; click handlers for the buttons are not set here, so
     * onClick must be attached through the layout for each id it handles.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_message_edit);
        initView();
    }

    private void initView() {
        // Transparent background and centred text so the field blends into whichever topic
        // background setTopicView applies.
        topic = new EditText(this);
        topic.setBackgroundColor(Color.TRANSPARENT);
        topic.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        pic = findViewById(R.id.pic);
        video = findViewById(R.id.video);
        audio = findViewById(R.id.audio);
        office = findViewById(R.id.office);

        character = findViewById(R.id.character);

        findViewById(R.id.nav).setOnClickListener(v -> onBackPressed());
        camera = findViewById(R.id.camera);
        topicContentHolder = findViewById(R.id.topicContentHolder);

        voice = findViewById(R.id.voice);
        // The voice view is a recorder button rather than a plain TextView; copying the camera
        // label colour keeps it matching the other topic buttons.
        voice.setTextColor(camera.getCurrentTextColor());

        link_pic = findViewById(R.id.link_pic);
        link_video = findViewById(R.id.link_video);
        link_audio = findViewById(R.id.link_audio);
        link_office = findViewById(R.id.link_office);

        // Same view as voice, looked up again with its real type so the finish listener and touch
        // hooks can be set.
        AudioRecorderButton_v3 button_v = findViewById(R.id.voice);
        button_v.setAudioFinishRecorderListener(this);

        linkRecyclerView = findViewById(R.id.linkRecyclerView);
        adapter = new LinkInfoAdapter(linkInfos);
        adapter.setInfoAdapterInterface(this);


        // Drag is allowed vertically (reordering) and swipe horizontally; the adapter is given to
        // the callback both as the touch-status and the move listener.
        YLSimpleCallback callback = new YLSimpleCallback(this, ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        callback.setItemTouchStatus(adapter);
        callback.setonItemMoveStatus(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(linkRecyclerView);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.shape_ededed18));
        linkRecyclerView.addItemDecoration(dividerItemDecoration);

        linkRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list sits inside mNestedScrollView, so turning off its own nested scrolling makes
        // the outer scroller move the topic and list as one page.
        linkRecyclerView.setNestedScrollingEnabled(false);
        linkRecyclerView.setAdapter(adapter);

        confirm_btn = findViewById(R.id.confirm_btn);

        mNestedScrollView = findViewById(R.id.mNestedScrollView);

        RecorderActionDialogFragment fragment = new RecorderActionDialogFragment();
        button_v.setOnViewMotionEvent(fragment);
        // The recorder reports false while it is taking the touch: scrolling is then disabled and
        // the recorder dialog fragment is shown in the topic container; when it reports true,
        // scrolling comes back and the fragment is removed.
        button_v.setOnInterceptTouchEvent(interceptTouchEvent->{
            if (mNestedScrollView != null){
                mNestedScrollView.setScrollingEnabled(interceptTouchEvent);
            }
            if (!interceptTouchEvent){
                getSupportFragmentManager().beginTransaction().replace(R.id.topicContentHolder,fragment).commit();
            }else {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        });


        // 滚动时让播放器跟随列表移动
        mNestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // The overlay's first child is the inline video player; without this shift it would
            // stay fixed while the list under it scrolls.
            View videoHolder = ((FrameLayout)findViewById(R.id.player)).getChildAt(0);
            if (videoHolder != null){
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoHolder.getLayoutParams();
                Log.i("fx",scrollY + "****" + layoutParams.topMargin + "*******" + oldScrollY);
                // The top margin moves by the scroll delta; for example scrolling from 100 to 140
                // changes a 500 margin to 460, so the player moves up 40 pixels with its row.
                layoutParams.setMargins(0,layoutParams.topMargin - scrollY + oldScrollY,0,0);
                videoHolder.setLayoutParams(layoutParams);
            }

        });

        // Inflated once and reused for every inline video; onFullScreenSwitch and the handler look
        // up its child views each time.
        player = LayoutInflater.from(this).inflate(R.layout.video_player,null);
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker changes nothing; every picker
     * returns its selection under the "data" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == ImageActivityRequestCode) {
                ArrayList<ImageModel> picList = (ArrayList<ImageModel>) data.getSerializableExtra("data");
                if (picList == null) {
                    return;
                }
                for (ImageModel model : picList) {
                    // Each picked image becomes one attachment carrying its file and pixel size; a
                    // null list returns before the refresh below, so the list is not redrawn.
                    linkInfos.add(LinkInfo.createImage(new File(model.getPath()),model.getW(),model.getH()));
                }
            } else if (requestCode == FileActivityRequestCode) {
                ArrayList<FileModel> files = (ArrayList<FileModel>) data.getSerializableExtra("data");
                if (files == null) {
                    return;
                }
                for (FileModel model : files) {
                    linkInfos.add(LinkInfo.createFile(new File(model.getPath())));
                }
            } else if (requestCode == AudioActivityRequestCode) {
                ArrayList<AudioModel> musics = (ArrayList<AudioModel>) data.getSerializableExtra("data");
                if (musics == null) {
                    return;
                }
                for (AudioModel model : musics) {
                    // Duration is divided by 1000 before it is stored, e.g. 185000 becomes 185.
                    linkInfos.add(LinkInfo.createMusic(new File(model.getPath()), model.getDuration() / 1000));
                }
            } else if (requestCode == VideoActivityRequestCode) {
                ArrayList<VideoModel> videos = (ArrayList<VideoModel>) data.getSerializableExtra("data");
                if (videos == null) {
                    return;
                }
                for (VideoModel model : videos) {
                    // Video attachments keep the thumbnail and the duration exactly as the picker
                    // returned them.
                    LinkInfo info = LinkInfo.createVideo(new File(model.getPath()),model.getVideoThumbnail(),model.getDuration(),model.getW(),model.getH());
                    linkInfos.add(info);
                }
            }

            // All four multi-select codes are below 1000, so this branch redraws the list after
            // any of them; for example code 201 (files) lands here while 2011 goes to the
            // single-file branch.
            if (requestCode < 1000) {
                adapter.notifyDataSetChanged();

                // The short delay gives the RecyclerView time to lay out the new rows before the
                // outer scroller jumps to the bottom, so the new items come into view.
                linkRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mNestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                    }
                },200);

            }else if (requestCode == ImageActivityRequestCode_1){
                // Single-select pickers are launched with maxCount 1, so only the first entry is
                // used; the name goes into the topic field so the non-empty check on confirm
                // passes.
                ArrayList<ImageModel> model = (ArrayList<ImageModel>) data.getSerializableExtra("data");
                topic.setText(model.get(0).getName());
                ImageView view = new ImageView(this);
                Glide.with(this).load(model.get(0).getPath())
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(view);
                setTopicView(view);

                // The image item's size is read from the file on disk rather than from the picker
                // model.
                chatItem = ChatFactory.createImage(model.get(0).getName(),model.get(0).getPath(),new File(model.get(0).getPath()).length(),model.get(0).getW(),model.get(0).getH());
            }else if (requestCode == VideoActivityRequestCode_1) {
                ArrayList<VideoModel> model = (ArrayList<VideoModel>) data.getSerializableExtra("data");
                topic.setText(model.get(0).getName());
                ImageView view = new ImageView(this);
                Glide.with(this).load(model.get(0).getVideoThumbnail())
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(view);
                setTopicView(view);

                // Duration is divided by 1000 here before it goes to the chat item, unlike the
                // video attachment path.
                chatItem = ChatFactory.createVideo(model.get(0).getName(),model.get(0).getPath(),model.get(0).getVideoThumbnail(),model.get(0).getSize(),model.get(0).getDuration()/1000,model.get(0).getW(),model.get(0).getH());
            } else if (requestCode == AudioActivityRequestCode_1) {
                ArrayList<AudioModel> audioModels = (ArrayList<AudioModel>) data.getSerializableExtra("data");
                topic.setText(audioModels.get(0).getName());

                // For music and file topics the EditText itself is shown; because currentType is
                // not TYPE_TEXT, setTopicView makes it non-focusable so it acts as a label.
                setTopicView(topic);

                chatItem = ChatFactory.createMusic(audioModels.get(0).getName(),audioModels.get(0).getPath(),audioModels.get(0).getSize(),audioModels.get(0).getDuration()/1000);

            } else if (requestCode == FileActivityRequestCode_1) {
                ArrayList<FileModel> model = (ArrayList<FileModel>) data.getSerializableExtra("data");
                topic.setText(model.get(0).getName());
                setTopicView(topic);

                chatItem = ChatFactory.createFile(model.get(0).getName(),model.get(0).getPath(),model.get(0).getSize());

            }else if (requestCode == CameraActivityRequestCode){
                // The camera returns a single model rather than a list; its concrete type decides
                // whether an image or a video topic is built.
                ABSModel model = (ABSModel) data.getSerializableExtra("data");
                if (model instanceof ImageModel) {
                    // currentType is set here because the camera button does not set it, and
                    // setTopicView reads it to pick the dotted image or video frame.
                    currentType = ChatMessage.TYPE_IMAGE;
                    topic.setText(model.getName());

                    ImageView view = new ImageView(this);
                    Glide.with(this).load(model.getPath())
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(view);
                    setTopicView(view);

                    chatItem = ChatFactory.createImage(model.getName(),model.getPath(),new File(model.getPath()).length(),((ImageModel)model).getW(),((ImageModel)model).getH());
                }else if (model instanceof VideoModel){
                    currentType = ChatMessage.TYPE_VIDEO;
                    topic.setText(model.getName());

                    ImageView view = new ImageView(this);
                    Glide.with(this).load(((VideoModel)model).getVideoThumbnail())
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(view);
                    setTopicView(view);

                    chatItem = ChatFactory.createVideo(model.getName(),model.getPath(),((VideoModel) model).getVideoThumbnail(),model.getSize(),((VideoModel)model).getDuration()/1000,((VideoModel)model).getW(),((VideoModel)model).getH());
                }
            }

        }

    }

    /**
     * Type of the current topic, using ChatMessage type constants; it drives the background in
     * setTopicView and the text fallback in createEditorialContent.
     */
    private int currentType;
    /**
     * Topic buttons set currentType before starting their picker so the later setTopicView call
     * uses the right style; the link_ buttons start multi-select pickers and leave the topic
     * alone.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.camera:
                Intent intent = new Intent(this, CameraActivity.class);
                startActivityForResult(intent,CameraActivityRequestCode);
                overridePendingTransition(R.anim.push_bottom_in,0);
                break;
            case R.id.character:
                currentType = ChatMessage.TYPE_TEXT;
                // Clearing chatItem makes createEditorialContent build a text item from the field
                // even if a media topic was chosen before.
                chatItem = null;
                setTopicView(topic);
                topic.setText("");
                topic.setFocusable(true);
                topic.setFocusableInTouchMode(true);
                // Focus must be requested before the soft keyboard is shown, or showSoftInput has
                // no focused view to attach to.
                topic.requestFocus();
                ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(topic,InputMethodManager.SHOW_FORCED);
                break;
            case R.id.link_pic:
                Intent picIntent = new Intent(this,ImageActivity.class);
                picIntent.putExtra("sendText","确定");
                startActivityForResult(picIntent,ImageActivityRequestCode);
                break;
            case R.id.link_audio:
                Intent audioIntent = new Intent(this,AudioActivity.class);
                audioIntent.putExtra("sendText","确定");
                startActivityForResult(audioIntent,AudioActivityRequestCode);
                break;
            case R.id.link_video:
                Intent videoIntent = new Intent(this,VideoActivity.class);
                videoIntent.putExtra("sendText","确定");
                startActivityForResult(videoIntent,VideoActivityRequestCode);
                break;
            case R.id.link_office:
                Intent fileIntent = new Intent(this,FileActivity.class);
                fileIntent.putExtra("sendText","确定");
                startActivityForResult(fileIntent,FileActivityRequestCode);
                break;
            case R.id.pic:
                currentType = ChatMessage.TYPE_IMAGE;
                Intent picIntent_t = new Intent(this,ImageActivity.class);
                // maxCount 1 limits the picker to a single item, matching the get(0) reads in
                // onActivityResult.
                picIntent_t.putExtra("maxCount",1);
                picIntent_t.putExtra("sendText","确定");
                startActivityForResult(picIntent_t,ImageActivityRequestCode_1);
                break;
            case R.id.audio:
                currentType = ChatMessage.TYPE_MUSIC;
                Intent audioIntent_t = new Intent(this,AudioActivity.class);
                audioIntent_t.putExtra("maxCount",1);
                audioIntent_t.putExtra("sendText","确定");
                audioIntent_t.putExtra("isSetSizeLimit",true);
                startActivityForResult(audioIntent_t,AudioActivityRequestCode_1);
                break;
            case R.id.video:
                currentType = ChatMessage.TYPE_VIDEO;
                Intent videoIntent_t = new Intent(this,VideoActivity.class);
                videoIntent_t.putExtra("maxCount",1);
                videoIntent_t.putExtra("sendText","确定");
                videoIntent_t.putExtra("isSetSizeLimit",true);
                startActivityForResult(videoIntent_t,VideoActivityRequestCode_1);
                break;
            case R.id.office:
                currentType = ChatMessage.TYPE_FILE;
                Intent fileIntent_t = new Intent(this,FileActivity.class);
                fileIntent_t.putExtra("maxCount",1);
                fileIntent_t.putExtra("sendText","确定");
                fileIntent_t.putExtra("isSetSizeLimit",true);
                startActivityForResult(fileIntent_t,FileActivityRequestCode_1);
                break;
            case R.id.confirm_btn:
                createEditorialContent();
                break;
        }
    }

    /**
     * Replaces whatever is in the topic container with the given view, sized and styled by
     * currentType.
     */
    public void setTopicView(View view){
        topicContentHolder.removeAllViews();
        // A view can have only one parent; the topic EditText may still be inside the
        // NestedScrollView from an earlier text topic, which the container clear above does not
        // detach it from, so its old parent is emptied before it is added again.
        if (view.getParent() != null){
            ((ViewGroup)view.getParent()).removeAllViews();
        }

        int width = MATCH_PARENT;
        if (view instanceof EditText){
            // Outside text mode the EditText only shows a file or music name, so it is made
            // non-focusable to stop the keyboard from opening.
            if (this.currentType != ChatMessage.TYPE_TEXT){
                view.setFocusable(false);
            }else {
                ((EditText)view).setMaxEms(555);
                ((EditText)view).setLineSpacing(2,1.5f);

                ((EditText)view).setGravity(Gravity.CENTER_VERTICAL);

                // In text mode the field is wrapped in its own scroller so long text scrolls
                // inside the topic frame, and the wrapper is what gets added.
                NestedScrollView scrollView = new NestedScrollView(this);
                scrollView.addView(view,new ViewGroup.LayoutParams(MATCH_PARENT,MATCH_PARENT));
                view = scrollView;
            }
        }
        else {
            // Image, video and voice views use their natural width instead of filling the frame.
            width = WRAP_CONTENT;
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,WRAP_CONTENT);
        // Margins are raw pixels, not dp; image and video topics reset them to zero in the last
        // branch below.
        layoutParams.setMargins(30,30,30,30);
        layoutParams.gravity = Gravity.CENTER;

        if (currentType == ChatMessage.TYPE_TEXT){
            topicContentHolder.setBackground(getResources().getDrawable(R.mipmap.text_bg));
        }else if (currentType == ChatMessage.TYPE_FILE){
            topicContentHolder.setBackground(getResources().getDrawable(R.mipmap.office_bg));
        }else if (currentType == ChatMessage.TYPE_MUSIC){
            topicContentHolder.setBackground(getResources().getDrawable(R.mipmap.music_bg));
        }else if (currentType == ChatMessage.TYPE_VOICE) {
            topicContentHolder.setBackground(getResources().getDrawable(R.mipmap.voice_bg));
        }else {
            // The fallback covers image and video (and any type set before a topic exists): no
            // margins and a dotted rounded border.
            layoutParams.setMargins(0,0,0,0);
            topicContentHolder.setBackground(getResources().getDrawable(R.drawable.shape_rounded_dotted_line));
        }

        topicContentHolder.addView(view,layoutParams);
    }

    /**
     * Builds the final message and returns it to the caller; an empty topic field shows a toast
     * and keeps the screen open.
     */
    private void createEditorialContent() {

        if (TextUtils.isEmpty(topic.getText())){
            Toast.makeText(this,"请先创建主题",Toast.LENGTH_SHORT).show();
            return;
        }

        // The text path is taken both in text mode and whenever no media item exists; text made
        // only of spaces and newlines, such as " \n ", strips to empty and is rejected.
        if (currentType == ChatMessage.TYPE_TEXT || chatItem == null){
            if (TextUtils.isEmpty((topic.getText().toString().replace("\n","").replace(" ","")))){
                Toast.makeText(this,"请先创建主题",Toast.LENGTH_SHORT).show();
                return;
            }
            chatItem = ChatFactory.createText(topic.getText().toString());
        }

        // Attachments are added in current list order, so any drag reordering done through the
        // item touch helper shows up in the sent message.
        for (LinkInfo item : linkInfos) {
            chatItem.addLinkNode(item);
        }
        // The message goes back as its string form under "data", and the screen closes.
        setResult(RESULT_OK,new Intent().putExtra("data",chatItem.toString()));
        finish();
    }

    /**
     * Shows the shared inline video player over the tapped video row and starts playing its URL.
     */
    @Override
    public void onFullScreenSwitch(LinkInfo info,View view) {
        // Redrawing the last music row and releasing the adapter stops any audio that is playing
        // before the video starts.
        adapter.notifyItemChanged(lastMusicPos);
        adapter.release();

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        FrameLayout holder = findViewById(R.id.player);
        // The player view is reused, so it is removed from the overlay first; adding a view that
        // still has a parent would throw.
        holder.removeAllViews();
        holder.setOverScrollMode(View.OVER_SCROLL_NEVER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(view.getLayoutParams().width,view.getLayoutParams().height);
        layoutParams.bottomMargin = 0;
        // Screen coordinates are turned into overlay coordinates by subtracting 56dp and the
        // status bar height; e.g. a row at screen y 800 with a 168px bar (56dp at 3x) and 72px
        // status bar gets a top margin of 560.
        layoutParams.setMargins(location[0],location[1]- DensityUtil.dip2px(getBaseContext(),56) - StatusBarUtil.getStatusBarHeight(getBaseContext()),0,0);
        holder.addView(player,layoutParams);

        TextView startTextView = player.findViewById(R.id.startTextView);
        TextView endTextView = player.findViewById(R.id.endTextView);
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        ImageView startOrPause = player.findViewById(R.id.startImageView);
        VideoView videoView = player.findViewById(R.id.videoView);

        ImageView sound = player.findViewById(R.id.sound);
        // Mute toggle: a non-zero music-stream volume is saved and set to 0, otherwise the saved
        // value is put back; it changes the device-wide music volume, not just this player.
        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getVoiceVolume(getBaseContext()) != 0){
                    currentPlayVolume = getVoiceVolume(getBaseContext());
                    sound.setImageResource(R.mipmap.silence);
                    setVoiceVolume(0,getBaseContext());
                }else {
                    setVoiceVolume(currentPlayVolume,getBaseContext());
                    sound.setImageResource(R.mipmap.restoresound);
                }
            }
        });

        // Hides the control bar; it is posted 3 seconds after play, touch or the end of a seek,
        // and removed when the user pauses or starts dragging.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.i("fx_runnable","runnable");
                player.findViewById(R.id.controlHolder).setVisibility(View.GONE);
            }
        };

        // Pausing keeps the controls visible by cancelling the pending hide; resuming schedules it
        // again.
        startOrPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()){
                    startOrPause.setImageResource(R.mipmap.start);
                    videoView.pause();
                    mHandler.removeCallbacks(runnable);
                    player.findViewById(R.id.controlHolder).setVisibility(View.VISIBLE);
                }else {
                    startOrPause.setImageResource(R.mipmap.pause);
                    videoView.start();
                    mHandler.postDelayed(runnable,3000);
                }
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("fx_onTouch","onTouch");
                // Touches are consumed by the video; lifting the finger shows the controls and
                // schedules them to hide 3 seconds later.
                if (event.getAction() == MotionEvent.ACTION_UP){
                    player.findViewById(R.id.controlHolder).setVisibility(View.VISIBLE);
                    mHandler.postDelayed(runnable,3000);
                }
                return true;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // onProgressChanged also fires for the handler's setProgress calls, so seeking
                // only happens while the flag set in onStartTrackingTouch is true; otherwise every
                // tick would seek the video to where it already is.
                if (isNeedToSeek)
                videoView.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isNeedToSeek = true;
                mHandler.removeCallbacks(runnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isNeedToSeek = false;
                mHandler.postDelayed(runnable,3000);
            }
        });

        player.findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        player.findViewById(R.id.back).setVisibility(View.GONE);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i("fx_onPrepared","onPrepared");
                startTextView.setText(TimeUtils.seconds2String(videoView.getCurrentPosition(),false));
                endTextView.setText(TimeUtils.seconds2String(videoView.getDuration()/1000,false));
                // The seek bar runs in milliseconds, matching getCurrentPosition, so the handler
                // can pass positions straight to setProgress.
                seekBar.setMax(videoView.getDuration());
                videoView.start();
                mHandler.postDelayed(runnable,3000);
                // Starts the once-per-second progress loop in mHandler; the loop reposts itself
                // until onDestroy removes it.
                mHandler.sendEmptyMessage(OneSecond);
            }
        });

        player.findViewById(R.id.fullScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                convertToLandScreen(videoView);
            }
        });

        // The path is set only after all listeners are attached, so onPrepared is in place before
        // preparation finishes.
        videoView.setVideoPath(info.getDownUrl());
    }

    /**
     * Shows the tapped image full screen in the overlay; onBackPressed restores the list when
     * isPicFullScreen is set.
     */
    @Override
    public void onImageClickEvent(LinkInfo info) {
        adapter.release();
        isPicFullScreen = true;
        findViewById(R.id.holder).setVisibility(View.GONE);
        View view = getLayoutInflater().inflate(R.layout.pic_full_screen,null);
        ImageView imageView = view.findViewById(R.id.content);

        view.findViewById(R.id.back).setOnClickListener(v -> onBackPressed());

        // Zero insets let the overlay cover the whole window while the main holder is hidden.
        setScrollRange(0,0);

        FrameLayout holder = findViewById(R.id.player);
        holder.removeAllViews();
        holder.addView(view,new FrameLayout.LayoutParams(MATCH_PARENT,MATCH_PARENT));

        Glide.with(this).load(info.getDownUrl())
                .into(imageView);
    }

    @Override
    public void onFileClickEvent(LinkInfo info) {
        // Stops audio and clears any inline video before the preview opens for the file's download
        // URL.
        adapter.release();
        ((FrameLayout)findViewById(R.id.player)).removeAllViews();

        startActivity(FilePreviewFragment.getPdfFileIntent(this,info.getDownUrl()));
    }

    /**
     * Long press deletes the attachment at pos, first stopping music playback or clearing the
     * video overlay when the item is of that type.
     */
    @Override
    public void onItemLongClick(LinkInfo info,int pos) {
        Log.i("fx_onItemLongClick","pos-->" + pos);
        if (adapter != null){
            if (info.getContentType() == LinkInfo.TYPE_MUSIC)
                adapter.release();

            if (info.getContentType() == LinkInfo.TYPE_VIDEO){
                FrameLayout holder = findViewById(R.id.player);
                holder.removeAllViews();
            }

            // Removal by index shifts later items up; notifyItemRemoved keeps the adapter's
            // positions in step with the list.
            linkInfos.remove(pos);
            adapter.notifyItemRemoved(pos);
        }
    }

    /**
     * Position of the music row tapped last, or -1 when none has been tapped.
     */
    int lastMusicPos = -1;
    @Override
    public void onMusicItemClick(int pos) {
        // When a different row is tapped, the old one is redrawn so it leaves its playing state;
        // tapping the same row again skips this.
        if (lastMusicPos != pos && lastMusicPos !=
                -1){
            adapter.notifyItemChanged(lastMusicPos);
        }
        lastMusicPos = pos;

        // Starting music clears the overlay so an inline video does not stay on screen.
        FrameLayout holder = findViewById(R.id.player);
        holder.removeAllViews();
    }

    /**
     * Puts the window back to portrait without the full-screen flag and gives the video a fixed
     * 900 pixel height.
     */
    private void convertToPortScreen(VideoView videoView){
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        videoView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT,900));
    }

    /**
     * Copy of the inline player's layout taken before going landscape, with its left margin
     * dropped, so onBackPressed can return the player to its row.
     */
    FrameLayout.LayoutParams cacheLayoutParams;
    /**
     * Switches the inline player to a landscape, full-screen view sized to the physical display.
     */
    private void convertToLandScreen(VideoView videoView){
        FrameLayout holder = findViewById(R.id.player);
        // The copy is made before the player's params are changed below; only the top margin is
        // kept because x and the other margins are reset to 0.
        cacheLayoutParams = new FrameLayout.LayoutParams(holder.getChildAt(0).getLayoutParams());
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) holder.getChildAt(0).getLayoutParams();
        cacheLayoutParams.setMargins(0,frameLayoutParams.topMargin,0,0);

        videoView.pause();
        findViewById(R.id.holder).setVisibility(View.GONE);
        player.findViewById(R.id.back).setVisibility(View.VISIBLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Display defaultDisplay = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        // From API 17 getRealSize includes the system bar areas, so the player can cover the whole
        // screen under the full-screen flag.
        if (Build.VERSION.SDK_INT >= 17) {
            defaultDisplay.getRealSize(point);
        } else {
            defaultDisplay.getSize(point);
        }
        int screenHeight = point.y;
        int screenWidth = point.x;
        Log.i("fx_onFullScreenSwitch","screenHeight = " + screenHeight + " ; screenWidth = " + screenWidth);

        // Removes the overlay insets so the player starts at the window's top-left corner.
        setScrollRange(0,0);

        // The player's own params are set to the display size in pixels; the video inside is set
        // to wrap content within it.
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) player.getLayoutParams();
        layoutParams1.setMargins(0,0,0,0);
        layoutParams1.width = screenWidth;
        layoutParams1.height = screenHeight;
        player.setLayoutParams(layoutParams1);

        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        videoView.setLayoutParams(layoutParams);

        videoView.start();
        isVideoFullScreen = true;
    }

    /**
     * Sets the overlay frame's top and bottom margins in dp; (0,0) makes it cover the window and
     * (56,100) puts back the normal insets.
     */
    private void setScrollRange(int top,int bottom){
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT,MATCH_PARENT);
        layoutParams.setMargins(0,DensityUtil.dip2px(getBaseContext(),top),0,DensityUtil.dip2px(getBaseContext(),bottom));
        findViewById(R.id.player).setLayoutParams(layoutParams);
    }

    /**
     * Back unwinds the most recent overlay state first: landscape video, then full-screen image,
     * and only then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (isVideoFullScreen){
            isVideoFullScreen = false;
            setScrollRange(56,100);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            findViewById(R.id.holder).setVisibility(View.VISIBLE);
            FrameLayout holder = findViewById(R.id.player);
            player.findViewById(R.id.back).setVisibility(View.GONE);
            // cacheLayoutParams is only set by convertToLandScreen, so the null check covers a
            // flag set without it; the player keeps playing after returning.
            if (cacheLayoutParams != null) {
                View videoView = holder.getChildAt(0);
                videoView.setLayoutParams(cacheLayoutParams);
            }

        }else if (isPicFullScreen){
            // Unlike the video case, the image overlay is removed entirely rather than restored.
            isPicFullScreen = false;
            setScrollRange(56,100);
            FrameLayout holder = findViewById(R.id.player);
            holder.removeAllViews();
            findViewById(R.id.holder).setVisibility(View.VISIBLE);
        }
        else{
            super.onBackPressed();
        }
    }

    boolean isPicFullScreen;
    boolean isVideoFullScreen;
    boolean isNeedToSeek;
    /**
     * Used both as the message code and as the repost delay in milliseconds.
     */
    final int OneSecond = 1000;
    /**
     * Drives the player's progress display; it reads the player's views on each tick, so it works
     * for whichever video is loaded in the shared player.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case OneSecond:
                    TextView startTextView = player.findViewById(R.id.startTextView);
                    VideoView videoView = player.findViewById(R.id.videoView);
                    SeekBar seekBar = player.findViewById(R.id.seekBar);

                    // Progress stays in milliseconds while the label gets seconds; e.g. a position
                    // of 65300 sets progress 65300 and formats 65.
                    seekBar.setProgress(videoView.getCurrentPosition());
                    startTextView.setText(TimeUtils.seconds2String(videoView.getCurrentPosition()/1000,false));

                    // Reposting itself makes the loop continue after pause and full-screen
                    // changes, until onDestroy removes pending OneSecond messages.
                    mHandler.sendEmptyMessageDelayed(OneSecond,OneSecond);
                    break;
            }
        }
    };

    View player;
    /**
     * Called by the recorder when a voice clip is finished; it turns the clip into the topic, with
     * a play button and a duration label.
     */
    @Override
    public void onFinish(float seconds, String filePath) {
        // The topic field is not shown for voice, but its text must be non-empty for the confirm
        // check in createEditorialContent to pass.
        topic.setText("语音");

        View view = LayoutInflater.from(this).inflate(R.layout.topic_voice,null);

        TextView content = view.findViewById(R.id.content);
        ImageView play = view.findViewById(R.id.play);
        ImageView voicePlayer = view.findViewById(R.id.voice_player);

        // Seconds are shown as a float, e.g. 3.7f shows as "3.7''"; the chat item below gets the
        // value cast to long, so 3.
        content.setText(seconds + "\'\'");

        voicePlayer.setOnClickListener(v -> {
            AnimationDrawable animationDrawable = (AnimationDrawable) play.getDrawable();
            animationDrawable.start();
            MediaManager.playSound(filePath, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Returning to frame 0 before stopping leaves the play icon in its idle frame
                    // rather than mid-animation.
                    animationDrawable.selectDrawable(0);
                    animationDrawable.stop();
                }
            });
        });

        currentType = ChatMessage.TYPE_VOICE;
        // The file path is passed as both arguments; currentType is set before setTopicView so the
        // voice background is chosen.
        chatItem = ChatFactory.createVoice(filePath,filePath,(long) seconds);

        setTopicView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null)
            adapter.release();
        if (mHandler != null){
            // Pending progress ticks are removed so the loop does not run on this screen's player
            // after it is destroyed.
            mHandler.removeMessages(OneSecond);
            mHandler = null;
        }
    }

    /**
     * Sets the device music-stream volume; flag 0 means no system volume panel is shown, and
     * failures are only printed.
     */
    public static void setVoiceVolume(int volume,Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                    0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only updated when the user mutes through the player's sound button, and read back when they
     * unmute.
     */
    int currentPlayVolume;                                                       //静音前的音量值
    /**
     * Returns the current music-stream volume; if reading it throws, half of that stream's maximum
     * is returned instead.
     */
    public static int getVoiceVolume(Context context) {
        int nVoiceVolume = 0;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        try {
            nVoiceVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
            nVoiceVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
        }
        return nVoiceVolume;
    }

    /**
     * Stopping voice playback when the screen is no longer visible keeps a clip from playing in
     * the background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        MediaManager.release();
    }
}
