/*
 * The host activity supplies the model through DataSourceInterface in onAttach, and onCreateView
 * reads it, so the fragment must be attached to an activity implementing that interface. The
 * player is made lazily on the first tap from the model's file path. Later taps toggle it between
 * start and pause. onDestroyView releases it, so a recreated view starts over with a new player.
 */
package com.yl.filemodule;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.yl.filemodule.audio.AudioModel;

import java.io.File;

/**
 * Shows the name of the host activity's audio model; a tap plays it, another tap pauses it.
 */
public class AudioPreviewFragment extends Fragment {

    /**
     * Set only when the activity implements the interface; onCreateView needs it set.
     */
    DataSourceInterface<AudioModel> dataSource;
    TextView content;
    MediaPlayer player;

    public AudioPreviewFragment() {
    }

    public static AudioPreviewFragment newInstance() {
        return new AudioPreviewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.audio_preview_fragment, container, false);
        content = view.findViewById(R.id.content);
        content.setText(dataSource.getModel().getName());
        content.setOnClickListener(v -> {
            if (player == null) {
                // MediaPlayer.create returns null when the file cannot be opened or prepared, so
                // that tap is ignored and the next tap tries again.
                player = MediaPlayer.create(getContext(), Uri.fromFile(new File(dataSource.getModel().getPath())));
            }
            if (player == null) {
                return;
            }
            if (player.isPlaying()) {
                player.pause();
            } else {
                // After playback has completed, start plays the file again from the beginning.
                player.start();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DataSourceInterface) {
            dataSource = (DataSourceInterface) activity;
        }
    }
}
