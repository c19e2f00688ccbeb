/*
 * Binds a horizontal list of chat messages as full-page previews, using a video page for content
 * type 4 and an image page for every other type. Image pages follow the same
 * local-file-or-thumbnail rule as ImageItemFragment. They keep their Glide request in the holder
 * so a recycled view can cancel it, and they forward long presses to a listener the host sets.
 * Video pages show a thumbnail, ask RCManager for a play URL as soon as they are bound, and pass
 * that URL to initVideoView on the UI thread. One MediaController is shared by all video pages.
 */
package com.sybeto.yidingdong.ui.chat.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sybeto.common.aliyun.vod.OnVideoRequestCallback;
import com.sybeto.common.aliyun.vod.VideoInfoRequester;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.rclib.model.MediaPlayInfo;
import com.sybeto.rclib.utils.FixThreadPoolExecutors;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.util.DownloadManager;
import com.sybeto.yidingdong.util.FileCopyTools;
import com.sybeto.yidingdong.util.FileDownloader;
import com.sybeto.yidingdong.view.DownLoadProgressView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

class ImagePreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is kept by reference; the view types, the bound messages and the item count are all
     * read from it.
     */
    private ArrayList<ChatMessage> chatMessages;
    Context context;
    MediaController mc;
    public ImagePreviewAdapter(ArrayList<ChatMessage> chatMessages, Context context){
        this.chatMessages = chatMessages;
        this.context = context;
        // Created once per adapter and attached to each VideoView that initVideoView sets up, so
        // all video pages share one controller.
        mc = new MediaController(context);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The message's content type is used as the view type, so 4 gets the video layout and any
        // other value, unknown ones included, gets the image layout.
        if (viewType == 4) {
            return new VideoPreviewHolder(LayoutInflater.from(context).inflate(R.layout.video_preview, parent, false));
        }
        return new ImagePreviewHolder(LayoutInflater.from(context).inflate(R.layout.image_preview, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return chatMessages.get(position).getContentType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatMessage message = chatMessages.get(position);
        if (holder instanceof ImagePreviewHolder) {
            ImagePreviewHolder holder1 = (ImagePreviewHolder) holder;
            // Returning true consumes the long press even when no listener is set, so it never
            // falls through to other handlers.
            holder1.content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (onImageLongClickListener != null) {
                        onImageLongClickListener.onImageLongClick(view);
                    }
                    return true;
                }
            });
            holder1.loadProgressView.setText("查看原图("+message.getFileSize()/1024+"k)");
            String path;
            // Same path rule as ImageItemFragment: own messages go in downloadPath and others in
            // downloadPathOther, named by the last segment of the download URL.
            if(message.getFromId().equals(RCManager.getInstance().getUser().getUid())){
                path = FileCopyTools.downloadPath + message.getDownUrl().substring(message.getDownUrl().lastIndexOf("/") + 1);
            } else {
                path = FileCopyTools.downloadPathOther + message.getDownUrl().substring(message.getDownUrl().lastIndexOf("/") + 1);

            }
            File f = new File(path);
            // Cancels the request from this holder's previous bind, so a slow load for an old
            // position cannot land in the reused view. On a holder's first bind, target is still
            // null.
            Glide.with(context).clear(holder1.target);
            if (f.exists()) {
                // Decodes at most at screen size with fitCenter. The target is a CustomTarget
                // rather than the ImageView, so each result is set by hand and the request can be
                // stored in the holder.
                holder1.target = Glide.with(context).load(f).override(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels).fitCenter().into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        ((ImagePreviewHolder) holder).content.setImageDrawable(resource);

                        // A GifDrawable set on an ImageView only animates after start is called.
                        if (resource instanceof GifDrawable) {
                            ((GifDrawable) resource).start();
                        }
                        // Asks for a new layout so the item is measured against the drawable that
                        // was just set.
                        holder1.itemView.requestLayout();
                    }

                    // Glide calls this when the request is cleared, as by the clear call at the
                    // next bind. The placeholder replaces the released image, so the view stops
                    // drawing a resource Glide may reuse.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        ((ImagePreviewHolder) holder).content.setImageDrawable(placeholder);
                    }
                });
                holder1.loadProgressView.setVisibility(View.GONE);

            } else {
                // Without a local original, the thumbnail URL is loaded through the same kind of
                // stored target, and the download bar is shown.
                holder1.target = Glide.with(context).load(message.getMinPicUrl()).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        ((ImagePreviewHolder) holder).content.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        ((ImagePreviewHolder) holder).content.setImageDrawable(placeholder);
                    }
                });
                holder1.loadProgressView.setVisibility(View.VISIBLE);
            }
            holder1.loadProgressView.setOnClickListener(view -> {
                // Tapping the bar downloads the original to the local path. Progress is written as
                // a percentage, so 30 of 120 bytes shows "25%". On success the bar is hidden and
                // the saved file is loaded straight into the image view; that load is not stored
                // in target.
                DownloadManager.downloadAsync(message.getDownUrl(), path, new FileDownloader.DownloadCallback() {
                    @Override
                    public void onProgress(long currentLength, long totalLength) {
                        ((ImagePreviewHolder) holder).loadProgressView.setText(new DecimalFormat("00%").format(((float) currentLength) / totalLength));
                        ((ImagePreviewHolder) holder).loadProgressView.setProgress(((float) currentLength) / totalLength);

                    }

                    @Override
                    public void onSuccess(String path) {
                        ((ImagePreviewHolder) holder).loadProgressView.setVisibility(View.GONE);
                        Glide.with(context).load(path).into(((ImagePreviewHolder) holder).content);
                    }

                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onStart() {

                    }
                });
            });
        } else if (holder instanceof VideoPreviewHolder) {
            VideoPreviewHolder holder1 = (VideoPreviewHolder) holder;

            holder1.loadProgressView.setText("点击播放");
            // getMinPicUrl is read as a local file path here. When the file cannot be decoded,
            // decodeFile returns null and the background draws no thumbnail.
            Bitmap bitmap = BitmapFactory.decodeFile(message.getMinPicUrl());
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(),bitmap);
            holder1.videoContent.setBackground(drawable);
            // Pressing play shows the spinner, hides the button and asks for play info by the
            // message's content id and vod id. The callback posts its view work through the
            // progress view so it runs on the UI thread. On failure the spinner is swapped back
            // for the play button and a short toast is shown.
            holder1.play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("wqm", "转换后的id:" + message.getVodId());
                    ((VideoPreviewHolder) holder).progress.setVisibility(View.VISIBLE);
                    ((VideoPreviewHolder) holder).play.setVisibility(View.GONE);
                    RCManager.getInstance().getMediaInfo(message.getContentId(), message.getVodId(), 1L, new OnSimpleCallback<MediaPlayInfo>(){
                        @Override
                        public void onCallback(boolean isSuccess, String errorMessage, MediaPlayInfo data) {
                            if (isSuccess == true){
                                Log.i("wqm", "转换后的url:" + data.getUrl() + "  ,message.getMinPicUrl()："+message.getMinPicUrl());
                                ((VideoPreviewHolder) holder).progress.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        initVideoView(data.getUrl(), ((VideoPreviewHolder) holder).videoContent, ((VideoPreviewHolder) holder).play, ((VideoPreviewHolder) holder).progress); //开始播放视频
                                    }
                                });
                            } else {
                                ((VideoPreviewHolder) holder).progress.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((VideoPreviewHolder) holder).progress.setVisibility(View.GONE);
                                        ((VideoPreviewHolder) holder).play.setVisibility(View.VISIBLE);
                                        Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                Log.i("wqm", "转换后的失败:" + errorMessage);
                            }
                        }
                    });
                }
            });
            // Fires the play click during binding, so loading starts as soon as a video page is
            // bound, without a tap.
            holder1.play.callOnClick();
        }
    }

    @Override
    public int getItemCount() {
        return chatMessages.size();
    }

    /**
     * Wires a VideoView to a play URL and ties the spinner and play button to the player's state.
     * An empty URL returns before anything is attached.
     */
    private void initVideoView(String videoPath, VideoView videoview, ImageView play, ProgressBar progress) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        videoview.setVideoURI(Uri.parse(videoPath));
        videoview.setMediaController(mc);
        // Once prepared, the thumbnail background is removed so video frames show. Playback then
        // starts, and show(0) keeps the controller up until it is hidden.
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i("fx", "**********");
                videoview.setBackground(null);
                videoview.start();
                progress.setVisibility(View.GONE);
                mc.show(0);
                play.setVisibility(View.GONE);
            }
        });
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener; the play button comes back so the user can try again.
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Log.i("fx_onError", "what->" + what + "extra->" + extra);
                progress.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
                return true;
            }
        });
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                play.setVisibility(View.VISIBLE);
            }
        });
        videoview.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.i("fx_onInfo", "what->" + what + "extra->" + extra);
                // Buffering start and end toggle the spinner; returning false leaves every info
                // code unhandled for any other listeners.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    progress.setVisibility(View.VISIBLE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    progress.setVisibility(View.GONE);
                }
                return false;
            }
        });

    }

    class ImagePreviewHolder extends RecyclerView.ViewHolder {
        ImageView content;
        DownLoadProgressView loadProgressView;
        Button qrcodeBtn;
        /**
         * The Glide request for the image last bound to this holder, which the next bind clears
         * before starting a new one.
         */
        CustomTarget<Drawable> target;

        public ImagePreviewHolder(@NonNull View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.imageContent);
            loadProgressView = itemView.findViewById(R.id.mDownLoadProgressView);
            qrcodeBtn = itemView.findViewById(R.id.qrcode_btn);
        }
    }

    class VideoPreviewHolder extends RecyclerView.ViewHolder {
        VideoView videoContent;
        ImageView play;
        DownLoadProgressView loadProgressView;
        ProgressBar progress;
        public VideoPreviewHolder(@NonNull View itemView) {
            super(itemView);
            videoContent = itemView.findViewById(R.id.videoContent);
            play = itemView.findViewById(R.id.play);
            loadProgressView = itemView.findViewById(R.id.mDownLoadProgressView);
            progress = itemView.findViewById(R.id.progress);
        }
    }

    /**
     * 请求视频转存后的视频ID
     *
     * @param vodId
     */
    private void executeVideoInfoRequester(String vodId,OnVideoRequestCallback onVideoRequestCallback) {
        FixThreadPoolExecutors.execute(new VideoInfoRequester(vodId, onVideoRequestCallback));
    }

    /**
     * The field is read when a long press happens, so a listener set after items are bound still
     * takes effect for them.
     */
    public void setOnImageLongClickListener(OnImageLongClickListener onImageLongClickListener) {
        this.onImageLongClickListener = onImageLongClickListener;
    }

    private OnImageLongClickListener onImageLongClickListener;

    public interface OnImageLongClickListener {
        void onImageLongClick(View view);
    }
}
