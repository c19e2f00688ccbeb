/*
 * Implements a press-and-hold voice recording button. Pressing starts the shared recorder and a
 * background counter thread, dragging more than 120 px above the button marks the take for
 * cancellation, and releasing stops the recorder. The counter thread advances the elapsed time in
 * 0.1 s steps and passes UI work to the handler created with the view, which drives the dialog and
 * ends recording at 120 s. Recorder callbacks feed waveform samples to the dialog. When the file
 * is ready, they report it to the finish listener unless the take was cancelled or lasted one
 * second or less, and then reset the state these paths share.
 */
package com.sybeto.yidingdong.voice.view;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.sybeto.yidingdong.voice.DialogManager_v2;
import com.sybeto.yidingdong.voice.RecorderManager_v2;

import java.util.ArrayList;

/**
 * 带语音放波形图的Button
 */
public class AudioRecorderButton_v2 extends AppCompatButton {
  private static final String TAG = "AudioRecorderButton";

  com.sybeto.yidingdong.voice.view.AudioRecorderButton_v2.OnInterceptTouchEvent onInterceptTouchEvent;    //是否拦截滑动事件listener
  private static final int STATE_NORMAL = 1;
  private static final int STATE_RECORDING = 2;
  private static final int STATE_WANT_TO_CANCEL = 3;
  private static final int DISTANCE_Y_CANCEL = 50;

  /**
   * Changed only through changeState, so the button text and dialog stay in step with it.
   */
  private int mCurrentState = STATE_NORMAL;
  private boolean isRecording = false;

  private DialogManager_v2 mDialogManager;
  RecorderManager_v2 mAudioManager;

  /**
   * Elapsed seconds, added by the counter thread in 0.1 s steps; the one-second too-short
   * threshold and the 120 s limit are checked against it.
   */
  private float mTime;
  private static final int MSG_AUDIO_PREPARED = 0x110;    //标示录音准备完毕
  private static final int MSG_VOICE_CHANGED = 0x111;     //标示音量再改变
  private static final int MSG_DIALOG_DIMISS = 0x112;     //标示对话框消失
  private static final int MSG_TIME_OUT = 0x113;          //标示录音超时
  private static final int UPDATE_TIME = 0x114;

  private final int MAX_RECORD_TIME = 120;    //最长录音时间

  /**
   * Cleared on each press so the timeout block in the counter loop runs its stop sequence once per
   * recording.
   */
  private boolean mThreadFlag = false;
  /**
   * Volatile so that when a new thread is stored here, an older counter loop sees it and exits.
   */
  private volatile Thread mCounterThread;    //当前计时线程
  /**
   * Release handling only goes past its first check when this is set; a press or long click sets
   * it, and reset clears it.
   */
  private boolean mReady;    //是否触发onLongClick事件
  /**
   * Whole seconds truncated from mTime; reset sets it to 1, not 0.
   */
  private int time = 0;        //录音时长

  public AudioRecorderButton_v2(Context context, AttributeSet attrs) {
    super(context, attrs);

    mDialogManager = new DialogManager_v2(context);

    mAudioManager = RecorderManager_v2.getInstance();
    mAudioManager.setOnGetRecordingData(new RecorderManager_v2.OnGetRecordingData() {
      @Override
      public void onRecordingData(short[] tempBuffer, int len) {
        Log.i("fx_onRecordingData", len+"");
        recordData(tempBuffer, len);
      }
    });
    mAudioManager.setOnRecordCallback(new RecorderManager_v2.OnRecordCallback() {
      @Override
      public void onCallback(final String filePath) {
        if (audioFinishRecorderListener != null) {
          // Posted to the handler because the recorder may call back off the UI thread; when no
          // listener is set, reset is not reached from here.
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              // 取消发送或录音过短时不回调完成
              if (mCurrentState != STATE_WANT_TO_CANCEL && mTime > 1.0f){
                audioFinishRecorderListener.onFinish(time, filePath);//录音完成
              }
              reset();
            }
          });
        }
      }
    });

    setOnLongClickListener(new OnLongClickListener() {
      @Override
      public boolean onLongClick(View view)    //长按事件
      {
        Log.i(TAG, "onLongClick");
        // A long click only marks the button ready when no recording is in progress.
        if (!isRecording) {
          mReady = true;
        }
        return true;
      }
    });

  }

  /** 是否拦截滑动事件 */
  public void setOnInterceptTouchEvent(OnInterceptTouchEvent onInterceptTouchEvent) {
    this.onInterceptTouchEvent = onInterceptTouchEvent;
  }

  public interface OnInterceptTouchEvent {
    void onInterceptTouchEvent(boolean isIntercept);
  }

  /** 不请求音频焦点 */
  public void myRequestAudioFocus() {
  }


  public AudioRecorderButton_v2(Context context) {
    this(context, null);
  }

  private AudioFinishRecorderListener audioFinishRecorderListener;

  public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
    audioFinishRecorderListener = listener;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int[] xy = new int[2];
    getLocationOnScreen(xy);
    Log.d(TAG, "onTouchEvent action:" + event.getAction() + "Y-->" + event.getY() + "LOC-->" + xy[0] + "*" + xy[1]);

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if(null != onInterceptTouchEvent) {
          onInterceptTouchEvent.onInterceptTouchEvent(false);
        }
        // OPPO 机型先检查录音权限
        if ("OPPO".equals(Build.BRAND)){
          // Returning true consumes the press without starting recording, so the later release
          // finds mReady false.
          if (!CheckAudioPermission.isHasPermission(getContext())){
            Log.w(TAG, "没有权限 action:" + event.getAction());
            return true;
          }
        }
        mThreadFlag = false;
        isRecording = true;
        mReady = true;
        changeState(STATE_RECORDING);
        myRequestAudioFocus();
        // The message is handled after this event returns, so startRecord below runs before the
        // dialog shows and the counter thread starts.
        mHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
        mAudioManager.startRecord();
        break;
      case MotionEvent.ACTION_MOVE:
        Log.i(TAG, "ACTION_MOVE" + isRecording);
        if (isRecording) {
          // Y is relative to the view's top, so y = -130 selects cancel while y = -100 returns to
          // recording.
          if (event.getY() < 0 && Math.abs(event.getY()) > 120) {
            changeState(STATE_WANT_TO_CANCEL);
          } else {
            changeState(STATE_RECORDING);
          }
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if(null != onInterceptTouchEvent) {
          onInterceptTouchEvent.onInterceptTouchEvent(true);
        }
        Log.i(TAG, "cancel");
        // The recorder is stopped on every release; its file callback then decides whether the
        // take is reported.
        mAudioManager.stopRecord();

        // Without a press or long click marking it ready, the release just resets and is handled
        // as a normal button event.
        if (!mReady) {
          reset();
          return super.onTouchEvent(event);
        }
        // For example, mTime 0.8 shows the too-short dialog and queues its dismissal.
        if (!isRecording || mTime <= 1.0f)    //录音过短
        {
          mDialogManager.tooShort();

          mHandler.sendEmptyMessage(MSG_DIALOG_DIMISS);
        } else if (mCurrentState == STATE_RECORDING)    //正在录音 且没有滑动取消  to release
        {
          mDialogManager.dismissDialog();
        } else if (mCurrentState == STATE_WANT_TO_CANCEL) {
          mDialogManager.dismissDialog();
          mAudioManager.stopRecord();
        }
        break;
    }

    return super.onTouchEvent(event);
  }

  private Runnable mGetVoiceLevelRunnable = new Runnable() {
    @Override
    public void run() {
      // Exits when recording ends or when another counter thread has replaced this one in
      // mCounterThread.
      while (isRecording && Thread.currentThread() == mCounterThread) {
        try {
          Thread.sleep(100);
          // After 35 ticks mTime is about 3.5, and time becomes 3.
          mTime += 0.1f;
          time = (int) mTime;
          mHandler.sendEmptyMessage(UPDATE_TIME);
          mHandler.sendEmptyMessage(MSG_VOICE_CHANGED);
          if (mTime >= MAX_RECORD_TIME)    //当为MAX_RECORD_TIME秒时 提前结束
          {
            // The flag is false on entry, so the body runs once and then flips it, ending the
            // inner loop.
            while (mThreadFlag == false) {
              mDialogManager.dismissDialog();
              mAudioManager.stopRecord();
              mHandler.sendEmptyMessage(MSG_TIME_OUT);
              mThreadFlag = !mThreadFlag;
            }
            // Clearing this ends the outer loop after the timeout.
            isRecording = false;
          }

          // Shows a countdown in the last ten seconds; for example, mTime 113.4 gives 120 - 113 =
          // 7.
          if (mTime > 110) {
            int tmpTime = MAX_RECORD_TIME - (int) mTime;
            final String text = tmpTime + "\"后将停止录音";
            if (mDialogManager != null) {
              mHandler.post(new Runnable() {
                @Override
                public void run() {
                  mDialogManager.onLast10Seconds(text);
                }
              });
            }
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

      }
    }
  };

  /**
   * Bound to the looper of the thread that constructs the view; the counter thread reaches the
   * dialog only through it.
   */
  private Handler mHandler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_AUDIO_PREPARED:
          mDialogManager.showRecordingDialog();
          isRecording = true;
          // Replacing the field makes any earlier counter thread exit at its next loop check.
          mCounterThread = new Thread(mGetVoiceLevelRunnable);
          mCounterThread.start();
          break;
        case MSG_DIALOG_DIMISS:
          mDialogManager.dismissDialog();
          break;
        case MSG_TIME_OUT:
          reset();
          break;
        case UPDATE_TIME:
          mDialogManager.updateTime(time);
          break;
      }
    }
  };

  private void reset() {
    isRecording = false;
    mTime = 0;
    // time is set to 1 while mTime is set to 0.
    time = 1;
    mReady = false;
    changeState(STATE_NORMAL);
  }

  private void changeState(int state) {
    // Does nothing when the state is unchanged, so repeated move events do not reset the text or
    // dialog.
    if (mCurrentState != state) {
      mCurrentState = state;
      switch (state) {
        case STATE_NORMAL:
          setText("按住 说话");
          break;
        case STATE_RECORDING:
          // The dialog is switched to recording only while a recording is in progress.
          if (isRecording) {
            mDialogManager.recording();
          }
          setText("松开 结束");
          isWantToCancel = false;
          break;
        case STATE_WANT_TO_CANCEL:
          setText("松开手指，取消发送");
          mDialogManager.wantToCancel();
          isWantToCancel = true;
          break;
      }
    }
  }

  public interface AudioFinishRecorderListener {
    void onFinish(float seconds, String filePath);
  }

  ArrayList<Double> amplitudeList;
  int divider = 21;

  /**
   * AudioManager的波纹图接口
   *
   * @param RawData  音频数据
   * @param dataSize 数据大小
   *
   */
  public void recordData(short[] RawData, int dataSize) {
    // The whole buffer is copied, whatever dataSize is.
    short[] data = new short[RawData.length];
    System.arraycopy(RawData, 0, data, 0, RawData.length);
    // Stride is ceil(length / 21), giving at most 21 samples; a 1024-sample buffer gives stride 49
    // and indices 0, 49, … 980, which is 21 values.
    int len = data.length / divider;
    if ((data.length % divider) > 0) {
      len = len + 1;
    }
    Log.i(TAG, "recordData,len:" + len);

    // The field is replaced on each call, and the posted runnable reads the field when it runs, so
    // it may see a newer list.
    amplitudeList = new ArrayList<Double>();

    for (int i = 0; i < data.length; i += len) {
      amplitudeList.add((double) data[i]);
    }

    mHandler.post(new Runnable() {
      @Override
      public void run() {
        Log.i("fx_array", amplitudeList.toString());
        try {
          mDialogManager.updateVoiceLevel(amplitudeList);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  //音频焦点监听器
  AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {

    @Override
    public void onAudioFocusChange(int focusChange) {

    }
  };

  boolean isWantToCancel = false;

  /* 是否想要取消 */
  private boolean wantToCancel(int x, int y) {
    // A negative y means a point above the view's top edge.
    if (y < 0) {

      return true;
    }
    return false;
  }

}
