/*
 * The host activity supplies the video model through DataSourceInterface when the fragment
 * attaches. onCreateView then attaches a MediaController, points the VideoView at the model's path
 * and starts playback at once. The activity must therefore implement that interface before the
 * view is built.
 */
package com.yl.filemodule;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.yl.filemodule.video.VideoModel;

/**
 * Plays the video of the model held by the host activity, with the standard playback controls.
 */
public class VideoPreviewFragment extends Fragment {

    DataSourceInterface<VideoModel> dataSource;
    VideoView content;

    public VideoPreviewFragment() {
    }

    public static VideoPreviewFragment newInstance() {
        return new VideoPreviewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_preview_fragment, container, false);
        content = view.findViewById(R.id.content);
        // VideoView shows this controller bar when the video is touched.
        content.setMediaController(new MediaController(getContext()));
        content.setVideoPath(dataSource.getModel().getPath());
        // start may be called before the video is prepared; VideoView begins playing once
        // preparation finishes.
        content.start();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DataSourceInterface) {
            dataSource = (DataSourceInterface) activity;
        }
    }
}
