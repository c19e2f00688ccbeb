/*
 * Shows the friend requests fetched through RCManager in a list, with entry points to search for
 * contacts or go back. onCreate wires two RecyclerViews, each with its own LinearLayoutManager and
 * adapter, and hides both section headers. onResume then calls getInvites, so the list reloads
 * every time the screen comes to the front, including after returning from the search screen.
 * getInvites clears the shared lists, parses each invite's time with sdf and hands the parsed
 * entries to the near adapter.
 */
package com.sybeto.yidingdong.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.common.base.BaseActivity;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.InviteInfo;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.ui.indexbar.FriendMessageConfirmadapter;
import com.yl.filemodule.utils.StatusBarUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FriendMessageConfirmAcitivty extends BaseActivity implements View.OnClickListener {

    private RecyclerView rootRecyclerView_near,rootRecyclerView_befor;
    private LinearLayoutManager mManager,mManager2;
    private FriendMessageConfirmadapter mAdapter_near,mAdapter_befor;
    private Context context;
    private ArrayList<InviteInfo> infos;
    private ArrayList<InviteInfo> inviteInfos_near=new ArrayList<>();
    private ArrayList<InviteInfo> inviteInfos_befor=new ArrayList<>();
    private RelativeLayout add_friend_layout;
    private ImageView imageView_back;
    /**
     * Parses invite times. A time string not in exactly this pattern makes parse throw, and that
     * invite is dropped from the list.
     */
    private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private RelativeLayout layout_befor,layout_near;

    /**
     * Uses a plain startActivity with no extras and expects no result, so any Context can launch
     * this screen.
     */
    public static void newInstance(Context context) {
        Intent intent = new Intent(context, FriendMessageConfirmAcitivty.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.parseColor("#EDEDED"));
        context = this;
        setContentView(R.layout.friend_message_confirm_layout);
        mManager = new LinearLayoutManager(context);
        mManager2 = new LinearLayoutManager(context);
        rootRecyclerView_near = (RecyclerView) findViewById(R.id.book_layout_near);
        rootRecyclerView_near.setLayoutManager(mManager);
        rootRecyclerView_befor = (RecyclerView) findViewById(R.id.book_layout_befor);
        rootRecyclerView_befor.setLayoutManager(mManager2);
        layout_befor=(RelativeLayout)findViewById(R.id.layout_befor);
        layout_near=(RelativeLayout)findViewById(R.id.layout_near);
        // Both sections stay invisible until a successful fetch makes the near section visible. A
        // failed fetch leaves them hidden.
        layout_near.setVisibility(View.INVISIBLE);
        layout_befor.setVisibility(View.INVISIBLE);
        infos = new ArrayList<>();
        mAdapter_near = new FriendMessageConfirmadapter(context);
        rootRecyclerView_near.setAdapter(mAdapter_near);
        mAdapter_befor = new FriendMessageConfirmadapter(context);
        rootRecyclerView_befor.setAdapter(mAdapter_befor);
        add_friend_layout=(RelativeLayout)findViewById(R.id.add_friend_layout);
        add_friend_layout.setOnClickListener(this);
        imageView_back=(ImageView)findViewById(R.id.nav);
        imageView_back.setOnClickListener(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Fetching here rather than in onCreate keeps the list current after the search screen or
        // any other activity returns.
        getInvites();
    }

    private void getInvites() {
        RCManager.getInstance().getInvites(1, new OnSimpleCallback<ArrayList<InviteInfo>>() {
            @Override
            public void onCallback(boolean success, String s, ArrayList<InviteInfo> inviteInfos) {
                if (success){
                    // Clearing before refilling stops entries from piling up across repeated
                    // onResume fetches.
                    infos.clear();
                    inviteInfos_befor.clear();
                    inviteInfos_near.clear();
                    for (int i = 0; i < inviteInfos.size(); i++) {
                        InviteInfo   info=inviteInfos.get(i);
                        String inviteTime=info.getInviteTime();
                        Log.i("wqm","申请时间 invitetime="+inviteTime);
                        try {
                            Date date= sdf.parse(inviteTime);
                            Date currentDate=new Date();
                            // Counts whole minutes between now and the invite, truncated by
                            // integer division: 150000 ms apart gives 2. The value is only logged.
                            long diffMinutes = (currentDate.getTime() - date.getTime())/ (60 * 1000);
                            Log.i("wqm","申请时间相差时间："+diffMinutes);
                            // This line is reached only when parsing succeeded, so every invite
                            // with a readable time lands in the near list whatever its age.
                            inviteInfos_near.add(info);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    layout_near.setVisibility(View.VISIBLE);
                    mAdapter_near.updateListView(inviteInfos_near);
                }else {
                    // On failure the lists and adapters keep whatever the last successful fetch
                    // gave them.
                    toast("获取数据失败，请检查网络后重试");
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Clicks on the add-friend row open contact search, and the back icon closes this screen.
        switch (v.getId()) {
            case R.id.add_friend_layout:
               SearchContactsActivity.newInstance(this,120);
                break;
            case R.id.nav:
               finish();
                break;
        }
    }
}
