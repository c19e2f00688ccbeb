/*
 * Shows a list of LinkInfo entries as image, video, music or file rows, choosing the row kind from
 * each entry's content type, and plays music rows through one MediaPlayer shared by every row.
 * Images and video thumbnails load through Glide. Clicks on images, video start buttons and files,
 * and long clicks, go to an optional LinkInfoAdapterInterface. A music click either pauses or
 * resumes the row already loaded (lastPlayPos), or resolves a play address through RCManager,
 * loads it into the player and points the shared seekBar and progressBar at that row. A Handler
 * copies the player position into that seek bar once a second while playback runs, and hosts call
 * stop() to pause or release() to free the player, which the next play click rebuilds.
 */
package com.sybeto.yidingdong.ui.chat;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.sybeto.rclib.model.LinkInfo;
import com.sybeto.rclib.model.MediaPlayInfo;
import com.sybeto.rclib.utils.FixThreadPoolExecutors;
import com.sybeto.yidingdong.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class LinkInfoPreviewAdapter extends RecyclerView.Adapter {
    /**
     * The list is stored by reference, not copied, and getItemCount and getItemViewType read it
     * directly on every call.
     */
    private ArrayList<LinkInfo> linkInfos;
    Context context;

    /**
     * One player serves every music row. It is null only between release() and the next play
     * click.
     */
    MediaPlayer mp;
    /**
     * seekBar and progressBar point at the views of the row chosen for playback. The click handler
     * assigns them just before playMusic. The player listeners and playMusic use progressBar
     * without a null check, so it must be set before they run.
     */
    SeekBar seekBar;
    ProgressBar progressBar;

    /**
     * The constructor's prepared listener treats a positive value as a percent of the track
     * length. The MUSIC_BOFANG message and a rebuilt player's completion listener set it back to
     * 0.
     */
    int music_progress;
    /**
     * Seek target for the next prepare. It holds the playing row's seek bar progress, or 0 for any
     * other row or after switching rows.
     */
    int auto_music_progress;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch. Because of that, only a user
     * drag seeks the player, and the ticker's own setProgress calls never do.
     */
    boolean isNeedToSeek;
    /**
     * The ".0" pattern gives exactly one fractional digit and no forced integer digit.
     */
    DecimalFormat decimalFormat = new DecimalFormat(".0");
    /**
     * Adapter position whose address is loaded into mp, or -1 when none is. playMusic sets it only
     * after setDataSource has not thrown.
     */
    int lastPlayPos = -1;

    LinkInfoAdapterInterface infoAdapterInterface;
    private String contentId;

    /**
     * Serves as both a message code and a delay of 1000 ms.
     */
    final int OneSecond = 1000;
    /**
     * Sent one second after a resumed start. Handling it starts the tick chain and clears
     * music_progress.
     */
    final int MUSIC_BOFANG = 101;
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case MUSIC_BOFANG:
                    // The first tick comes one more second later, so seek bar updates begin about
                    // two seconds after the start.
                    mHandler.sendEmptyMessageDelayed(OneSecond, OneSecond);
                    music_progress = 0;
                    break;
                case OneSecond:
                    // A tick reschedules itself only while mp is playing. Once playback pauses or
                    // ends the chain stops, and a new message is needed to restart it. setMax runs
                    // on every tick because the duration is only known after prepare.
                    if (seekBar != null && mp.isPlaying()) {
                        seekBar.setMax(mp.getDuration());
                        seekBar.setProgress(mp.getCurrentPosition());
                        mHandler.sendEmptyMessageDelayed(OneSecond, OneSecond);
                    }
                    break;
            }
        }
    };

    /**
     * Each music row has its own seek bar and progress spinner. Only the playing row's pair is
     * copied into the adapter fields.
     */
    class MusicViewHolder extends RecyclerView.ViewHolder{
        TextView name;
        TextView size;
        ImageView play;
        SeekBar seekBar;
        ProgressBar progress;

        public MusicViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            size = itemView.findViewById(R.id.size);
            play = itemView.findViewById(R.id.play);
            seekBar = itemView.findViewById(R.id.seekBar);
            progress = itemView.findViewById(R.id.progress_bar);
        }
    }

    class FileViewHolder extends RecyclerView.ViewHolder{
        TextView name;
        TextView size;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            size = itemView.findViewById(R.id.size);
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder{
        ImageView imageContent;
        ImageView start;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            imageContent = itemView.findViewById(R.id.imageContent);
            start = itemView.findViewById(R.id.start);
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView imageContent;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageContent = itemView.findViewById(R.id.imageContent);
        }
    }

    public LinkInfoPreviewAdapter(ArrayList<LinkInfo> linkInfos, Context context) {
        this.linkInfos = linkInfos;
        this.context = context;
        mp = new MediaPlayer();
        // Listeners for the first player built by the constructor. A player rebuilt after
        // release() gets its own set in the play click handler.
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i("wqm", "1111onPrepared music_progress=" + music_progress);
                // A positive music_progress means a position saved as a percent should be
                // restored. Otherwise playback starts as prepared and ticks begin at once.
                if (music_progress > 0) {
                    // 同步等待
                    for (int i=0;i<10000;i++){
                        if (mp.getDuration()>0)break;
                    }
                    // For example, a 200000 ms track with music_progress 25 gives prg = 200000 *
                    // 25 / 100 = 50000 ms.
                    int prg = mp.getDuration() * music_progress / 100;
                    Log.i("wqm", "1111onPrepared prg=" + prg);
                    // With no seek target stored, playback restarts from 0 even though prg was
                    // computed.
                    if (auto_music_progress == 0) {
                        mp.seekTo(0);
                    } else {
                        mp.seekTo(prg);
                    }
                    mp.start();
                    mHandler.sendEmptyMessageDelayed(MUSIC_BOFANG, OneSecond);
                } else {
                    mp.start();
                    mHandler.sendEmptyMessage(OneSecond);
                }
                // Hides the spinner that playMusic or a buffering event made visible.
                progressBar.setVisibility(View.GONE);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false from onError makes MediaPlayer call the completion listener
                // next.
                return false;
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Buffering shows and hides the playing row's spinner. Returning false leaves the
                // event unconsumed.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    Log.i("wqm", "开始缓冲。。。 ");
                    progressBar.setVisibility(View.VISIBLE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    Log.i("wqm", "缓冲结束。。。 ");
                    progressBar.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    /**
     * Converts a byte count to MB or KB with one decimal. For example, 2621440 bytes gives "2.5MB"
     * and 512000 bytes gives "500.0KB". Exactly 1048576 bytes is not over 1, so it gives
     * "1024.0KB". Values under 1 lose the leading zero, so 0.5 prints as ".5".
     */
    private String getFileSizeString(long filesize) {   //将文件大小转化成kb、M等
        String fileSiezString;
        float mf = ((float) filesize / 1024) / 1024;
        if (mf > 1) {
            fileSiezString = decimalFormat.format(mf) + "MB";
        } else {
            fileSiezString = decimalFormat.format(mf * 1024) + "KB";
        }
        return fileSiezString;
    }

    /**
     * The listener may stay null, and every call site checks for that before forwarding.
     */
    public void setInfoAdapterInterface(LinkInfoAdapterInterface infoAdapterInterface){
        this.infoAdapterInterface = infoAdapterInterface;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the entry's content type from getItemViewType. Any type outside these four
        // cases falls through to null.
        switch (viewType) {
            case LinkInfo.TYPE_IMAGE:
                return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_linkinfo_image, parent, false));
            case LinkInfo.TYPE_VIDEO:
                return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_linkinfo_video, parent, false));
            case LinkInfo.TYPE_MUSIC:
                return new MusicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_linkinfo_music, parent, false));
            case LinkInfo.TYPE_FILE:
                return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_linkinfo_file, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final LinkInfo info = linkInfos.get(position);
        // The row's long click returns true, so it consumes the event. The position is read at
        // click time through getAdapterPosition, so moves made since binding are reflected.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (infoAdapterInterface != null) infoAdapterInterface.onItemLongClick(info, holder.getAdapterPosition());
                return true;
            }
        });
        if (holder instanceof ImageViewHolder) {
            // The drawable is set by hand in a CustomTarget instead of through an ImageView
            // target. For that reason an animated GIF result has to be started here.
            Glide.with(holder.itemView)
                    .load(info.getDownUrl())
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            ViewGroup.LayoutParams layoutParams = ((ImageViewHolder) holder).imageContent.getLayoutParams();
                            ((ImageViewHolder) holder).imageContent.setImageDrawable(resource);
                            if (resource instanceof GifDrawable) {
                                ((GifDrawable) resource).start();
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
           ((ImageViewHolder) holder).imageContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoAdapterInterface != null) infoAdapterInterface.onImageClickEvent(info);
                }
            });
           ((ImageViewHolder) holder).imageContent.setOnLongClickListener(new View.OnLongClickListener() {
               @Override
               public boolean onLongClick(View v) {
                   if (infoAdapterInterface != null) infoAdapterInterface.onItemLongClick(info, holder.getAdapterPosition());
                   return false;
               }
           });
        } else if (holder instanceof VideoViewHolder) {
            // The result is used as a BitmapDrawable, so thumbnails are expected to load as still
            // bitmaps.
            Glide.with(holder.itemView)
                    .load(info.getThumbnail())
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            ViewGroup.LayoutParams layoutParams = ((VideoViewHolder) holder).imageContent.getLayoutParams();
                            ((VideoViewHolder) holder).imageContent.setLayoutParams(layoutParams);
                            ((VideoViewHolder) holder).imageContent.setImageBitmap(((BitmapDrawable)resource).getBitmap());
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });

            ((VideoViewHolder) holder).start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The thumbnail view goes with the entry so the host can switch to full screen
                    // from it.
                    if (infoAdapterInterface != null) infoAdapterInterface.onFullScreenSwitch(info, ((VideoViewHolder) holder).imageContent);
                }
            });
        } else if (holder instanceof MusicViewHolder) {
            MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
            musicViewHolder.name.setText(info.getFileName());
            // Sizes are formatted as in getFileSizeString, for example 2621440 bytes shows as
            // 2.5MB.
            musicViewHolder.size.setText(getFileSizeString(info.getFileSize()));
            ((MusicViewHolder) holder).play.setImageResource(R.mipmap.start);
            ((MusicViewHolder) holder).seekBar.setProgress(0);
            ((MusicViewHolder) holder).play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mp is null only after release(). The player is rebuilt with its own
                    // listeners, and it prepares right away only when the stored address is
                    // already an http URL. release() cleared lastPlayPos, so the click then goes
                    // on to playMusic, whose reset replaces that early prepare.
                    if (mp == null) {
                        mp = new MediaPlayer();

                        if (info == null) {
                            Toast.makeText(context, "获取歌曲失败，请重试。", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (info.getDownUrl().startsWith("http")) {
                            mp.reset();
                            try {
                                mp.setDataSource(info.getDownUrl());
                                mp.prepareAsync();
                                progressBar.setVisibility(View.VISIBLE);
                                ((MusicViewHolder) holder).play.setImageResource(R.mipmap.pause);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // This rebuilt player's prepare starts playback, seeks to the stored
                        // target, starts ticks at once and hides the spinner.
                        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                Log.i("wqm", "2222onPrepared music_progress=" + music_progress);
                                mp.start();
                                mp.seekTo(auto_music_progress);
                                mHandler.sendEmptyMessage(OneSecond);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                return false;
                            }
                        });
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                music_progress = 0;
                            }
                        });
                        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                    Log.i("wqm", "开始缓冲。。。 ");
                                    progressBar.setVisibility(View.VISIBLE);
                                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                    Log.i("wqm", "缓冲结束。。。 ");
                                    progressBar.setVisibility(View.GONE);
                                }
                                return false;
                            }

                        });
                    }
                    // The host hears about every play click, before the pause, resume or switch
                    // happens.
                    if (infoAdapterInterface != null) infoAdapterInterface.onMusicItemClick(position);
                    // On the loaded row the click toggles playback. Pausing removes pending ticks,
                    // and resuming schedules the next tick one second later.
                    if (position == lastPlayPos) { // 点击了同一个item
                        if (mp.isPlaying()) {
                            mp.pause();
                            mHandler.removeMessages(OneSecond);
                            ((MusicViewHolder) holder).play.setImageResource(R.mipmap.start);
                        } else {
                            mp.start();
                            mHandler.sendEmptyMessageDelayed(OneSecond, OneSecond);
                            ((MusicViewHolder) holder).play.setImageResource(R.mipmap.pause);
                        }
                    } else { // 点击了不同的item

                        // Switching rows clears the seek target and moves the shared views to this
                        // row before the address is resolved. The icon shows pause at once, though
                        // sound starts only after prepare. The immediate tick does not keep
                        // running, because it reschedules only while mp plays. The prepared
                        // listener sends its own.
                        auto_music_progress = 0;
                        seekBar = ((MusicViewHolder) holder).seekBar;
                        progressBar = ((MusicViewHolder) holder).progress;
                        playMusic(position, info);
                        mHandler.sendEmptyMessage(OneSecond);
                        ((MusicViewHolder) holder).play.setImageResource(R.mipmap.pause);
                    }
                }
            });
            ((MusicViewHolder) holder).seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Log.i("wqm", "seekBar progress=" + progress);
                    // Only the loaded row records its drag position as the seek target. Any other
                    // row leaves the target at 0.
                    if (lastPlayPos == position) { // 播放的该条消息
                        auto_music_progress = progress;
                    } else {
                        auto_music_progress = 0;
                    }
                    // A user drag on the loaded row seeks directly. The tick sets the bar's max to
                    // the duration, so progress is in milliseconds.
                    if (mp != null && isNeedToSeek && lastPlayPos == position) { //  是同一条消息
                        Log.i("wqm", "seekBar music_progress=" + music_progress);
                        music_progress = progress;
                        mp.seekTo(progress);
                    }
                    if (mp != null && isNeedToSeek && lastPlayPos == -1) { //  还未曾点击过
                        Log.i("wqm", "seekBar music_progress=" + music_progress);
                        music_progress = progress;
                        mp.seekTo(progress);
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Turns seeking on for the length of a user drag.
                    isNeedToSeek = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    isNeedToSeek = false;
                }
            });
        } else if (holder instanceof FileViewHolder) {
            ((FileViewHolder) holder).name.setText(info.getFileName());
            ((FileViewHolder) holder).size.setText(getFileSizeString(info.getFileSize()));
            // A file row forwards only a plain click. The host decides what opening the file
            // means.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoAdapterInterface != null) infoAdapterInterface.onFileClickEvent(info);
                }
            });
        }
    }

    /**
     * Resolves the entry's vod id through RCManager, with contentId and the fixed argument 1L, and
     * then posts the result to mHandler, so the player is touched on the handler's thread. On
     * success the resolved URL is written back into the entry, which lets a later player rebuild
     * see an http address. The source is swapped in and prepared, and only then does lastPlayPos
     * move. On failure the reason is shown in a toast and the spinner is hidden.
     */
    private void playMusic(final int position, final LinkInfo info) {
        progressBar.setVisibility(View.VISIBLE);
        RCManager.getInstance().getMediaInfo(contentId, info.getVodId(), 1L, new OnSimpleCallback<MediaPlayInfo>() {
            @Override
            public void onCallback(final boolean success, final String reason, final MediaPlayInfo videoUrl) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // release() may have run while the address was being resolved.
                        if (mp == null) {
                            return;
                        }
                        if (success) {
                            Log.i("wqm", "转换后的地址：" + videoUrl.getUrl());
                            info.setDownUrl(videoUrl.getUrl());
                            try {
                                // reset is needed before setDataSource because the player may
                                // still hold the previous row's source.
                                mp.reset();
                                mp.setDataSource(videoUrl.getUrl());
                                // The player's onPrepared listener starts playback.
                                mp.prepareAsync();
                                lastPlayPos = position;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.i("wqm", "转换失败：");
                            Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns the list size at call time.
        return linkInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here becomes viewType in onCreateViewHolder, so it must be one of the
        // four LinkInfo type constants handled there.
        return linkInfos.get(position).getContentType();
    }

    public void setContentId(String contentId) {
    }

    /**
     * Callbacks the host implements. Every call site checks for a null listener, so hosts can
     * leave it unset.
     */
    public interface LinkInfoAdapterInterface{

        void onImageClickEvent(LinkInfo linkInfo);

        void onFullScreenSwitch(LinkInfo linkInfo, View view);

        /**
         * Receives the position captured at bind time, not the adapter position at click time.
         */
        void onMusicItemClick(int position);

        void onFileClickEvent(LinkInfo info);

        void onItemLongClick(LinkInfo info, int clickItemPos);
    }

    public void release() {
        // Removing pending ticks, restore messages and posted results first keeps them from
        // calling into a released or null player.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        if (mp != null) {
            Log.i("wqm", "mp = null");
            mp.release();
            // Clearing mp makes the next play click build a fresh player, and no row holds a
            // loaded source any more.
            mp = null;
            lastPlayPos = -1;
        }
    }

    /**
     * Pauses and stops ticks but keeps the loaded source and lastPlayPos, so the next click on the
     * same row resumes where playback stopped. Unlike release(), it removes only tick messages.
     */
    public void stop() {
        if (mHandler != null) mHandler.removeMessages(OneSecond);
        if (mp != null) {
            mp.pause();
        }
    }

    /**
     * Submits a VideoInfoRequester for the given vod id to FixThreadPoolExecutors, and the
     * callback receives its result.
     */
    private void executeVideoInfoRequester(String vodId, OnVideoRequestCallback callback){
        FixThreadPoolExecutors.execute(new VideoInfoRequester(vodId, callback));
    }
}
