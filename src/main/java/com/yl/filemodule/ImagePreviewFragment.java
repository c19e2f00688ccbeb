/*
 * Shows one image full size, loading its path with Glide from the model its host activity
 * supplies.
 */
package com.yl.filemodule;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.yl.filemodule.image.ImageModel;

public class ImagePreviewFragment extends Fragment {

    DataSourceInterface<ImageModel> dataSource;
    ImageView content;

    public ImagePreviewFragment() {
    }

    public static ImagePreviewFragment newInstance() {
        return new ImagePreviewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_preview_fragment, container, false);
        content = view.findViewById(R.id.content);
        // The host sets the model before adding this fragment and adds it only for image models,
        // so the cast to ImageModel holds here.
        Glide.with(this).load(dataSource.getModel().getPath()).into(content);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement DataSourceInterface; otherwise dataSource stays null when
        // onCreateView reads it.
        if (activity instanceof DataSourceInterface) {
            dataSource = (DataSourceInterface) activity;
        }
    }
}
