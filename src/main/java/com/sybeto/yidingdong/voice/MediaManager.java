/*
 * Keeps at most one MediaPlayer in a static field shared by every caller, and each playSound
 * builds a new player in it. The two public playSound overloads only choose the audio stream and
 * hand over to the private one. The Context overload picks the voice-call stream whenever
 * setSpeakerphoneOn(false) has put the audio mode into in-communication. pause and isPlaying act
 * on that shared player, and release frees it and clears the field.
 */
package com.sybeto.yidingdong.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * The one player for voice and audio messages: a new sound stops the one playing.
 */
public class MediaManager {
    /**
     * Null when nothing is loaded; playSound sets it, and release clears it, including after a
     * start that failed.
     */
    private static MediaPlayer mPlayer;

    public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        playSound(filePath, AudioManager.STREAM_MUSIC, onCompletionListener);
    }

    /**
     * While setSpeakerphoneOn(false) is in force (phone at the ear) the sound goes to the earpiece.
     */
    public static void playSound(Context context, String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        playSound(filePath, audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION
                ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC, onCompletionListener);
    }

    private static void playSound(String filePath, int streamType, MediaPlayer.OnCompletionListener onCompletionListener) {
        // Freeing the old player before assigning a new one keeps only one native player alive at
        // a time.
        release();
        mPlayer = new MediaPlayer();
        try {
            // The stream type has to be set before prepare, or it has no effect on this player.
            mPlayer.setAudioStreamType(streamType);
            mPlayer.setOnCompletionListener(onCompletionListener);
            mPlayer.setDataSource(filePath);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On a bad path or an unreadable file the half-built player is freed, so isPlaying
            // reports false afterwards.
            release();
        }
    }

    public static boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public static void pause() {
        if (isPlaying()) {
            mPlayer.pause();
        }
    }

    public static void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public static void setSpeakerphoneOn(Context context, boolean on) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Speaker on uses normal mode. Speaker off switches to in-communication mode, which the
        // Context overload of playSound reads to route sound to the earpiece.
        audioManager.setMode(on ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(on);
    }
}
