/*
 * Answers whether recording really works. The runtime RECORD_AUDIO grant is checked first, then an
 * 8000 Hz mono 16-bit AudioRecord is started and one read from it must return data. An exception,
 * a recorder that is not in the recording state, or an empty read all count as no permission.
 */
package com.sybeto.yidingdong.voice.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import androidx.core.content.ContextCompat;

/**
 * Some systems report the microphone permission as granted and still give a recorder no data, so
 * the check records a moment.
 */
public class CheckAudioPermission {

    public static boolean isHasPermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            short[] buffer = new short[bufferSize];
            // read returns the count read or a negative error code, so only a positive count
            // passes.
            return audioRecord.read(buffer, 0, bufferSize) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            // Runs on the early false return and on exceptions too, so the microphone is freed for
            // the real recorder.
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
    }
}
