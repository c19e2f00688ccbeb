/*
 * Keeps one shared SoundPool and the id of one sound loaded from assets, and loops that sound once
 * loading finishes. createSoundPoolIfNeeded builds the pool only when none exists, so a later call
 * returns the same pool and ignores its asset name. releaseSoundPool stops and frees the pool and
 * clears the field, so the next create starts fresh.
 */
package com.sybeto.yidingdong.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

public class SoundPoolTools {
    static SoundPool mSoundPool;
    static int id;
    public static SoundPool createSoundPoolIfNeeded(Context context,String assetsName){
        if (mSoundPool == null){
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                mSoundPool = new SoundPool.Builder()
                        .setMaxStreams(16)
                        .setAudioAttributes(audioAttributes)
                        .build();
            } else {
                mSoundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
            }
            // openFd needs the asset stored uncompressed; if it throws, nothing is loaded and id
            // keeps its previous value.
            try (AssetFileDescriptor afd = context.getAssets().openFd(assetsName)) {
                id = mSoundPool.load(afd, 0);
            } catch (IOException e) {
                e.printStackTrace();

            }
            // The callback's id parameter shadows the field, hence SoundPoolTools.id. A loop value
            // of -1 repeats the sound until it is paused or the pool is released.
            mSoundPool. setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int id, int status) {
                    // 无限循环播放
                    soundPool.play(SoundPoolTools.id, 1, 1, 0, -1, 1);
                }
            });
        }
        return mSoundPool;
    }
    public static void releaseSoundPool(){
        if (mSoundPool != null){
            mSoundPool.autoPause();
            mSoundPool.release();
            mSoundPool = null;
        }
    }
}
