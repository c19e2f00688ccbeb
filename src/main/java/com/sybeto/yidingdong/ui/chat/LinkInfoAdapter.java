/*
 * Shows a list of LinkInfo items as image, video, music or file rows, and picks each row's layout
 * from the item's content type. Images and video thumbnails load through Glide. Clicks on images,
 * video start buttons and file rows go to a listener set through setInfoAdapterInterface. All
 * music rows share one MediaPlayer: lastPlayPos records which row's source is loaded, a Handler
 * loop refreshes that row's SeekBar once a second, and dragging a bar seeks only on the loaded
 * row. Drag callbacks swap items in the caller's own list and keep lastPlayPos on the moved track,
 * while release() stops the loop and frees the player.
 */
package com.sybeto.yidingdong.ui.chat;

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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sybeto.rclib.model.LinkInfo;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.util.YLSimpleCallback;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

public class LinkInfoAdapter extends RecyclerView.Adapter implements YLSimpleCallback.OnItemTouchStatus, YLSimpleCallback.OnItemMoveStatus {
    /**
     * The pattern keeps one decimal and no minimum integer digit, so 0.5 formats as ".5", and a
     * 512-byte file shows as ".5KB".
     */
    DecimalFormat decimalFormat = new DecimalFormat(".0");
    /**
     * The caller's list itself, not a copy, so the swaps in onItemMove reorder it for the caller
     * too.
     */
    private ArrayList<LinkInfo> linkInfos;
    LinkInfoAdapterInterface infoAdapterInterface;
    MediaPlayer mp;
    /**
     * Adapter position of the row whose source is prepared in mp, or -1 when none is, as after
     * reset, a failed source or release.
     */
    int lastPlayPos = -1;
    /**
     * Serves both as the message code and as the delay in milliseconds between progress refreshes.
     */
    final int OneSecond = 1000;
    /**
     * Bar of the row last started through playMusic; the refresh loop writes only to this bar.
     */
    SeekBar seekBar;
    /**
     * True only between the start and end of a user's touch on a bar, so progress set by the
     * refresh loop never seeks the player.
     */
    boolean isNeedToSeek;
    /**
     * Last item reported through onItemLongClick; compared with equals, so the same item is not
     * reported twice in a row.
     */
    Object lock;//锁对象
    int itemTouchPos = -1;  //用户触碰到的pos
    /**
     * Set to the negation of isSwipeActive at the end of each slide.
     */
    boolean itemTouchClickAble;  //track user item touch action （is it allow to click？）

    /**
     * Refresh loop: each tick copies duration and position into the bar and queues the next tick,
     * so a 180000 ms track shows max 180000 and progress 45000 after 45 seconds. Once the player
     * is not playing, no tick is queued and the loop ends until a start sends a new message.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == OneSecond && seekBar != null) {
                if (mp.isPlaying()){
                    seekBar.setMax(mp.getDuration());
                    seekBar.setProgress(mp.getCurrentPosition());
                    mHandler.sendEmptyMessageDelayed(OneSecond, OneSecond);
                }
            }
        }
    };

    public LinkInfoAdapter(ArrayList<LinkInfo> linkInfos) {
        this.linkInfos = linkInfos;
        // The player exists from the start, so the first play click has something to reset.
        mp = new MediaPlayer();
    }

    private String getFileSizeString(long fileSize) {
        // Bytes to MB with 1024-based steps, and KB likewise. For example, 524288 bytes gives
        // 0.5, shown as "512.0KB", and 2097152 gives "2.0MB".
        float sizeMb = (float) fileSize / 1024 / 1024;
        // Exactly 1 MB is not above 1, so it shows as "1024.0KB".
        if (sizeMb > 1) {
            return decimalFormat.format(sizeMb) + "MB";
        }
        return decimalFormat.format(sizeMb * 1024) + "KB";
    }

    public interface LinkInfoAdapterInterface {
        void onImageClickEvent(LinkInfo linkInfo);

        void onFullScreenSwitch(LinkInfo linkInfo, View view);

        void onMusicItemClick(int position);

        void onFileClickEvent(LinkInfo linkInfo);

        void onItemLongClick(LinkInfo linkInfo, int pos);
    }

    public void setInfoAdapterInterface(LinkInfoAdapterInterface infoAdapterInterface) {
        this.infoAdapterInterface = infoAdapterInterface;
    }

    /**
     * The viewType here is the content type returned by getItemViewType, so each TYPE_ constant
     * maps to its own layout and holder class.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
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
        // Captured per bind, and each bind replaces the listeners below, so they always act on the
        // item this holder now shows.
        final LinkInfo info = linkInfos.get(position);
        // Recycled views keep their scroll offset, so each bind puts the row back at its origin.
        holder.itemView.scrollTo(0,0);

        if (holder instanceof ImageViewHolder) {
            Glide.with(holder.itemView).load(info.getDownUrl()).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    ((ImageViewHolder) holder).imageContent.getLayoutParams();
                    ((ImageViewHolder) holder).imageContent.setImageDrawable(resource);
                    // A GIF only animates once started after being set on the view.
                    if (resource instanceof GifDrawable) {
                        ((GifDrawable) resource).start();
                    }
                }

                // Nothing is cleared here, so the view keeps its last image.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {}
            });
            ((ImageViewHolder) holder).imageContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoAdapterInterface != null) {
                        infoAdapterInterface.onImageClickEvent(info);
                    }
                }
            });
        } else if (holder instanceof VideoViewHolder) {
            Glide.with(holder.itemView).load(info.getDownUrl()).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // The thumbnail replaces the image as a bitmap, and the listener receives this
                    // same view for the full-screen switch.
                    ViewGroup.LayoutParams params = ((VideoViewHolder) holder).imageContent.getLayoutParams();
                    ((VideoViewHolder) holder).imageContent.setLayoutParams(params);
                    ((VideoViewHolder) holder).imageContent.setImageBitmap(((BitmapDrawable) resource).getBitmap());
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {}
            });
            ((VideoViewHolder) holder).start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoAdapterInterface != null) {
                        infoAdapterInterface.onFullScreenSwitch(info, ((VideoViewHolder) holder).imageContent);
                    }
                }
            });

        } else if (holder instanceof MusicViewHolder) {
            MusicViewHolder musicViewHolder = (MusicViewHolder) holder;

            // Each bind shows the idle state, a start icon and empty progress, whatever the player
            // is doing.
            musicViewHolder.name.setText(info.getFileName());
            musicViewHolder.size.setText(getFileSizeString(info.getFileSize()));
            musicViewHolder.play.setImageResource(R.mipmap.start);
            musicViewHolder.seekBar.setProgress(0);
            musicViewHolder.play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // release() sets mp to null, so a click after it builds a fresh player.
                    if (mp == null) {
                        mp = new MediaPlayer();
                    }

                    // The listener hears of every click before the toggle or the load happens.
                    if (infoAdapterInterface != null) {
                        infoAdapterInterface.onMusicItemClick(holder.getAdapterPosition());
                    }

                    // The holder's current position, as rows can be dragged after the bind; a match
                    // toggles pause and resume without touching the source, so playback keeps its
                    // place.
                    if (holder.getAdapterPosition() == lastPlayPos) { //如果点击的是播放器就上一次的那个，就不从头播放，而是继续播放
                        if (mp.isPlaying()) {
                            mp.pause();
                            mHandler.removeMessages(OneSecond);
                            ((MusicViewHolder) holder).play.setImageResource(R.mipmap.start);
                        } else {
                            // Ticks restart with playback, and the pause branch above removes
                            // pending ticks so none is left queued.
                            mHandler.sendEmptyMessage(OneSecond);
                            mp.start();
                            ((MusicViewHolder) holder).play.setImageResource(R.mipmap.pause);
                        }
                    } else {
                        // The refresh loop now writes to this row's bar.
                        seekBar = ((MusicViewHolder) holder).seekBar;
                        playMusic(info);
                        ((MusicViewHolder) holder).play.setImageResource(R.mipmap.pause);
                    }
                }
            });

            musicViewHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only the row whose source is loaded may move the player; a drag on another
                    // row's bar just moves that bar.
                    if (mp != null && isNeedToSeek) {
                        if (lastPlayPos == holder.getAdapterPosition()) {
                            mp.seekTo(progress);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    isNeedToSeek = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    isNeedToSeek = false;
                }
            });

        } else if (holder instanceof FileViewHolder) {
            FileViewHolder fileViewHolder = (FileViewHolder) holder;
            fileViewHolder.name.setText(info.getFileName());
            fileViewHolder.size.setText(getFileSizeString(info.getFileSize()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoAdapterInterface != null) {
                        infoAdapterInterface.onFileClickEvent(info);
                    }
                }
            });
        }
    }

    private void playMusic(LinkInfo info) {
        // No row counts as loaded until the new source is prepared, so no click starts or pauses
        // the player while it is reset or preparing, or after the source failed.
        lastPlayPos = -1;
        // An IOException from setDataSource is only printed, and lastPlayPos stays -1, so the next
        // click on that row loads it again.
        try {
            mp.reset();
            mp.setDataSource(info.getDownUrl());
            // Prepared off the main thread, so a slow stream does not freeze the screen; playback
            // and the progress loop start once it is ready, at the row the item holds by then.
            mp.setOnPreparedListener(player -> {
                // indexOf takes the first equal item, and gives -1 if the item has left the list,
                // in which case no row counts as loaded.
                lastPlayPos = linkInfos.indexOf(info);
                player.start();
                mHandler.sendEmptyMessage(OneSecond);
            });
            mp.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return linkInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's content type doubles as the view type, so it must be one of the TYPE_
        // constants handled in onCreateViewHolder.
        return linkInfos.get(position).getContentType();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageContent;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageContent = itemView.findViewById(R.id.imageContent);
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageContent, start;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            imageContent = itemView.findViewById(R.id.imageContent);
            start = itemView.findViewById(R.id.start);
        }
    }

    class MusicViewHolder extends RecyclerView.ViewHolder {
        TextView name, size;
        ImageView play;
        SeekBar seekBar;

        public MusicViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            size = itemView.findViewById(R.id.size);
            play = itemView.findViewById(R.id.play);
            seekBar = itemView.findViewById(R.id.seekBar);
        }
    }

    class FileViewHolder extends RecyclerView.ViewHolder {
        TextView name, size;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            size = itemView.findViewById(R.id.size);
        }
    }

    @Override
    public void onItemEndOfSlide(RecyclerView.ViewHolder viewHolder, boolean isSwipeActive) {
        Log.e("fx_onItemEndOfSlide", "pos--->" + viewHolder.getAdapterPosition() + "flag->" + isSwipeActive + "itemTouchPos-->" + itemTouchPos);
        // A negative position means the holder no longer stands for a row, so there is nothing to
        // record.
        if (viewHolder.getAdapterPosition() < 0)
            return;

        itemTouchPos = viewHolder.getAdapterPosition();
        //保存最后操作是不是用户主动触发的 /触屏是不是松开的
        itemTouchClickAble = !isSwipeActive;

        //避免同一项再次回调
        if (linkInfos.get(viewHolder.getAdapterPosition()) == null || linkInfos.get(viewHolder.getAdapterPosition()).equals(lock) || !isSwipeActive) {
            return;
        }

        Log.e("fx_onItemEnd_fliter", "pos--->" + viewHolder.getAdapterPosition() + "flag->" + isSwipeActive + "itemTouchPos-->" + itemTouchPos);

        // The lock is taken before the listener runs, so further callbacks for the same item are
        // ignored.
        lock = linkInfos.get(viewHolder.getAdapterPosition());
        infoAdapterInterface.onItemLongClick(linkInfos.get(viewHolder.getAdapterPosition()), viewHolder.getAdapterPosition());
    }

    @Override
    public void onItemMove(int oldPos, int newPos) {
        Log.i("fx_onItemMove", "oldPos->" + oldPos + "newPos->" + newPos);
        // Only two entries change places; the list size stays the same.
        Collections.swap(linkInfos, oldPos, newPos);
        // The loaded track keeps its row.
        if (lastPlayPos == oldPos) {
            // For example, with lastPlayPos 2, a move from 2 to 3 makes it 3, and a move from 3 to
            // 2 pushes the track at 2 to 3 as well.
            lastPlayPos = newPos;
        } else if (lastPlayPos == newPos) {
            lastPlayPos = oldPos;
        }
        // Lets the view move the row without rebinding, so the holders keep their state.
        notifyItemMoved(oldPos, newPos);
    }

    public void release() {
        // Pending ticks are removed before the player goes, so no queued tick calls isPlaying on a
        // null player.
        if (mHandler != null) {
            mHandler.removeMessages(OneSecond);
        }

        if (mp != null) {
            mp.release();
            mp = null;
            // The next player starts empty, so no row holds a loaded source.
            lastPlayPos = -1;
        }
    }

}
