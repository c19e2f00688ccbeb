package com.sybeto.yidingdong.voice;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Hold-to-talk recorder: one file per recording, handed over as a WAV file when recording stops,
 * with the samples passed on while recording for the level display.
 */
public class RecorderManager_v2 extends RecorderManager {
    private static RecorderManager_v2 mInstance;
    private OnGetRecordingData onGetRecordingData;

    private RecorderManager_v2() {
        // No splitting into pieces: the file ends when recording stops.
        MAX_DURATION = Integer.MAX_VALUE;
    }

    public static synchronized RecorderManager_v2 getInstance() {
        if (mInstance == null) {
            mInstance = new RecorderManager_v2();
        }
        return mInstance;
    }

    public void setOnGetRecordingData(OnGetRecordingData onGetRecordingData) {
        this.onGetRecordingData = onGetRecordingData;
    }

    @Override
    public void setOnRecordCallback(OnRecordCallback onRecordCallback) {
        super.setOnRecordCallback(path -> onRecordCallback.onCallback(toWav(path)));
    }

    @Override
    protected void onRecordingData(byte[] buffer, int size) {
        if (onGetRecordingData != null) {
            short[] samples = new short[size / 2];
            ByteBuffer.wrap(buffer, 0, size).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
            onGetRecordingData.onRecordingData(samples, samples.length);
        }
    }

    /**
     * Writes the raw recording (8000 Hz, mono, 16 bit) as a .wav file beside it and returns its
     * path; on failure the raw file's path is returned.
     */
    private static String toWav(String pcmPath) {
        File pcm = new File(pcmPath);
        File wav = new File(pcmPath.replace(".pcm", ".wav"));
        byte[] data = new byte[(int) pcm.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(pcm));
             FileOutputStream out = new FileOutputStream(wav)) {
            in.readFully(data);
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVE".getBytes())
                    .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(8000).putInt(8000 * 2).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes()).putInt(data.length);
            out.write(header.array());
            out.write(data);
            return wav.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return pcmPath;
        }
    }

    public interface OnGetRecordingData {
        void onRecordingData(short[] buffer, int length);
    }
}
