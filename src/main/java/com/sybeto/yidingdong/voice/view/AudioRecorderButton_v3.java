/*
 * A press-and-hold voice recording button that drives the shared RecorderManager_v2. Pressing
 * starts the recorder and, through MSG_AUDIO_PREPARED on mHandler, a ticker thread that counts
 * elapsed time in 0.1 s steps and reports it to OnViewMotionEvent. Dragging far enough above the
 * button switches to the cancel state, and releasing stops the recorder. The recorder's result
 * callback is posted to mHandler, which reports the file only when not cancelled and longer than
 * one second, then resets. Incoming sample buffers are thinned to about 21 values for a level
 * display.
 */
package com.sybeto.yidingdong.voice.view;

import android.annotation.SuppressLint;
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

import com.sybeto.yidingdong.voice.RecorderManager_v2;

import java.util.ArrayList;

public class AudioRecorderButton_v3 extends AppCompatButton {
	private static final String TAG = "AudioRecorderButton";
	private static final int MSG_AUDIO_PREPARED = 0x110;
	private static final int MSG_VOICE_CHANGED = 0x111;
	private static final int MSG_DIALOG_DIMISS = 0x112;
	/**
	 * Once the ticker's count reaches this many seconds, the ticker stops the recorder itself.
	 */
	private final int MAX_RECORD_TIME = 120; // 最长录制时间，单位秒
	private static final int MSG_TIME_OUT = 0x113;
	private static final int UPDATE_TIME = 0x114;


	private static final int STATE_NORMAL = 1;
	private static final int STATE_RECORDING = 2;
	private static final int STATE_WANT_TO_CANCEL = 3;





	private static final int DISTANCE_Y_CANCEL = 50;

	private int mCurrentState = STATE_NORMAL;
	private boolean isRecording = false;

	/**
	 * Elapsed seconds, counted by ticker steps rather than read from a clock; the press and
	 * release handling and the finish callback read it on the UI thread.
	 */
	private float mTime;
	private boolean mReady;

	/**
	 * Cleared on each press so the timeout block in the ticker runs exactly once per recording.
	 */
	private boolean mThreadFlag = false;

	private volatile Thread mTickerThread;



	/**
	 * Whole seconds from mTime, e.g. 3.7 becomes 3; sent by UPDATE_TIME and passed to onFinish.
	 */
	private int time = 0;
	private AudioFinishRecorderListener audioFinishRecorderListener;
	private Runnable mGetVoiceLevelRunnable = new Runnable() {
		@Override
		public void run() {
			// Starting a new ticker reassigns mTickerThread, so an older ticker sees the mismatch
			// and exits; the field is volatile so that reassignment is visible here.
			while (isRecording && Thread.currentThread() == mTickerThread) {
				try {
					Thread.sleep(100);
					if (Thread.currentThread() != mTickerThread) {
						break;
					}
					mTime += 0.1f;
					time = (int) mTime;
					mHandler.sendEmptyMessage(UPDATE_TIME);
					mHandler.sendEmptyMessage(MSG_VOICE_CHANGED);
					if (mTime >= MAX_RECORD_TIME){
						// mThreadFlag is false on entry, so the body runs once and the toggle sets
						// it true, ending the loop.
						while (!mThreadFlag){
							if (onInterceptTouchEvent != null){
								onInterceptTouchEvent.onInterceptTouchEvent(true);
							}

							mAudioManager.stopRecord();

							mHandler.sendEmptyMessage(MSG_TIME_OUT);
							mThreadFlag = mThreadFlag ? false : true;
						}
						// Clearing isRecording ends the outer loop after this step.
						isRecording = false;

					}

					// After 110 s each tick posts a countdown, e.g. mTime 115.3 gives 120 - 115 =
					// 5 as the leading number.
					if (mTime > 110){
						final String text = MAX_RECORD_TIME - (int)mTime
								+ "\"" + "后将停止录音";
						if (onViewMotionEvent != null){
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									onViewMotionEvent.onLast10Seconds(text);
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

	RecorderManager_v2 mAudioManager;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_AUDIO_PREPARED:
					// 声音已经准备好了
					isRecording = true;
					// Replacing mTickerThread makes any ticker from an earlier press stop at its
					// next check.
					mTickerThread = new Thread(mGetVoiceLevelRunnable);
					mTickerThread.start();
					break;
				case MSG_VOICE_CHANGED:
					break;
				case MSG_DIALOG_DIMISS:
					if (onInterceptTouchEvent != null){
						onInterceptTouchEvent.onInterceptTouchEvent(true);
					}

					break;
				case MSG_TIME_OUT:
					// 超过了最大时长
					reset();
					break;
				case UPDATE_TIME:
					if (onViewMotionEvent != null){
						onViewMotionEvent.updateTime(time);
					}

					break;
			}
		}

	};

	OnViewMotionEvent onViewMotionEvent;
	public void setOnViewMotionEvent(OnViewMotionEvent onViewMotionEvent){
		this.onViewMotionEvent = onViewMotionEvent;
	}

	OnInterceptTouchEvent onInterceptTouchEvent;
	public void setOnInterceptTouchEvent(OnInterceptTouchEvent onInterceptTouchEvent){
		this.onInterceptTouchEvent = onInterceptTouchEvent;
	}


	public AudioRecorderButton_v3(Context context) {
		this(context, null);
	}

	@SuppressLint("ClickableViewAccessibility")
	public AudioRecorderButton_v3(Context context, AttributeSet attrs) {
		super(context, attrs);
		isRecording = false;
		// 获取实例
		mAudioManager = RecorderManager_v2.getInstance();
		// 获取连续取样
		mAudioManager.setOnGetRecordingData(new RecorderManager_v2.OnGetRecordingData() {
			@Override
			public void onRecordingData(short[] tempBuffer, int size) {
				Log.i("fx_onRecordingData",""+size);
				recordData(tempBuffer, size);
			}
		});
		// 获取录音结果
		mAudioManager.setOnRecordCallback(new RecorderManager_v2.OnRecordCallback() {
			@Override
			public void onCallback(final String filePath) {
				if (audioFinishRecorderListener != null) {
					// The recorder result is moved onto mHandler's thread before mCurrentState and
					// mTime are read and reset() runs; with no listener set, none of this runs.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mCurrentState != STATE_WANT_TO_CANCEL) {
								if (mTime > 1.0f){ //不足一秒不算数
									audioFinishRecorderListener.onFinish(time,filePath);
								}
							}
							reset();
						}
					});

				}
			}
		});


		// 长点击事件
		this.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Log.i("AudioRecorderButton", "onLongClick");
				// Marks the press as ready only when no recording is already running.
				if (!isRecording) {
					mReady = true;
				}
				return true;
			}
		});
	}

	/**
	 * 录音完成后的回调
	 */
	public interface AudioFinishRecorderListener {
		void onFinish(float time, String filePath);
	}

	public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
		audioFinishRecorderListener = listener;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int[] location = new int[2];
		this.getLocationOnScreen(location);
		Log.d(TAG, "onTouchEvent action:" + event.getAction() + "Y-->" + event.getY() + "LOC-->" + location[0] + "*" + location[1]);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				if (onInterceptTouchEvent != null){
					// Reports false on press; release, timeout and short-recording dismissal
					// report true.
					onInterceptTouchEvent.onInterceptTouchEvent(false);
				}

				if ("OPPO".equals(Build.BRAND)) {
					if (!CheckAudioPermission.isHasPermission(getContext())) {//检测是否有录音权限
						Log.w(TAG, "没有权限 action:" + event.getAction());
						// Consuming the press here leaves the state unchanged, so nothing is
						// recorded.
						return true;
					}
				}
				mThreadFlag = false;
				isRecording = true;
				mReady = true;
				changeState(STATE_RECORDING);

				myRequestAudioFocus();
				// Queued before startRecord, so the ticker starts only after this touch event
				// returns.
				mHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);


				mAudioManager.startRecord();

				break;
			case MotionEvent.ACTION_MOVE:
				Log.i(TAG, "ACTION_MOVE" + isRecording);
				if (isRecording) {
					// 根据y坐标，判断是否想要取消
					if (event.getY() < 0 && Math.abs(event.getY()) > 120){
						changeState(STATE_WANT_TO_CANCEL);
					}
					else {
						changeState(STATE_RECORDING);
					}

				}

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (onInterceptTouchEvent != null){
					onInterceptTouchEvent.onInterceptTouchEvent(true);
				}


				Log.i(TAG, "cancel");
				mAudioManager.stopRecord();




				// Without a ready press, state is reset immediately instead of waiting for the
				// recorder callback.
				if (!mReady) { // 未准备好
					reset();
					break;
				}
				// Too short or not recording: only MSG_DIALOG_DIMISS is sent here; whether a file
				// is reported is decided in the recorder callback.
				if (!isRecording || mTime <= 1f) {
					// 未在录音或不足一秒
					mHandler.sendEmptyMessage(MSG_DIALOG_DIMISS);
					break;
				}
				if (mCurrentState == STATE_WANT_TO_CANCEL) {
					mAudioManager.stopRecord();
				}

				break;

		}
		// Passing the event on keeps the base button's long-click detection working.
		return super.onTouchEvent(event);
	}

	/**
	 * 恢复状态及标志位
	 */
	private void reset() {
		isRecording = false;
		mTime = 0;
		time = 1;
		mReady = false;
		changeState(STATE_NORMAL);
	}


	private void changeState(int state) {
		// Acting only on a real change keeps repeated move events from re-firing wantToCancel;
		// STATE_NORMAL just records the new state.
		if (mCurrentState != state) {
			this.mCurrentState = state;
			switch (state) {
				case STATE_RECORDING:
					if (isRecording) {
						if (onViewMotionEvent != null){
							onViewMotionEvent.wantToCancel(false);
						}

					}
					isWantToCancel = false;
					break;
				case STATE_WANT_TO_CANCEL:
					if (onViewMotionEvent != null){
						onViewMotionEvent.wantToCancel(true);
					}

					isWantToCancel = true;
					break;
			}
		}
	}

	ArrayList<Double> amplitudeList;
	int divider = 21;

	public void recordData(short[] bufferReadResult, int size) {
		short[] tempArray = new short[bufferReadResult.length];
		System.arraycopy(bufferReadResult, 0, tempArray, 0, tempArray.length);

		// Step size is the length divided by divider, rounded up: 1024 samples give 48 remainder
		// 16, so 49, picking indices 0, 49 to 980, which is 21 values.
		int len = bufferReadResult.length / divider;
		if (bufferReadResult.length % divider > 0) len++;
		Log.i(TAG, "recordData,len:" + len);
		amplitudeList = new ArrayList<>();
		// Raw signed samples are kept; an empty buffer gives step 0 and an empty list because the
		// loop never runs.
		for (int i = 0; i < tempArray.length; i = i + len) {
			amplitudeList.add((double) tempArray[i]);

		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.i("fx_array", amplitudeList.toString());
				try {

					if (onViewMotionEvent != null){
						onViewMotionEvent.updateVoiceLevel(amplitudeList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}




	// 是否想要上滑取消
	boolean isWantToCancel = false;

	private boolean wantToCancel(int x, int y) {
		// 上滑取消
		return y < 0 ? true : false;

	}

	public void myRequestAudioFocus() {
	}

	AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			// 焦点的回调监听
		}
	};

	/**
	 * updateVoiceLevel comes from recordData, wantToCancel from changeState, onLast10Seconds from
	 * the ticker after 110 s, and updateTime on each ticker step; all are delivered on mHandler's
	 * thread.
	 */
	public interface OnViewMotionEvent{

		public void updateVoiceLevel(ArrayList<Double> amplitudeList);

		public void wantToCancel(boolean wantToCancel);

		public void onLast10Seconds(String text);

		public void updateTime(int time);
	}

	public interface OnInterceptTouchEvent{
		public void onInterceptTouchEvent(boolean isInterceptTouch);
	}

}
