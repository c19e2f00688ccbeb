/*
 * Shows one chat image full-screen in a zoomable view, taking the message from the fragment
 * arguments. If the full image already sits in the local download folder, it is decoded at screen
 * size and the download bar is hidden. Otherwise the thumbnail URL is shown, and the bar offers
 * the original with its size. Tapping the bar downloads the original to that local path and shows
 * percentage progress on the bar; on success it hides the bar and loads the saved file. onCreate
 * must set message before onCreateView calls initView.
 */
package com.sybeto.yidingdong.ui.chat.fragment;

import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.util.DownloadManager;
import com.sybeto.yidingdong.util.FileCopyTools;
import com.sybeto.yidingdong.util.FileDownloader;
import com.sybeto.yidingdong.view.DownLoadProgressView;
import com.sybeto.yidingdong.view.ZoomImageView;

import java.io.File;
import java.text.DecimalFormat;

public class ImageItemFragment extends Fragment {

    /**
     * 数据
     */
    private ChatMessage message;
    ZoomImageView imageContent;
    DownLoadProgressView mDownLoadProgressView;
    /**
     * Packs the message under the "data" key, which onCreate reads back, so the fragment can be
     * rebuilt from its arguments.
     */
    public static ImageItemFragment newInstance(ChatMessage message) {
        ImageItemFragment fragment = new ImageItemFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            // message stays null when there are no arguments, and initView dereferences it without
            // a check, so the fragment needs to be created through newInstance.
            message = getArguments().getParcelable("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_preview, container, false);
        imageContent = (ZoomImageView) view.findViewById(R.id.imageContent);
        mDownLoadProgressView = view.findViewById(R.id.mDownLoadProgressView);
        initView();
        return view;
    }

    private void initView(){
        mDownLoadProgressView.setText("查看原图("+message.getFileSize()/1024+"k)");
        String path;
        // Messages sent by the current user and those from others are kept in different download
        // folders. The file name is the part of the download URL after the last slash, so a URL
        // ending in /photos/a1.jpg gives a1.jpg. A URL with no slash is used whole, since
        // lastIndexOf gives -1 and the substring then starts at 0.
        if(message.getFromId().equals(RCManager.getInstance().getUser().getUid())){
            path = FileCopyTools.downloadPath + message.getDownUrl().substring(message.getDownUrl().lastIndexOf("/") + 1);
        } else {
             path = FileCopyTools.downloadPathOther + message.getDownUrl().substring(message.getDownUrl().lastIndexOf("/") + 1);

        }
        File f = new File(path);
        if (f.exists()) {
            // Overriding to the display width and height with fitCenter caps the decoded image at
            // screen size and keeps its aspect ratio, so a large original is not decoded at full
            // resolution.
            Glide.with(getActivity()).load(f).override(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels).fitCenter().into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // A BitmapDrawable is shown through its Bitmap. Any other Drawable type is
                    // set directly.
                    if (resource instanceof BitmapDrawable) {
                        imageContent.setImageBitmap(((BitmapDrawable)resource).getBitmap());
                    } else {
                        imageContent.setImageDrawable(resource);
                    }

                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
            // The original is already on the device, so the bar offering it is hidden.
            mDownLoadProgressView.setVisibility(View.GONE);
        } else {
            Glide.with(getActivity()).load(message.getMinPicUrl()).into(imageContent);
            mDownLoadProgressView.setVisibility(View.VISIBLE);
        }
        // The listener is set in both branches, but the bar can only be tapped while it is
        // visible, which is when the local file is missing. The download writes to the same path
        // the existence check used, so the next time this message is opened the file is found and
        // shown directly.
        mDownLoadProgressView.setOnClickListener(view -> {
            DownloadManager.downloadAsync(message.getDownUrl(), path, new FileDownloader.DownloadCallback() {
                @Override
                public void onProgress(long currentLength, long totalLength) {
                    Log.d("fx_onProgress", Thread.currentThread().getName() + " onProgress " + currentLength + "/" + totalLength);
                    // DecimalFormat "00%" multiplies by 100 and pads to at least two digits: 5 of
                    // 100 bytes gives "05%", 1 of 2 gives "50%", and a finished download gives
                    // "100%". The same ratio, from 0 to 1, sets the bar's fill.
                    mDownLoadProgressView.setText(new DecimalFormat("00%").format(((float) currentLength) / totalLength));
                    mDownLoadProgressView.setProgress(((float) currentLength) / totalLength);

                }

                @Override
                public void onSuccess(String path) {
                    Log.i("fx",Thread.currentThread().getName() + " onSuccess "+path);

                    mDownLoadProgressView.setVisibility(View.GONE);
                    // The path here is the saved file reported by the downloader; it shadows the
                    // local path built in initView.
                    Glide.with(getActivity()).load(path).into(imageContent);
                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onStart() {

                }
            });
        });
    }
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
