/*
 * Records broadcasts with a start button and a stop button, and shows the elapsed time, updated
 * every second. RecorderManager reports each finished recording as a file path. The callback
 * queues that file with RecordFileUploadManager, whose upload loop runs from onCreate until
 * onDestroy. Teardown stops the timer, the upload loop and the recording, and then detaches the
 * callback.
 */
package com.sybeto.yidingdong.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sybeto.common.base.BaseActivity;
import com.sybeto.common.utils.TimeUtils;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.voice.RecordFileUploadManager;
import com.sybeto.yidingdong.voice.RecorderManager;

import java.io.File;

public class RecorderActivity extends BaseActivity {

    private TextView durationTv;
    private TextView tipTv;
    /**
     * Wall-clock millis taken when recording starts; durationRunnable subtracts it from the
     * current time.
     */
    private long startTime;

    public static void newInstance(Context context){
        Intent intent = new Intent(context, RecorderActivity.class);
        context.startActivity(intent);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);

        durationTv = findViewById(R.id.duration_tv);
        tipTv = findViewById(R.id.tip_tv);

        ImageButton startBtn = findViewById(R.id.record_btn);
        ImageButton stopBtn = findViewById(R.id.stop_btn);

        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the runnable is posted, so its first, immediate run shows close to
                // zero elapsed seconds.
                startTime = System.currentTimeMillis();
                tipTv.setText("点击停止广播");
                // Exactly one of the two buttons is enabled and visible at a time, which keeps
                // start and stop strictly alternating.
                startBtn.setEnabled(false);
                stopBtn.setEnabled(true);
                startBtn.setVisibility(View.INVISIBLE);
                stopBtn.setVisibility(View.VISIBLE);
                RecorderManager.getInstance().startRecord();
                // post runs the runnable on the next main-loop turn; it then re-posts itself every
                // 1000 ms until removeCallbacks is called.
                mHandler.post(durationRunnable);
            }
        });

        // Stop starts hidden and disabled because nothing is recording when the screen opens.
        stopBtn.setEnabled(false);
        stopBtn.setVisibility(View.INVISIBLE);
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBtn.setEnabled(true);
                stopBtn.setEnabled(false);
                tipTv.setText("点击开始广播");
                startBtn.setVisibility(View.VISIBLE);
                stopBtn.setVisibility(View.INVISIBLE);
                // The pending tick is removed before the text is reset, so no later tick
                // overwrites the "00:00:00" display.
                mHandler.removeCallbacks(durationRunnable);
                durationTv.setText("" + "00:00:00");
                RecorderManager.getInstance().stopRecord();
            }
        });

        RecorderManager.getInstance().setOnRecordCallback(new RecorderManager.OnRecordCallback() {
            @Override
            public void onCallback(String filePath) {

                // Each reported path is wrapped as a File and queued; the upload loop started
                // below picks it up.
                RecordFileUploadManager.getInstance().push(new File(filePath));
            }
        });
        RecordFileUploadManager.getInstance().startLoopUpload();
    }

    private Handler mHandler = new Handler();
    /**
     * Elapsed seconds use integer division. For example, 65,400 ms becomes 65 seconds, and the
     * fraction is dropped before TimeUtils formats it.
     */
    private Runnable durationRunnable = new Runnable() {
        @Override
        public void run() {
            long ms = System.currentTimeMillis() - startTime;
            durationTv.setText(TimeUtils.second2HMS(ms / 1000, true));
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the runnable stops ticks that would keep touching durationTv after destruction.
        // Clearing the callback matters because the anonymous callback holds this activity, and
        // the RecorderManager singleton would otherwise keep it reachable.
        mHandler.removeCallbacks(durationRunnable);
        RecordFileUploadManager.getInstance().stopLoopUpload();
        RecorderManager.getInstance().stopRecord();
        RecorderManager.getInstance().setOnRecordCallback(null);
    }
}
