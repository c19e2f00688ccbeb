/*
 * Shows pending meeting invitations, which live in a static list that other code fills and prunes
 * through the static methods, and lets the user accept one invite or reject them all. Tapping a
 * row asks the server for the meeting owner's balance, and the enter button is enabled only when
 * that balance is positive. Entering accepts the selected invite through a MeetingProcessor, opens
 * the group video call and rejects every invite still pending. The list outlives the activity, so
 * update and onStart bring the adapter back in line and arm a 60-second auto-reject for each
 * invite, and the activity finishes once the list is empty.
 */
package com.sybeto.yidingdong.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.common.utils.DensityUtil;
import com.sybeto.rclib.MeetingProcessor;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.meeting.MeetingBalanceInfo;
import com.sybeto.rclib.model.meeting.MeetingState;
import com.sybeto.rclib.voip.listener.OnAcceptInviteCallback;
import com.sybeto.rclib.voip.model.MeetingExtraInfo;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.util.SoundPoolTools;
import com.yl.filemodule.dialog.LoadingDialog2;

import java.util.ArrayList;

public class InviterListActivity extends AppCompatActivity {
    RecyclerView mRecyclerView;
    InviterListAdapter    listAdapter;
    /** 邀请信息列表 */
    private static ArrayList<MeetingExtraInfo> extraInfos = new ArrayList<>();
    /**
     * Bound to the main looper, so the delayed rejects run on the UI thread, where they can
     * refresh the adapter and call finish.
     */
    private Handler    handler = new Handler(Looper.getMainLooper());
    private Button enterBtn;

    public static void newInstance(Activity context) {
        context.startActivity(new Intent(context, InviterListActivity.class));
    }
    /**
     * Nothing checks for duplicates, so adding the same invite twice shows it in two rows.
     */
    public static void addMeetingExtraInfo(MeetingExtraInfo meetingExtraInfo){
        extraInfos.add(meetingExtraInfo);
    }
    /**
     * Matches on meetingId rather than on equals, so a different instance describing the same
     * meeting still removes the stored one. Only the first match is removed, and the break ends
     * the for-each right after the removal, before the iterator could throw
     * ConcurrentModificationException. The adapter is not refreshed here; update does that.
     */
    public static void deleteData(MeetingExtraInfo meetingExtraInfo){
        Log.i("wqm", "已解散meetingExtraInfo.meetingId" + meetingExtraInfo.meetingId);
        for (MeetingExtraInfo extraInfo :
                extraInfos) {
            if (TextUtils.equals(meetingExtraInfo.meetingId, extraInfo.meetingId)) {
                Log.i("wqm", "列表存在的已解散meetingExtraInfo.meetingId" + meetingExtraInfo.meetingId);
                extraInfos.remove(extraInfo);
                break;
            }
        }

    }

    /**
     * Depends on MeetingExtraInfo.equals. It returns true only when an element was actually
     * removed, and rejectInvite uses that result to decide whether to call the server.
     */
    public static boolean removeMeetingExtraInfo(MeetingExtraInfo meetingExtraInfo) {
        return extraInfos.remove(meetingExtraInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.activity_inviter_list);
         enterBtn = findViewById(R.id.enter_btn);
        mRecyclerView = findViewById(R.id.mRecyclerView);

        listAdapter = new InviterListAdapter(this);// 创建Adapter
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The divider is a transparent 50-pixel shape, so it shows as a 50 px gap between rows
        // rather than as a visible line.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL); //创建分隔线
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.getPaint().setColor(Color.TRANSPARENT);
        shapeDrawable.setIntrinsicHeight(50);
        dividerItemDecoration.setDrawable(shapeDrawable);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setAdapter(listAdapter);
        if (extraInfos.size()>0) {
            listAdapter.updateListView(extraInfos);
        }
        listAdapter.setOnItemClickListener(new InviterListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MeetingExtraInfo info) {
                // Each tap repeats the balance query for the tapped invite, and the reply decides
                // the state of the shared enter button. When the query fails, the button keeps its
                // previous state.
                RCManager.getInstance().getMeetingInfoBalance(info.groupId, info.getOwnerMember().userId, new OnSimpleCallback<MeetingBalanceInfo>() {
                    @Override
                    public void onCallback(boolean success, String error, MeetingBalanceInfo data) {
                        MeetingBalanceInfo balanceInfo = data;
                        if (success) {
                            // A balance of 0 or below disables the button and shows the two-line
                            // top-up hint in its place.
                            if (balanceInfo.balance > 0) {
                                enterBtn.setEnabled(true);
                                enterBtn.setText("进入");
                            } else {
                                SpannableString spannableString = new SpannableString("余额不足\n请到【设置】中进行充值");
                                // The span starts at index 5, which skips the four characters of
                                // the first line and its newline, so only the second line is drawn
                                // at 9dp.
                                spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(InviterListActivity.this,9.0F)), 5, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                enterBtn.setEnabled(false);
                                enterBtn.setText(spannableString);
                            }
                        }
                    }
                });
            }
        });

        enterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetingExtraInfo info = listAdapter.getSelectedInfo();
                // The selection may still point at an invite that has since been removed, for
                // example by a timer or a dissolve, so it must also still be in the list.
                if(info==null || !extraInfos.contains(info)){
                    Toast.makeText(InviterListActivity.this, "请选择一个视频会议", Toast.LENGTH_SHORT).show();
                    return;
                }
                LoadingDialog2 dialog2 = LoadingDialog2.show(InviterListActivity.this, "请求中...");
                MeetingProcessor processor = new MeetingProcessor(info.groupId, info.meetingId,
                        info.roomId);
                processor.acceptInvite(new OnAcceptInviteCallback() {
                    @Override
                    public void onMeetingRunning() {
                        // The accepted invite is removed first so that the loop below does not
                        // reject it.
                        InviterListActivity.removeMeetingExtraInfo(info);
                        dialog2.dismiss();
                        AgoraGroupVideoCallActivity.newInstance(InviterListActivity.this, processor);
                        if (extraInfos.size()>0){
                            for (int i = 0; i <extraInfos.size() ; i++) {
                                // Rejects every other pending invite and ignores each result, then
                                // empties the shared list.
                                RCManager.getInstance().rejectInvite(extraInfos.get(i).meetingId, new OnSimpleCallback<MeetingState>() {
                                   @Override
                                   public void onCallback(boolean success, String error, MeetingState data) {

                                   }
                               });
                            }
                            extraInfos.clear();
                        }
                        finish();
                    }

                    @Override
                    public void onMeetingDestroy() {
                        Toast.makeText(InviterListActivity.this, "视频会议已结束", Toast.LENGTH_SHORT).show();
                        // Drops the ended meeting and refreshes the rows, and the activity stays
                        // open while other invites are still pending.
                        removeMeetingExtraInfo(info);
                        listAdapter.updateListView(extraInfos);

                        dialog2.dismiss();
                        if (extraInfos.size() > 0) {
                            return;
                        }
                        finish();
                    }

                    @Override
                    public void onError(String error) {
                        // Handled the same way as a destroyed meeting, and the error text is not
                        // shown to the user.
                        removeMeetingExtraInfo(info);
                        listAdapter.updateListView(extraInfos);
                        dialog2.dismiss();
                        if (extraInfos.size() > 0) {
                            return;
                        }
                        finish();
                    }
                });
            }
        });

        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectAll();
            }
        });
        SoundPoolTools.createSoundPoolIfNeeded(this,"ring.mp3");
    }
    private void rejectAll() {
        // rejectInvite removes from extraInfos, so iterate over a copy
        for (MeetingExtraInfo info : new ArrayList<>(extraInfos)) {
            rejectInvite(info);
        }
    }

    /**
     * The server reject is sent only when this call actually removed the invite, so repeated
     * timers or close taps do not send it twice. The empty-list check runs in both cases.
     */
    private void rejectInvite(MeetingExtraInfo info) {
        if (removeMeetingExtraInfo(info)) {
            if (listAdapter != null) {
                listAdapter.updateListView(extraInfos);
            }
            RCManager.getInstance().rejectInvite(info.meetingId, null);
        }
        if (extraInfos.size() == 0) {
            finish();
        }
    }

    public void removeAfter60s(final MeetingExtraInfo info) {
        // 60000 ms is 60 seconds. If the invite was accepted or removed in the meantime, the
        // runnable only reaches the empty-list check.
        handler.postDelayed(() -> rejectInvite(info), 60000L);
    }

    /**
     * Finishes as soon as the list is empty, yet it still posts a refresh 100 ms later whenever
     * the views exist.
     */
    public void update() {
        Log.i("wqm", "列表存在的已解散meetingExtraInfo extraInfos.size()=" + extraInfos.size());
        if (extraInfos.size() == 0) {
            finish();
        }
        if (listAdapter!=null&&mRecyclerView!=null) {
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listAdapter.updateListView(extraInfos);

                }
            },100);
        }

    }

    @Override
    protected void onDestroy() {
        SoundPoolTools.releaseSoundPool();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // The sound pool is released whenever the activity leaves the screen, and onDestroy
        // releases it again.
        SoundPoolTools.releaseSoundPool();
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start arms a fresh 60-second timer for every invite, counted from this start.
        for (MeetingExtraInfo meetingExtraInfo : extraInfos) {
            removeAfter60s(meetingExtraInfo);
        }
    }
}
