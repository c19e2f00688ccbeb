/*
 * Shows a file attachment's name and size, and opens it as a PDF in another app. Tapping the open
 * button takes a file name from the last segment of the download URL and looks for it in one of
 * two download folders: one when the current user sent the message, the other otherwise. A stored
 * file opens at once; a missing one is first downloaded to that folder and opened from onSuccess.
 * getPdfFileIntent turns the path into a VIEW intent that another app can read.
 */
package com.sybeto.yidingdong.ui.chat.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.provider.YLFileProvider;
import com.sybeto.yidingdong.util.DownloadManager;
import com.sybeto.yidingdong.util.FileCopyTools;
import com.sybeto.yidingdong.util.FileDownloader;

import java.io.File;

public class FilePreviewFragment extends Fragment {

    private ChatMessage chatMessage;
    private int pos;

    private ImageView contentType;
    private TextView contentName;
    private RecyclerView content;
    private TextView fileSize;
    private TextView openWithOthers;

    /**
     * The message and position travel in the arguments Bundle so they survive fragment recreation.
     */
    public static FilePreviewFragment newInstance(ChatMessage chatMessage, int pos) {
        FilePreviewFragment fragment = new FilePreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", chatMessage);
        args.putInt("pos", pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            chatMessage = getArguments().getParcelable("data");
            pos = getArguments().getInt("pos", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_preview, container, false);
        contentType = view.findViewById(R.id.contentType);
        contentName = view.findViewById(R.id.contentName);
        fileSize = view.findViewById(R.id.fileSize);
        openWithOthers = view.findViewById(R.id.openWithOthers);

        contentName.setText(chatMessage.getContent());

        // Rounded down to whole KB: 5000 bytes shows 4KB.
        fileSize.setText("文件大小："+(chatMessage.getFileSize()/1024)+"KB");

        openWithOthers.setOnClickListener(view1->{
            String savePath = "";
            // Messages sent by the current user are looked up in downloadPath, others in
            // downloadPathOther; the two branches differ only in folder and lookup method.
            if(chatMessage.getFromId().equals(RCManager.getInstance().getUser().getUid())){
                // The name is everything after the last slash: a URL ending in /docs/report.pdf
                // gives report.pdf. Without a slash, lastIndexOf returns -1 and the whole URL is
                // used.
                savePath =FileCopyTools.downloadPath+chatMessage.getDownUrl().substring(chatMessage.getDownUrl().lastIndexOf("/") + 1);
                File file = FileCopyTools.isFileInDownload(getContext(), chatMessage.getDownUrl().substring(chatMessage.getDownUrl().lastIndexOf("/") + 1));
                // A null lookup means the file is not stored yet, so it is downloaded to savePath
                // before opening.
                if(file==null){
                    DownloadManager.downloadAsync(chatMessage.getDownUrl(), savePath, new FileDownloader.DownloadCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onProgress(final long progress, final long total) {
                            Log.d("fx_onProgress", Thread.currentThread().getName() + " onProgress " + progress + "/" + total);
                        }

                        @Override
                        public void onSuccess(String filePath) {
                            Log.i("fx", Thread.currentThread().getName() + " onSuccess " + filePath);
                            // The download can finish after the fragment is detached; without a
                            // context no viewer can be started, so the result is dropped.
                            if (getContext() == null) return;
                            startActivity(getPdfFileIntent(getContext(), filePath));
                        }

                        // A failed download opens nothing and shows no message.
                        @Override
                        public void onFailure() {
                        }

                    });
                }else {
                    // Opens savePath, the same path a download would write to, rather than the
                    // file returned by the lookup.
                    startActivity(getPdfFileIntent(getContext(), savePath));
                }

            }else {
                // Same flow as above for files received from other users.
                savePath = FileCopyTools.downloadPathOther+chatMessage.getDownUrl().substring(chatMessage.getDownUrl().lastIndexOf("/") + 1);
                File file = FileCopyTools.isFileInOtherDownload(getContext(), chatMessage.getDownUrl().substring(chatMessage.getDownUrl().lastIndexOf("/") + 1));
                if(file==null){
                    DownloadManager.downloadAsync(chatMessage.getDownUrl(), savePath, new FileDownloader.DownloadCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onProgress(final long progress, final long total) {
                            Log.d("fx_onProgress", Thread.currentThread().getName() + " onProgress " + progress + "/" + total);
                        }

                        @Override
                        public void onSuccess(String filePath) {
                            Log.i("fx", Thread.currentThread().getName() + " onSuccess " + filePath);
                            if (getContext() == null) return;
                            startActivity(getPdfFileIntent(getContext(), filePath));
                        }

                        @Override
                        public void onFailure() {
                        }

                    });

                }else {
                    startActivity(getPdfFileIntent(getContext(), savePath));
                }
            }

        });




        return view;
    }

    /**
     * The MIME type is set to application/pdf whatever the file's extension.
     */
    public static Intent getPdfFileIntent(Context context, String path) {

        File file = new File(path);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = YLFileProvider.getUriForFile(context, "com.sybeto.yidingdong.provider.YLFileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } else {
            uri = Uri.fromFile(file);

        }
        intent.setDataAndType(uri, "application/pdf");
        return intent;
    }
}
