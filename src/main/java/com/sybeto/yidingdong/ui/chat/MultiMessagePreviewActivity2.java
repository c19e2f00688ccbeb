/*
 * Shows the links of one chat message as full-screen pages that swipe sideways, with a
 * "current/total" page counter. The message arrives as an intent extra, and its link list feeds
 * both the adapter and the counter. A page change is caught in two places: the snap helper when a
 * fling picks a target, and the scroll listener when scrolling settles. Both stop audio, move pos,
 * rebind that item and pass pos to the adapter. The lifecycle handlers pause or resume the video
 * or music on page pos, stop music on stop, and release it on destroy.
 */
package com.sybeto.yidingdong.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.yidingdong.R;

public class MultiMessagePreviewActivity2 extends AppCompatActivity {

    private RecyclerView linkRecyclerView;
    private LinkInfoPreviewAdapter2 adapter;
    /**
     * Index of the current page. It starts at 0 and is updated whenever a page is snapped to. The
     * pause and resume handlers act on this page.
     */
    private int pos;
    /**
     * Parcelled message read from the intent. The size of its link list is the page count and the
     * counter's denominator.
     */
    private ChatMessage msg;
    private TextView pageNumber;


    /**
     * Starts the activity rather than returning an instance. The extra key must match the one
     * onCreate checks, or the activity finishes at once.
     */
    public static void newInstance(Context context, ChatMessage msg) {
        Intent intent = new Intent(context, MultiMessagePreviewActivity2.class);
        intent.putExtra("ChatMessage", msg);
        context.startActivity(intent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
        setContentView(R.layout.activity_multi_message_preview2);
        pageNumber = findViewById(R.id.pageNumber);
        // Without the "ChatMessage" extra nothing is set up and the activity finishes, so adapter
        // stays null and every lifecycle handler skips its work.
        if (getIntent() != null && getIntent().hasExtra("ChatMessage")) {
            msg = getIntent().getParcelableExtra("ChatMessage");
            // The counter starts on the first page, for example "1/3" for a message with three
            // links.
            pageNumber.setText("1/" + msg.getLinkInfoArray().size());
            // This override runs only after the helper is attached below, by which time the
            // adapter exists. It records the fling's target as the new current page.
            PagerSnapHelper snapHelper = new PagerSnapHelper() {
                @Override
                public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                    int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                    // Audio is stopped only when the fling lands on a page other than the current
                    // one. A fling that settles back on the same page keeps playing.
                    if (pos != position) {
                        if(null!=adapter)
                        adapter.stopMusic();
                    }
                    pos = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                    // The counter is 1-based: landing on index 1 of 3 links shows "2/3".
                    pageNumber.setText((pos + 1) + "/" + msg.getLinkInfoArray().size());
                    Log.d("fx_pos", "pos-->" + pos + "size--->" + (msg == null ? 0 : msg.getLinkInfoArray().size()));
                    // The target item is rebound, and its index is then handed to the adapter as
                    // the current position.
                    adapter.notifyItemChanged(pos);
                    adapter.setcPos(pos);
                    return pos;
                }
            };

            linkRecyclerView = findViewById(R.id.linkRecyclerView);
            // With the view cache set to zero, pages that leave the screen are not held in the
            // cache, so a returning page is bound again.
            linkRecyclerView.setItemViewCacheSize(0);
            adapter = new LinkInfoPreviewAdapter2(this, msg.getContentId(), msg.getChatType(), msg.getLinkInfoArray());
            // Act 0 turns off nested scrolling while the seek bar is being touched, and act 1
            // turns it back on. Any other value is ignored.
            adapter.setSwipeProhibited(new LinkInfoPreviewAdapter2.NoticeSwipeProhibited() {
                @Override
                public void onSeekBarTouched(int act) {
                    if(act==0){
                        linkRecyclerView.setNestedScrollingEnabled(false);
                    }else if(act==1){
                        linkRecyclerView.setNestedScrollingEnabled(true);
                    }
                }
            });
            snapHelper.attachToRecyclerView(linkRecyclerView);
            // PagerSnapHelper asks for a target position only on a fling, so a slow drag that
            // settles on a page is caught here once scrolling goes idle. If the fling path already
            // moved pos to that page, the equality check ends early and the update is not
            // repeated.
            linkRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    View snapView = lm == null ? null : snapHelper.findSnapView(lm);
                    if (snapView == null) return;
                    int position = lm.getPosition(snapView);
                    if (position == RecyclerView.NO_POSITION || position == pos) return;
                    adapter.stopMusic();
                    pos = position;
                    pageNumber.setText((pos + 1) + "/" + msg.getLinkInfoArray().size());
                    adapter.notifyItemChanged(pos);
                    adapter.setcPos(pos);
                }
            });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            linearLayoutManager.setStackFromEnd(true);
            // pos is still 0 here, so this asks for the first page.
            linearLayoutManager.scrollToPositionWithOffset(pos, Integer.MIN_VALUE);
            linkRecyclerView.setLayoutManager(linearLayoutManager);
            linkRecyclerView.setAdapter(adapter);
        } else
            finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adapter != null)
            adapter.stopMusic();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // View type 4 is handled as video and type 2 as music. The VideoView is looked for in
            // the RecyclerView's first attached child, which is taken to be page pos.
            if (adapter.getItemViewType(pos) == 4) {

                if (linkRecyclerView.getChildAt(0) != null && linkRecyclerView.getChildAt(0).findViewById(R.id.videoView) instanceof VideoView)
                    ((VideoView) linkRecyclerView.getChildAt(0).findViewById(R.id.videoView)).pause();
            } else if (adapter.getItemViewType(pos) == 2) {
                adapter.stopMusic();

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // Mirrors onPause: restarts the same video, or restarts music for a type 2 page.
            if (adapter.getItemViewType(pos) == 4) {
                if (linkRecyclerView.getChildAt(0) != null && linkRecyclerView.getChildAt(0).findViewById(R.id.videoView) instanceof VideoView)
                    ((VideoView) linkRecyclerView.getChildAt(0).findViewById(R.id.videoView)).start();
            } else if (adapter.getItemViewType(pos) == 2) {
                adapter.startMusic();

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onStop has already stopped playback, and this frees the adapter's player.
        if (adapter != null)
            adapter.releaseMusic();
    }
}
