/*
 * Lists recommended strangers with a checkbox on each row and a select-all checkbox, and sends
 * friend requests for the chosen ids. Each onResume calls pushFriends, which fetches
 * recommendations through RCManager behind a loading dialog. It then either shows the empty layout
 * or hands the data to the adapter with nothing selected, and a failed fetch finishes the
 * activity. Tapping change_textview calls addPushFriends, which sends requests for the adapter's
 * id list and fetches a fresh list on success. The row callback and the select-all click keep the
 * header checkbox, change_textview's enabled state and the rows' selection flags in step.
 */
package com.sybeto.yidingdong.ui.chat;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.common.base.BaseActivity;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.Stranger;
import com.sybeto.yidingdong.R;
import com.yl.filemodule.dialog.LoadingDialog2;
import com.yl.filemodule.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class FindFriendForDPActivity extends BaseActivity implements View.OnClickListener {

    private ImageView nav;
    private Button complete_btn;
    private LinearLayout content_layout, no_content_layout;
    private RecyclerView recyclerView;
    private RecommendFriendAdapter findFriendAdapter;
    private TextView change_textview;

    /**
     * Current rows, shared by reference with the adapter after replaceAll; select-all writes flags
     * into this list, so it must be the one the adapter shows.
     */
    private ArrayList<Stranger> strangers = new ArrayList<>();
    private ArrayList<Stranger> select_strangers = new ArrayList<>();
    private ArrayList<String> userIds = new ArrayList<>();
    private int pageIndex = 1;
    private LoadingDialog2 loadingDialog;
    CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.parseColor("#EDEDED"));
        setContentView(R.layout.find_friend_for_dp);

        change_textview = (TextView) findViewById(R.id.change_textview);
        nav = (ImageView) findViewById(R.id.nav);
        complete_btn = (Button) findViewById(R.id.complete_btn);
        content_layout = (LinearLayout) findViewById(R.id.content_layout);
        no_content_layout = (LinearLayout) findViewById(R.id.no_content_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        change_textview.setOnClickListener(this);
        nav.setOnClickListener(this);
        complete_btn.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        findFriendAdapter = new RecommendFriendAdapter(strangers, this);
        recyclerView.setAdapter(findFriendAdapter);
        findFriendAdapter.setOnCheckedChange(new RecommendFriendAdapter.OnCheckedChange() {
            @Override
            public void OnCheckedChangeListener(ArrayList<String> userids, int pos, boolean isChecked) {
                Log.i("wqm", "userids.size()=" + userids.size());

                // Sending is possible only while at least one id is selected.
                if (userids.size() > 0) {
                    change_textview.setEnabled(true);
                } else {
                    change_textview.setEnabled(false);
                }

                // The header is checked only when this toggle was a check and the id count equals
                // the row count, e.g. five rows and the fifth id added; unchecking any row clears
                // it.
                if (isChecked && userids.size() == strangers.size()) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }
        });


        // Shows the dialog once here; the pushFriends call from onResume then finds it already
        // showing and leaves it.
        loadingDialog = LoadingDialog2.show(this, "获取中...");

        // A click listener rather than a checked-change listener, so setChecked calls from the row
        // callback or from pushFriends never trigger select-all.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets every row's flag before the adapter updates its selected ids, so the redraw
                // shows matching boxes.
                setSelect(strangers, checkBox.isChecked());

                if (checkBox.isChecked()) {
                    change_textview.setEnabled(true);
                } else {
                    change_textview.setEnabled(false);
                }

                findFriendAdapter.setSelectUserIds(checkBox.isChecked());


                // RecyclerView throws if it is notified while computing a layout, so the redraw is
                // skipped in that case.
                if (!recyclerView.isComputingLayout()) {
                    findFriendAdapter.notifyDataSetChanged();
                }
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches again each time the screen returns to the foreground, which also clears any
        // selection.
        pushFriends();
    }

    private void showDialog() {
        // Guards against a missing dialog and against showing it twice.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dissDialog() {
        loadingDialog.dismiss();
    }

    private void pushFriends() {
        showDialog();
        RCManager.getInstance().obtainPushFriends(null, new OnSimpleCallback<ArrayList<Stranger>>() {

            @Override
            public void onCallback(boolean success, String reason, ArrayList<Stranger> data) {
                // Dismissed before the result is checked, so success and failure both close it.
                dissDialog();
                if (success) {
                    Log.i("wqm", "data.size()=" + data.size());
                    // Fetched rows start unselected.
                    setSelect(data, false);
                    // On an empty result, strangers and the adapter keep the previous rows; only
                    // the layouts and the complete button change.
                    if (data.size() == 0) {
                        content_layout.setVisibility(View.GONE);
                        no_content_layout.setVisibility(View.VISIBLE);
                        complete_btn.setEnabled(false);
                        toast("没有更多朋友推荐了");
                    } else {
                        strangers = data;
                        content_layout.setVisibility(View.VISIBLE);
                        no_content_layout.setVisibility(View.GONE);
                        complete_btn.setEnabled(true);
                        // Resets the header checkbox and the send button to match the new,
                        // unselected rows.
                        checkBox.setChecked(false);
                        change_textview.setEnabled(false);
                        findFriendAdapter.replaceAll(strangers);
                    }
                } else {
                    toast(reason);
                    // A failed fetch closes the screen after showing the reason.
                    finish();
                }
            }
        });
    }

    /**
     * Writes the same flag into each item; an empty list does nothing.
     */
    private void setSelect(List<Stranger> data, boolean flag) {
        for (Stranger stranger : data) {
            stranger.setSelected(flag);
        }
    }

    private void addPushFriends() {
        showDialog();
        // Sends the adapter's live id list together with a greeting built from the current user's
        // nickname. Success triggers a fresh fetch, which replaces the rows and clears the
        // selection; on failure the selection is kept.
        RCManager.getInstance().sendAddPushFriends(findFriendAdapter.getUserids(),
                "我是" + RCManager.getInstance().getUser().getNickName(), new OnSimpleCallback<Boolean>() {

                    @Override
                    public void onCallback(boolean success, String reason, Boolean data) {
                        dissDialog();
                        if (success) {
                            pushFriends();
                        } else {
                            toast(reason);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav:
            // Both the back icon and the complete button only close the screen.
            case R.id.complete_btn:
                finish();
                break;
            case R.id.change_textview:
                Log.i("wqm", "onClick userids.size()=" + findFriendAdapter.getUserids());
                addPushFriends();
                break;
        }
    }
}
