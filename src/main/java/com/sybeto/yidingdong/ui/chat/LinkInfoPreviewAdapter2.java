/*
 * Shows a list of link attachments (images, videos, audio and files) as RecyclerView rows, with
 * one row at a time treated as current. getItemViewType hands each item's content type to
 * onCreateViewHolder, which inflates the matching layout, and onBindViewHolder fills that row by
 * type. Only the row whose position equals cPos asks RCManager for a playable URL through
 * getUrlAndPlay. A video row gets that URL on its own VideoView, while every audio row shares one
 * MediaPlayer and one Timer that drives the seek bar once a second. The host sets cPos before rows
 * bind and drives the shared player through stopMusic, startMusic and releaseMusic.
 */
package com.sybeto.yidingdong.ui.chat;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.rclib.model.LinkInfo;
import com.sybeto.rclib.model.MediaPlayInfo;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.ui.chat.fragment.FilePreviewFragment;
import com.sybeto.yidingdong.util.DownloadManager;
import com.sybeto.yidingdong.util.FileCopyTools;
import com.sybeto.yidingdong.util.FileDownloader;
import com.yl.filemodule.dialog.LoadingDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LinkInfoPreviewAdapter2 extends RecyclerView.Adapter {
    /**
     * Backing list, indexed directly by adapter position in every bind and in getItemViewType.
     */
    private ArrayList<LinkInfo> linkInfos;
    /**
     * Sent unchanged with every getMediaInfo request to identify the message the links belong to.
     */
    private String contentId;
    Context context;
    /**
     * Compared with ChatMessage.CHAT_TYPE_PUBLIC to pick whether each row's title shows the link
     * title or the file name.
     */
    int chatType;

    /**
     * One player shared by all audio rows, created in the constructor and kept until releaseMusic;
     * each audio bind re-registers its listeners on it.
     */
    MediaPlayer mp;
    /**
     * Pushes playback progress to the seek bar; it is replaced rather than reused after every
     * cancel, because a cancelled Timer cannot schedule new tasks.
     */
    Timer timer;
    /**
     * Position of the current row; only a row bound at this position fetches its media and
     * registers the player's prepared listener.
     */
    private int cPos;


    /**
     * Takes effect only on the next bind, so the current row must be rebound for playback to start
     * there.
     */
    public void setcPos(int cPos) {
        this.cPos = cPos;
    }
    /**
     * Optional listener told about every touch on an audio seek bar, so the host can react while
     * the user drags.
     */
    NoticeSwipeProhibited swipeProhibited;

    public void setSwipeProhibited(NoticeSwipeProhibited swipeProhibited) {
        this.swipeProhibited = swipeProhibited;
    }

    public interface NoticeSwipeProhibited {
        /**
         * Receives the raw MotionEvent action code, such as ACTION_DOWN or ACTION_UP.
         */
        void onSeekBarTouched(int action);
    }

    /**
     * The player and timer are created here once and shared by every row for the adapter's whole
     * life.
     */
    public LinkInfoPreviewAdapter2(Context context,String contentId, int chatType, ArrayList<LinkInfo> linkInfos) {
        this.linkInfos = linkInfos;
        this.contentId = contentId;
        this.context = context;
        this.chatType = chatType;

        mp = new MediaPlayer();
        timer = new Timer();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so it is always one of the LinkInfo content types;
        // any other value reaches the final return.
        switch (viewType) {
            case LinkInfo.TYPE_IMAGE:
                return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_linkinfo_image2, parent, false));
            case LinkInfo.TYPE_VIDEO:
                return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_linkinfo_video2, parent, false));
            case LinkInfo.TYPE_MUSIC:
                return new MusicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_linkinfo_music2, parent, false));
            case LinkInfo.TYPE_FILE:
                return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_linkinfo_file2, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The Log line prints the whole LinkInfo on every bind.
        LinkInfo linkInfo = linkInfos.get(position);
        Log.i("fx_onBindViewHolder","onBindViewHolder-->"+linkInfo.toString());


        if (holder instanceof ImageViewHolder) {
            // Cancels whatever this recycled holder was loading before, so an earlier image cannot
            // land in the row after it now shows another item.
            Glide.with(context).clear(((ImageViewHolder) holder).target);
            ((ImageViewHolder) holder).target = Glide.with(context).load(linkInfo.getDownUrl()).override
                    (context.getResources().getDisplayMetrics().widthPixels,
                            context.getResources().getDisplayMetrics().heightPixels).fitCenter().into(new CustomTarget<Drawable>() {
                // The override bounds decoding to the screen size, for example a 1080 by 2340
                // display, and fitCenter scales the image to fit inside that box.
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    ((ImageViewHolder) holder).imageContent.setImageDrawable(resource);
                    // An animated GIF drawable stays on its first frame until start is called.
                    if (resource instanceof GifDrawable){
                        ((GifDrawable)resource).start();
                    }
                }

                // Runs when the request is cleared, including the clear at the start of the next
                // bind, so the old drawable is dropped from the view.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    ((ImageViewHolder) holder).imageContent.setImageDrawable(placeholder);
                }
            });
            // Public-account messages (CHAT_TYPE_PUBLIC) show the message title. Other chat types
            // show the file name.
            if (chatType == ChatMessage.CHAT_TYPE_PUBLIC){
                ((ImageViewHolder) holder).title.setText(linkInfo.getTitle());
            }else {
                ((ImageViewHolder) holder).title.setText(linkInfo.getFileName());
            }
            // Fades the title out; see startAlphaAnimation for the timing.
            startAlphaAnimation(((ImageViewHolder) holder).title);
        }else if (holder instanceof VideoViewHolder) {
            // A new controller is made on every bind and is captured by the prepared listener
            // below.
            MediaController controller = new MediaController(context);
            ((VideoViewHolder) holder).videoView.setTag(linkInfo);
            ((VideoViewHolder) holder).imageContent.setVisibility(View.VISIBLE);
            ((VideoViewHolder)holder).start.setVisibility(View.VISIBLE);
            //加载多媒体控制器
            ((VideoViewHolder) holder).videoView.setMediaController(controller);

            ((VideoViewHolder) holder).videoView.setOnPreparedListener(mp -> {
                // The tag is set on each bind, so a prepare that finishes after the holder was
                // rebound to another item is ignored. The lambda's mp is the VideoView's player,
                // not the shared field.
                if (linkInfo.equals(((VideoViewHolder) holder).videoView.getTag())) {
                    // 视频准备就绪后将图片移除并播放
                    ((VideoViewHolder) holder).imageContent.setVisibility(View.GONE);
                    ((VideoViewHolder)holder).start.setVisibility(View.GONE);
                    ((VideoViewHolder) holder).videoView.start();
                    // 显示视频播放控制器
                    controller.show(0);
                }
            });

            ((VideoViewHolder) holder).videoView.setOnClickListener(v -> {
                ((VideoViewHolder)holder).start.setVisibility(View.VISIBLE);
                ((VideoViewHolder)holder).start.postDelayed(()->{
                    // Brings the play button back for two seconds after each tap on the video.
                    if (((VideoViewHolder)holder).start!=null){
                        ((VideoViewHolder)holder).start.setVisibility(View.GONE);
                    }
                },2000);
            });


            // The request is tied to the row's view, and the thumbnail stays on screen until the
            // video is prepared.
            Glide.with(holder.itemView).load(linkInfo.getThumbnail()).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // The same layout params are set back on the view, which requests a new layout
                    // pass before the bitmap is shown.
                    ViewGroup.LayoutParams vl = ((VideoViewHolder)holder).imageContent.getLayoutParams();
                    ((VideoViewHolder)holder).imageContent.setLayoutParams(vl);
                    ((VideoViewHolder)holder).imageContent.setImageBitmap(((BitmapDrawable)resource).getBitmap());
                }

                // Empty, so the last thumbnail stays in place when the request is cleared.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });


            ((VideoViewHolder) holder).start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Toggles playback and sets the button icon to the action now available:
                        // pause while playing, start while paused.
                        if (!((VideoViewHolder) holder).videoView.isPlaying()) {
                            ((VideoViewHolder) holder).videoView.start();
                            ((VideoViewHolder) holder).start.setImageResource(R.mipmap.pause);
                        } else {
                            ((VideoViewHolder) holder).videoView.pause();
                            ((VideoViewHolder) holder).start.setImageResource(R.mipmap.start);
                        }
                    } catch (Exception e) {
                        // Any error from the VideoView is only printed, and the icon keeps its
                        // previous state.
                        e.printStackTrace();
                    }
                }
            });

            // Rows other than the current one show only their thumbnail until they are bound as
            // the current row.
            if (cPos==position){
                getUrlAndPlay(holder,linkInfo);
            }

            if (chatType == ChatMessage.CHAT_TYPE_PUBLIC){
                ((VideoViewHolder) holder).title.setText(linkInfo.getTitle());
            }else {
                ((VideoViewHolder) holder).title.setText(linkInfo.getFileName());
            }
            startAlphaAnimation(((VideoViewHolder) holder).title);

        }else if (holder instanceof MusicViewHolder){
            // Falls back to the music background image when the thumbnail is missing or fails to
            // load.
            Glide.with(context).load(linkInfo.getThumbnail()).error(R.mipmap.music_bg).into(((MusicViewHolder) holder).imageViewBg);
            ((MusicViewHolder) holder).name.setText(linkInfo.getFileName());
            ((MusicViewHolder) holder).size.setText("文件大小："+linkInfo.getFileSize()/1024+"KB");
            ((MusicViewHolder) holder).seekBar.setProgress(0);
            ((MusicViewHolder)holder).play.setImageResource(R.mipmap.start);

            ((MusicViewHolder) holder).seekBar.setOnTouchListener(new View.OnTouchListener() {
                // Fires for every touch event on the seek bar, not only at the start of a drag.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.i("fx_onTouch","event-->"+event.getAction());
                    // Stops the scrolling parent from taking over a horizontal drag on the seek
                    // bar.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (swipeProhibited!=null){
                        swipeProhibited.onSeekBarTouched(event.getAction());
                    }
                    // Returning false leaves the event to the SeekBar, so dragging still works.
                    return false;
                }
            });

            // Returning true marks the error as handled, so the player does not go on to call its
            // completion listener.
            mp.setOnErrorListener((player, what, extra) -> {
                Log.i("fx_onCallback","ErrorListener what:"+what+"e->"+extra);
                return true;
            });

            // Because mp is shared, the prepared listener from the last bind at cPos stays in
            // place even when other audio rows bind afterwards.
            if (cPos==position) {
            mp.setOnPreparedListener(mp -> {
                mp.start();
                ((MusicViewHolder)holder).play.setImageResource(R.mipmap.pause);
                ((MusicViewHolder) holder).seekBar.setMax(mp.getDuration());
                // The old timer is cancelled and replaced, since a cancelled Timer throws if
                // scheduled again.
                timer.cancel();
                timer= new Timer();
                // Fires right away and then every 1000 ms. setProgress is posted to the seek bar
                // because the task runs on the timer's own thread. The seek bar max is the
                // duration in milliseconds, so a 30000 ms track moves it about one part in 30 per
                // tick.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        //避免空指针
                        if(mp != null && ((MusicViewHolder) holder).seekBar != null ) {
                            // 获取播放进度
                            ((MusicViewHolder) holder).seekBar.post(() -> ((MusicViewHolder) holder).seekBar.setProgress(mp.getCurrentPosition()));
                        }
                    }
                }, 0, 1000);
            });
            }

            ((MusicViewHolder)holder).play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pausing also stops the timer, so the seek bar freezes where playback
                    // stopped.
                    if (mp.isPlaying()){
                        mp.pause();
                        timer.cancel();
                        ((MusicViewHolder)holder).play.setImageResource(R.mipmap.start);
                    }else {
                        // Resuming needs a fresh timer for the same reason as in the prepared
                        // listener.
                        mp.start();
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                //避免空指针
                                if(mp != null && ((MusicViewHolder) holder).seekBar != null) {
                                    ((MusicViewHolder) holder).seekBar.post(() -> ((MusicViewHolder) holder).seekBar.setProgress(mp.getCurrentPosition()));
                                }
                            }
                        }, 0,1000);

                        ((MusicViewHolder)holder).play.setImageResource(R.mipmap.pause);
                    }
                }
            });

            // mp is shared, so each music bind replaces this listener and the others set on mp.
            // The most recently bound holder and position are the ones used. After a seek it
            // continues only if that row is the current page and was playing.
            mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    try {
                        // position is the index captured when this listener was set, so only the
                        // row that was current at bind time may resume after a seek.
                        if (cPos==position && mp.isPlaying()){
                            mp.start();
                        }

                    }catch (IllegalStateException e){
                        // The player throws IllegalStateException when it is not in a playable
                        // state; the seek result is then left as is.
                        e.printStackTrace();
                    }
                }
            });

            ((MusicViewHolder) holder).seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Only user drags seek the player; the timer's setProgress calls report fromUser
                // as false, so they never feed back into seekTo.
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Log.i("wqm", "seekBar 是否是用户拖动："+fromUser );
                    if(fromUser) {
                        // progress is in milliseconds because the max was set to the track
                        // duration.
                        mp.seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Runs after all listeners are in place, so the prepared listener already exists when
            // the URL request comes back.
            if (cPos==position){
                getUrlAndPlay(holder,linkInfo);
            }

            if (chatType == ChatMessage.CHAT_TYPE_PUBLIC){
                ((MusicViewHolder) holder).title.setText(linkInfo.getTitle());
            }else {
                ((MusicViewHolder) holder).title.setText(linkInfo.getFileName());
            }
            startAlphaAnimation(((MusicViewHolder) holder).title);

        }else if (holder instanceof FileViewHolder) {
            ((FileViewHolder) holder).name.setText(linkInfo.getFileName());

            Glide.with(context).load(linkInfo.getThumbnail()).error(R.mipmap.office_bg).into(((FileViewHolder) holder).imageViewBg);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Names the local file after the last path segment of the download URL;
                    // ".../docs/report.pdf" gives "report.pdf". A URL with no slash gives -1 + 1 =
                    // 0, so the whole string is used.
                    String filePath = FileCopyTools.downloadPathOther + linkInfo.getDownUrl().substring(linkInfo.getDownUrl().lastIndexOf("/") + 1);
                    File otherFile;
                    // A null result means the file is not yet in the download folder and has to be
                    // fetched.
                    otherFile = FileCopyTools.isFileInOtherDownload(context, linkInfo.getDownUrl().substring(linkInfo.getDownUrl().lastIndexOf("/") + 1));
                    Log.i("fx_path",filePath);
                    if(otherFile == null){
                        // The dialog blocks the preview until the download succeeds or fails.
                        LoadingDialog2 loadingDialog2 = LoadingDialog2.show(context, "正在下载...");
                        DownloadManager.downloadAsync(linkInfo.getDownUrl(),filePath, new FileDownloader.DownloadCallback() {
                            @Override
                            public void onProgress( long progress, long total) {
                                Log.d("fx_onProgress", Thread.currentThread().getName() + " onProgress " + progress + '/' + total);
                            }

                            @Override
                            public void onSuccess(String path) {
                                loadingDialog2.dismiss();
                                Log.i("fx", Thread.currentThread().getName() + " onSuccess " + path);
                                // Opens the downloaded file at the path the downloader reports.
                                context.startActivity(FilePreviewFragment.getPdfFileIntent(context, path));
                            }

                            @Override
                            public void onFailure() {
                                // A failed download only closes the dialog; nothing is opened and
                                // the user is not told.
                                loadingDialog2.dismiss();
                            }

                            @Override
                            public void onStart() {

                            }
                        });
                    }else {
                        // Opens the path built above for the file that is already in the download
                        // folder.
                        context.startActivity(FilePreviewFragment.getPdfFileIntent(context, filePath));
                    }


                }
            });

            if (chatType == ChatMessage.CHAT_TYPE_PUBLIC){
                ((FileViewHolder) holder).title.setText(linkInfo.getTitle());
            }else {
                ((FileViewHolder) holder).title.setText(linkInfo.getFileName());
            }
            // Fades the file title in the same way as the other row types.
            startAlphaAnimation(((FileViewHolder) holder).title);

        }
    }

    /**
     * Asks RCManager for the item's playable URL with its vodId. On success a video row gets the
     * URL as its VideoView path, and an audio row sends it to the shared player. A failed request
     * leaves the row on its thumbnail.
     */
    private void getUrlAndPlay(RecyclerView.ViewHolder holder, LinkInfo linkInfo) {
        RCManager.getInstance().getMediaInfo(contentId, linkInfo.getVodId(), 1L, new OnSimpleCallback<MediaPlayInfo>() {
            @Override
            public void onCallback(boolean success, String errorMsg, MediaPlayInfo videoUrl) {
                Log.i("fx_onCallback",""+videoUrl);
                if (success){
                    if (holder instanceof VideoViewHolder){
                        ((VideoViewHolder) holder).videoView.setVideoPath(videoUrl.getUrl());
                    }else if (holder instanceof MusicViewHolder){
                        try {
                            // reset returns the shared player to its idle state, because
                            // setDataSource is only allowed from idle, whatever the previous row
                            // left it in.
                            mp.reset();
                            mp.setDataSource(videoUrl.getUrl());//设置路径
                            // Preparation runs in the background; playback begins in the prepared
                            // listener registered during the current row's bind.
                            mp.prepareAsync();//缓冲
                            // Looping is switched on, so the track repeats instead of stopping at
                            // its end.
                            mp.setLooping(true);
                        } catch (Exception e) {
                            // Any failure here leaves the player reset with no source, and it
                            // stays silent.
                            e.printStackTrace();
                        }

                    }

                }
            }

        });

    }

    @Override
    public int getItemCount() {
        return linkInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the item's content type, which onCreateViewHolder matches against the LinkInfo
        // type constants.
        return linkInfos.get(position).getContentType();
    }

    /**
     * Holds the image row's views and its current Glide target.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder{
        ImageView imageContent;
        TextView title;
        /**
         * Kept so the next bind can clear this row's earlier request before starting a new one.
         */
        CustomTarget<Drawable> target;
        public ImageViewHolder(View itemView) {
            super(itemView);
            imageContent=itemView.findViewById(R.id.imageContent);
            title=itemView.findViewById(R.id.title);
        }
    }

    /**
     * Holds the video row's views: thumbnail, play/pause button, player and title.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder{
        ImageView imageContent;
        ImageView start;
        VideoView videoView;
        TextView title;
        public VideoViewHolder(View itemView) {
            super(itemView);
            imageContent=itemView.findViewById(R.id.imageContent);
            start=itemView.findViewById(R.id.start);
            videoView=itemView.findViewById(R.id.videoView);
            title=itemView.findViewById(R.id.title);
        }
    }

    /**
     * Holds the audio row's views; its seek bar is driven by the shared player and timer.
     */
    class MusicViewHolder extends RecyclerView.ViewHolder{
        TextView name;
        TextView size;
        ImageView play,imageViewBg;
        ProgressBar progress;
        SeekBar seekBar;
        TextView title;
        public MusicViewHolder(View itemView) {
            super(itemView);
            play=itemView.findViewById(R.id.play);
            name=itemView.findViewById(R.id.contentName);
            size=itemView.findViewById(R.id.fileSize);
            seekBar=itemView.findViewById(R.id.seekBar);
            imageViewBg=itemView.findViewById(R.id.imageViewBg);
            title=itemView.findViewById(R.id.title);

            // Name and size are hidden when the holder is created, so the text set on them during
            // bind is not shown.
            name.setVisibility(View.GONE);
            size.setVisibility(View.GONE);

        }
    }

    /**
     * Holds the file row's views: hidden name, thumbnail and title.
     */
    class FileViewHolder extends RecyclerView.ViewHolder{
        TextView name;
        TextView size;

        ImageView imageViewBg;
        TextView title;

        public FileViewHolder(View itemView) {
            super(itemView);
            name=itemView.findViewById(R.id.name);
            imageViewBg=itemView.findViewById(R.id.imageViewBg);
            title=itemView.findViewById(R.id.title);

            // The file name shows only through the title, and only when the chat is not public.
            name.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses the shared player whichever row started it.
     */
    public void stopMusic(){
        if (mp!=null) {
            mp.pause();
        }
    }

    /**
     * Resumes the shared player from its paused position.
     */
    public void startMusic(){
        if (mp!=null) {
            mp.start();
        }
    }

    /**
     * The player is released whether or not it is playing. The timer is cancelled in every case,
     * including when the player throws.
     */
    public void releaseMusic(){
        // After release the player cannot be used again; nothing here creates a new one.
        try {
            if (mp!=null){
                if (mp.isPlaying()) {
                    mp.pause();
                }
                // reset before release leaves the player idle before its resources are freed.
                mp.reset();
                mp.release();
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
            mp.reset();
        }finally {
            // Cancelling here stops the seek bar updates along with the player.
            timer.cancel();
        }
    }

    /**
     * Only one fade is tracked at a time, so starting a fade on any title cancels the one before
     * it.
     */
    private AlphaAnimation alphaAnimation;

    /**
     * Cancels the previous fade, then fades the title from opaque to invisible over five seconds,
     * starting 300 ms after the call.
     */
    private void startAlphaAnimation(View view) {
        //文字透明度
        stopAlphaAnimation();
        alphaAnimation = new AlphaAnimation(1.0f, 0f);
        // With fill-after the title stays invisible once the fade ends, until a later bind starts
        // a new animation on it.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(5 * 1000L);
        if (view != null) {
            // A local copy is captured, so the delayed start still runs this animation even if
            // another bind replaces or clears the field within those 300 ms.
            AlphaAnimation animation = alphaAnimation;
            view.postDelayed(() -> {
                view.startAnimation(animation);
            }, 300);
        }
    }

    /**
     * 取消透明度动画
     */
    public void stopAlphaAnimation() {
        // Only a fade that has started and not yet ended is cancelled; in every case the field is
        // cleared.
        if (alphaAnimation != null) {
            if (alphaAnimation.hasStarted() && !alphaAnimation.hasEnded()) {
                alphaAnimation.cancel();
            }
            alphaAnimation = null;
        }
    }
}
