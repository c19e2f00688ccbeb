/*
 * Plays the audio attachment of a chat message with play/pause and a seek bar. The message comes
 * from the arguments set in newInstance. onCreateView builds a MediaPlayer, wires its listeners
 * and clicks play at once. The first click fetches a playback URL through RCManager and passes it
 * to play, which loads and starts the player; later clicks pause or resume. mHandler refreshes the
 * seek bar once a second while playing. isFristPaly and isLoading are shared between the click
 * handler and the fetch callback, and the owner must call release to free the player.
 */
package com.sybeto.yidingdong.ui.chat.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.common.aliyun.vod.OnVideoRequestCallback;
import com.sybeto.common.aliyun.vod.VideoInfoRequester;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.rclib.model.MediaPlayInfo;
import com.sybeto.rclib.utils.FixThreadPoolExecutors;
import com.sybeto.yidingdong.R;

import java.io.File;
import java.io.IOException;

public class AudioPreviewFragment extends Fragment {

    private ChatMessage chatMessage;
    private int pos;

    private ImageView contentType;
    private TextView contentName;
    private ImageView play;
    private RecyclerView content;
    private ProgressBar progress;
    private SeekBar seekBar;
    private MediaPlayer mediaPlayer;
    private TextView fileSize;
    /**
     * Seek position saved from the last user drag; onPrepared reads it as a percentage of duration
     * when it is above zero, and MUSIC_BOFANG resets it to zero.
     */
    int music_progress ;
    /**
     * Serves both as the polling message code and as its 1000 ms delay.
     */
    final int OneSecond = 1000;
    final int MUSIC_BOFANG = 101 ;
    /**
     * True until a URL fetch succeeds, and set back to true on fetch or load failure so the next
     * tap fetches again.
     */
    private boolean isFristPaly = true ;
    /**
     * Set while the URL fetch is running so repeated taps are ignored.
     */
    private boolean isLoading = false ;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Polling tick: copies duration and position to the seek bar and reschedules
                // itself only while playing, so pausing ends the loop. An exception from the
                // player is caught and also ends the loop.
                case OneSecond:
                    if(seekBar != null){
                        try {
                            if(mediaPlayer.isPlaying()){
                                seekBar.setMax(mediaPlayer.getDuration());
                                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                                mHandler.sendEmptyMessageDelayed(OneSecond, OneSecond);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;
                // Sets the seek bar to the saved progress, resumes polling after one second and
                // clears the saved value.
                case MUSIC_BOFANG:
                    seekBar.setProgress(music_progress);
                    mHandler.sendEmptyMessageDelayed(OneSecond, OneSecond);
                    music_progress = 0 ;
                    break;
            }
        }
    };

    /**
     * The message and position travel in the arguments Bundle so they survive fragment recreation.
     */
    public static AudioPreviewFragment newInstance(ChatMessage chatMessage, int pos) {
        AudioPreviewFragment fragment = new AudioPreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", chatMessage);
        args.putInt("pos", pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            chatMessage = getArguments().getParcelable("data");
            pos = getArguments().getInt("pos", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_preview, container, false);
        contentType = view.findViewById(R.id.contentType);
        contentName = view.findViewById(R.id.contentName);
        play = view.findViewById(R.id.play);
        progress = view.findViewById(R.id.progress);
        seekBar = view.findViewById(R.id.seekBar);
        fileSize = view.findViewById(R.id.fileSize);

        contentName.setText(chatMessage.getContent());

        // Integer division rounds down: 5000 bytes shows 4KB, and anything under 1024 bytes shows
        // 0KB.
        fileSize.setText("文件大小：" + (chatMessage.getFileSize() / 1024) + "KB");

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Log.i("wqm", "onPrepared ");

                progress.setVisibility(View.GONE);
                if (music_progress > 0) {
                    // briefly spin until the duration becomes available
                    for (int i = 0; (i < 10000 && mediaPlayer.getDuration() <= 0); i++) {

                    }
                    // A positive saved progress is scaled as a percentage of duration: with a
                    // duration of 200000 ms and music_progress 25, prg = 50000 and playback starts
                    // there.
                    int prg = mediaPlayer.getDuration() * music_progress / 100;
                    Log.i("wqm", "1111onPrepared prg=" + prg);
                    mediaPlayer.seekTo(prg);
                    mediaPlayer.start();
                    mHandler.sendEmptyMessageDelayed(MUSIC_BOFANG, OneSecond);
                } else {
                    mediaPlayer.start();
                    mHandler.sendEmptyMessage(OneSecond);
                }



            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                Log.i("wqm", "ErrorListener what:" + i);
                progress.setVisibility(View.GONE);
                return true;
            }
        });

        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {

                // Shows the spinner while buffering and hides it afterwards; returning false
                // leaves the info event unhandled.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    Log.i("wqm", "开始缓冲。。。 ");
                    progress.setVisibility(View.VISIBLE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    Log.i("wqm", "缓冲结束。。。 ");
                    progress.setVisibility(View.GONE);
                }
                return false;
            }
        });

        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // Any completed seek, including a user drag, resumes playback.
                mp.start();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.i("wqm", "seekBar 是否是用户拖动：" + fromUser);
                // Only user drags seek; the polling handler's setProgress calls report fromUser as
                // false, so they never move the player.
                if (fromUser) {
                    music_progress = progress;
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while the URL fetch is pending is dropped.
                if (isLoading) {
                    return;
                }
                if (isFristPaly) {
                    isLoading = true;

                    // The spinner and pause icon are shown before the fetch; the failure branch
                    // below undoes both.
                    progress.setVisibility(View.VISIBLE);
                    play.setImageResource(R.mipmap.pause);
                    Log.i("wqm", "转换后的id:" + chatMessage.getVodId());
                    RCManager.getInstance().getMediaInfo(chatMessage.getContentId(), chatMessage.getVodId(), 1L, new OnSimpleCallback<MediaPlayInfo>() {
                        @Override
                        public void onCallback(boolean succeed, String message, MediaPlayInfo data) {
                            Log.i("wqm", "转换后的videoUrl:" + data.getUrl());
                            if (succeed) {
                                isFristPaly = false;
                                // UI changes go through post so they run on the main thread
                                // whatever thread delivers the callback.
                                play.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        play.setImageResource(R.mipmap.pause);

                                    }
                                });
                                // Called once per fetch; setDataSource is only valid on a fresh
                                // player.
                                play(data.getUrl());
                                isLoading = false;

                            } else {
                                // Failure restores the first-play state so the next tap retries
                                // the fetch. It hides the spinner and shows a toast only while the
                                // fragment is attached to an activity.
                                isFristPaly = true;
                                isLoading = false;
                                progress.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        progress.setVisibility(View.GONE);

                                        play.setImageResource(R.mipmap.start);
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // After loading, taps toggle playback: pausing also stops the polling ticks,
                    // and resuming restarts them.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        mHandler.removeMessages(OneSecond);
                        play.setImageResource(R.mipmap.start);
                    } else {
                        mHandler.sendEmptyMessage(OneSecond);
                        mediaPlayer.start();
                        play.setImageResource(R.mipmap.pause);
                    }
                }


            }
        });

        // Simulates a tap so loading begins as soon as the view exists.
        play.callOnClick();

        return view;
    }

    private void play(String url) {
        try {
            mediaPlayer.setDataSource(url);
            // prepare blocks until the source is ready; playback then starts and loops.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            // reset returns the player to the idle state so a later setDataSource is allowed;
            // isFristPaly makes the next tap fetch the URL again.
            mediaPlayer.reset();
            isFristPaly = true;
            progress.post(new Runnable() {
                @Override
                public void run() {
                    progress.setVisibility(View.GONE);
                    play.setImageResource(R.mipmap.start);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Exceptions are caught because pause may be invalid in the player's current state, for
        // example before any source is set.
        if(mediaPlayer != null){
            try {
                mediaPlayer.pause();
                play.setImageResource(R.mipmap.start);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mediaPlayer != null){
            try {
                mediaPlayer.start();
                // Removing pending ticks before sending a new one keeps a single polling loop;
                // onResume also runs on first display, before anything is loaded, hence the catch.
                mHandler.removeMessages(OneSecond);
                mHandler.sendEmptyMessage(OneSecond);
                play.setImageResource(R.mipmap.pause);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    public static Intent getPdfFileIntent(Context context, String path) {

        File file = new File(path);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, "com.sybeto.weishi.provider.YLFileProvider", file);

        } else {
            uri = Uri.fromFile(file);

        }
        intent.setDataAndType(uri, "application/pdf");
        return intent;
    }


    /**
     * Frees the player's native resources. Nothing in this class calls it, so the owner must call
     * it once the preview is gone.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }

    private void executeVideoInfoRequester(String videoId, OnVideoRequestCallback callback) {
        FixThreadPoolExecutors.execute(new VideoInfoRequester(videoId, callback));
    }
}
