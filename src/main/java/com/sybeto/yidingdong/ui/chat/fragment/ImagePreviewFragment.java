/*
 * Hosts the preview pager: a horizontal RecyclerView backed by ImagePreviewAdapter that snaps one
 * page at a time and opens at the chosen message. Each snap target is passed to PreviewActivity
 * when that is the host. A long press on an image opens a ChatDialogFragment that can read a QR
 * code from it. The index pos follows the settled page, and onPause and onResume use it to pause
 * and restart the video on the page shown.
 */
package com.sybeto.yidingdong.ui.chat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.ui.chat.PreviewActivity;
import com.sybeto.yidingdong.util.QRCodeUtils;
import com.sybeto.yidingdong.view.ChatDialogFragment;

import java.util.ArrayList;

public class ImagePreviewFragment extends Fragment {

    /**
     * 初始化数据
     */
    private ArrayList<ChatMessage> chatMessages;
    private int pos;
    /**
     * view
     */
    private RecyclerView content;
    private ImagePreviewAdapter adapter;

    /**
     * The message list and the start index travel in the arguments under "data" and "pos", which
     * onCreate reads back.
     */
    public static ImagePreviewFragment newInstance(ArrayList<ChatMessage> messages, int pos) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("data", messages);
        args.putInt("pos", pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            chatMessages = getArguments().getParcelableArrayList("data");
            // pos falls back to -1 when the key is missing.
            pos = getArguments().getInt("pos", -1);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_preview, container, false);
        content = view.findViewById(R.id.mRecyclerView);
        adapter = new ImagePreviewAdapter(chatMessages, getContext());
        adapter.setOnImageLongClickListener(new ImagePreviewAdapter.OnImageLongClickListener() {
            @Override
            public void onImageLongClick(View view) {
                // The dialog gets the long-pressed view as its image, and the URL it reads from
                // the QR code is passed to QRCodeUtils with this fragment's context.
                ChatDialogFragment dialogFragment = new ChatDialogFragment(new ChatDialogFragment.OnItemClick() {
                    @Override
                    public void readQRCode(String url) {
                        QRCodeUtils.regonize(getContext(), url);

                    }

                    @Override
                    public View getImageView() {
                        return view;
                    }
                });
                dialogFragment.show(getChildFragmentManager(), "ChatDialogFragment");
            }
        });
        // Snaps one page per fling. The override reports each target page to PreviewActivity and
        // then returns it unchanged, so snapping behaves as in a plain PagerSnapHelper.
        new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                int targetSnapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                if (getActivity() instanceof PreviewActivity) {
                    ((PreviewActivity) getActivity()).setPos(targetSnapPosition);
                }
                return targetSnapPosition;
            }

        }.attachToRecyclerView(content);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        linearLayoutManager.setStackFromEnd(true);
        // Integer.MIN_VALUE is LinearLayoutManager's invalid-offset marker, so this only asks for
        // pos to be brought into view. Because it is set before the adapter, the pending scroll is
        // applied at the first layout.
        linearLayoutManager.scrollToPositionWithOffset(pos, Integer.MIN_VALUE);
        content.setLayoutManager(linearLayoutManager);
        content.setAdapter(adapter);
        content.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Keep pos on the page that is shown once the snap has settled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getChildCount() > 0) {
                    int shown = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
                    if (shown != RecyclerView.NO_POSITION) {
                        pos = shown;
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // content type 4 is a video message
        if (null != adapter && adapter.getItemViewType(pos) == 4 && content.getChildAt(0) != null && content.getChildAt(0).findViewById(R.id.videoContent) instanceof VideoView) {
            VideoView videoView = content.getChildAt(0).findViewById(R.id.videoContent);
            videoView.pause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the VideoView that onPause paused, under the same checks, so the video goes on
        // when the fragment comes back.
        if (null != adapter && adapter.getItemViewType(pos) == 4 && content.getChildAt(0) != null && content.getChildAt(0).findViewById(R.id.videoContent) instanceof VideoView) {
            VideoView videoView = content.getChildAt(0).findViewById(R.id.videoContent);
            videoView.start();
        }
    }
}
