/*
 * Records microphone audio as raw 8 kHz mono 16-bit PCM on a background thread and splits it into
 * files of about MAX_DURATION milliseconds under the external-storage audio directory. startRecord
 * first stops any earlier session, then creates a new AudioRecord and a worker thread. The worker
 * clears old files, reads blocks into the current file, and hands each finished file's path to the
 * callback before opening the next. The isStart flag and the recordThread reference are shared
 * between caller and worker, and stopRecord clears both and releases the recorder. Subclasses
 * receive each block through onRecordingData.
 */
package com.sybeto.yidingdong.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * @Description：录音管理类
 */

public class RecorderManager {

    public static final String TAG = "RecorderManager";
    /**
     * Invoked on the recording thread, not the caller's, once per finished file.
     */
    private OnRecordCallback onRecordCallback;

    /**
     * Reads use this platform minimum as the block size, while the AudioRecord itself is given
     * twice this much buffer.
     */
    protected RecorderManager() {
        //一次录制多少数据
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
    }

    public void setOnRecordCallback(OnRecordCallback onRecordCallback) {
        this.onRecordCallback = onRecordCallback;
    }

    public interface OnRecordCallback {

        void onCallback(String path);
    }

    private static RecorderManager mInstance;
    private AudioRecord mRecorder;
    /**
     * At 8000 samples per second and 2 bytes per sample, 3000 ms is about 48000 bytes per file;
     * the time check runs after each write, so a file can run slightly over.
     */
    protected int MAX_DURATION = 3000;
    //采样率
    private final int SAMPLE_RATE_IN_HZ = 8000;
    /**
     * Written by caller threads and compared by the worker against itself, hence volatile.
     */
    private volatile Thread recordThread;
    private volatile boolean isStart = false;
    private int bufferSize;
    private final String ROOT_AUDIO_PATH = Environment.getExternalStorageDirectory() + "/audio";

    /**
     * Created lazily, with a second null check under the class lock so concurrent first calls
     * build only one instance.
     */
    public static RecorderManager getInstance() {
        if (mInstance == null) {
            synchronized (RecorderManager.class) {
                if (mInstance == null) {
                    mInstance = new RecorderManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 销毁线程方法
     */
    private void destroyThread() {
        Log.d(TAG, "destroyThread recordThread=" + recordThread);
        try {
            // Cleared first so the worker's loop conditions fail at their next check.
            isStart = false;
            if (null != recordThread && Thread.State.RUNNABLE == recordThread.getState()) {
                try {
                    // This sleep runs on the calling thread, so startRecord and stopRecord block
                    // for half a second whenever the worker is runnable.
                    Thread.sleep(500);
                    recordThread.interrupt();
                } catch (Exception e) {
                    recordThread = null;
                }
            }
            recordThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            recordThread = null;
        }
    }

    private String createFilePath() {
        return ROOT_AUDIO_PATH + "/" + System.currentTimeMillis() + ".pcm";
    }

    /**
     * Deletes every plain file in the directory, including files from earlier sessions, but leaves
     * subdirectories.
     */
    private void deleteRedundantFile() {
        try {
            File[] existFiles = new File(ROOT_AUDIO_PATH).listFiles();
            if (null == existFiles) {
                return;
            }
            for (File file : existFiles) {
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动录音线程
     */
    private void startThread() {
        // Stopping first nulls recordThread, so the null check below passes and a new worker is
        // created, while the old worker exits through its identity check.
        stopRecord();
        isStart = true;

        mRecorder = new AudioRecord(
                MediaRecorder.AudioSource.MIC,            //音频源
                SAMPLE_RATE_IN_HZ,          //采样率
                AudioFormat.CHANNEL_IN_MONO,//单双声道
                AudioFormat.ENCODING_PCM_16BIT, //录音音频的编码格式
                bufferSize * 2           //录音的缓冲区的大小
        );
        if (recordThread == null) {
            recordThread = new Thread() {
                @Override
                public void run() {
                    DataOutputStream outputStream = null;
                    String lastFileName = null;
                    try {
                        deleteRedundantFile();

                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                        byte[] buffer = new byte[bufferSize];

                        if (mRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
                            stopRecord();
                            return;
                        }
                        mRecorder.startRecording();

                        // The identity check lets a superseded worker stop even after a new start
                        // has set isStart back to true.
                        while (isStart && recordThread == this) {
                            if (mRecorder != null) {
                                lastFileName = createFilePath();
                                outputStream = createDataOutputStream(lastFileName);
                                long startTime = System.currentTimeMillis();
                                while (isStart && recordThread == this) {
                                    int readSize = mRecorder.read(buffer, 0, buffer.length);
                                    // These two errors retry the read immediately and skip the
                                    // elapsed-time check below.
                                    if (readSize == AudioRecord.ERROR_INVALID_OPERATION || readSize ==
                                            AudioRecord.ERROR_BAD_VALUE) {
                                        continue;
                                    } else if (readSize == 0 || readSize == AudioRecord.ERROR) {
                                        break;
                                    } else {
                                        outputStream.write(buffer, 0, readSize);
                                        onRecordingData(buffer, readSize);
                                    }
                                    long currentTime = System.currentTimeMillis();
                                    if (currentTime - startTime > MAX_DURATION) {
                                        break;
                                    }
                                }
                                flushAndClose(outputStream);

                                Log.i(TAG, "结束一个文件， 并开始上传：" + lastFileName + " length:" + new File(lastFileName).length());
                                if (onRecordCallback != null) {
                                    onRecordCallback.onCallback(lastFileName);
                                }
                                // 已回调的文件不再在 finally 中重复回调
                                lastFileName = null;

                            } else {
                                SystemClock.sleep(500);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Only the current worker tears down the shared recorder, so a stale
                        // worker failing does not stop a newer session.
                        if (recordThread == this) {
                            stopRecord();
                        }
                    } finally {
                        flushAndClose(outputStream);

                        // lastFileName is still set here only when an exception cut a file short
                        // before its normal callback, so the partial file is still delivered.
                        if (onRecordCallback != null && !TextUtils.isEmpty(lastFileName)) {
                            onRecordCallback.onCallback(lastFileName);
                            Log.i(TAG, "finally 结束最后一个文件， 并开始上传：" + lastFileName + " length:" + new File(lastFileName).length());
                        }
                    }

                }
            };

            recordThread.start();
        }
    }

    /**
     * Called on the recording thread with each block of 16-bit little-endian samples read.
     */
    protected void onRecordingData(byte[] buffer, int size) {
    }

    /**
     * Errors are printed and swallowed so cleanup in the worker's finally block continues.
     */
    private void flushAndClose(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private DataOutputStream createDataOutputStream(String fileName) throws Exception {
        File file = new File(fileName);
        Log.d(RecorderManager.TAG, "创建新文件：" + file.toString());
        if (file.exists()) {
            file.delete();
        }
        File fileDir = file.getParentFile();
        if (null != fileDir && !fileDir.exists()) {
            fileDir.mkdirs();
        }

        file.createNewFile();
        // The file was just created empty, so append mode writes from its start.
        return new DataOutputStream(new FileOutputStream(file, true));
    }

    /**
     * 开始录音对外暴露的接口
     */
    public void startRecord() {
        // Any exception during setup is printed and swallowed, so the caller gets no error signal
        // and the callback is the only output.
        try {
            startThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止录音对外暴露的方法
     */
    public void stopRecord() {
        try {
            destroyThread();
            if (mRecorder != null) {
                // stop is called only on an initialized recorder, while release is called either
                // way.
                if (mRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                    mRecorder.stop();
                }
                if (mRecorder != null) {
                    mRecorder.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
