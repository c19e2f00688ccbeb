/*
 * Shows recording feedback by implementing the recorder button's motion callbacks: voice levels go
 * to the wave view, the container widens as time ticks, a countdown text replaces the wave near
 * the end, and cancel hints go to the action view. The views are bound in onCreateView, and the
 * callbacks check for null before touching them.
 */
package com.sybeto.yidingdong.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sybeto.common.utils.DensityUtil;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.voice.view.AudioRecorderButton_v3;

import java.util.ArrayList;

/**
 * 录音
 */

public class RecorderActionDialogFragment extends Fragment implements AudioRecorderButton_v3.OnViewMotionEvent {

    WaveView waveView;
    RecorderActionView_v2 recorderActionView;
    TextView last10Seconds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_recorder_3, container, false);
        waveView = view.findViewById(R.id.waveView);
        last10Seconds = view.findViewById(R.id.last10Seconds);
        recorderActionView = view.findViewById(R.id.recorderActionView);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.i("fx_onStop", "onStop");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("fx_onResume", "onResume");
    }

    //实现

    @Override
    public void updateVoiceLevel(ArrayList<Double> metDbList) {
        // Callbacks may come before onCreateView has bound the views, so each one returns quietly
        // until then.
        if(waveView != null)
            waveView.refreshCanvas(metDbList);
    }

    @Override
    public void onLast10Seconds(String recordTime) {
        if (waveView == null) return;
        // The swap happens only once: the countdown text takes the wave's layout params, so it
        // fills the same slot, and the wave is hidden.
        if(this.waveView.getVisibility() == View.VISIBLE){
            last10Seconds.setLayoutParams(waveView.getLayoutParams());
            last10Seconds.setVisibility(View.VISIBLE);
            waveView.setVisibility(View.GONE);
        }

        last10Seconds.setText(recordTime);
    }

    @Override
    public void updateTime(int tickTime) {
        if(this.waveView != null){

            Log.i("fx_updateTime","updateTime--->"+tickTime);
            // Resizes the wave's LinearLayout parent, not the wave itself.
            ViewGroup.LayoutParams layoutParams = ((LinearLayout)waveView.getParent()).getLayoutParams();
            // The width grows 5% of 180dp per tick and is capped at 260dp: tick 4 gives 216dp,
            // tick 8 gives 252dp, and tick 9 would give 261dp, so it stops at 260dp.
            layoutParams.width = (int) Math.min(DensityUtil.dip2px(waveView.getContext(),260),DensityUtil.dip2px(waveView.getContext(),180)*(1+0.05*tickTime));

            ((LinearLayout) waveView.getParent()).setLayoutParams(layoutParams);

        }

    }

    @Override
    public void wantToCancel(boolean isOnButton) {
        if (this.recorderActionView == null)
            return;

        Log.i("fx_wantToCancel","wantToCancel--->"+isOnButton);
        // Forwards whether the finger is still on the button so the action view can show the
        // matching hint.
        this.recorderActionView.wantToCancel(isOnButton);

    }
}
