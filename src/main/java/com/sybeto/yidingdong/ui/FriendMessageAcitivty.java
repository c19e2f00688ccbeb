/*
 * Lists incoming friend invitations and links to the contact search screen. Two RecyclerViews,
 * each with its own FriendMessageadapter, form a recent section and an earlier section, and both
 * start hidden. Every onResume fetches the invites again through RCManager, rebuilds the lists
 * from scratch in the callback and shows the recent section. The back icon closes the screen, and
 * the add-friend row opens SearchContactsActivity.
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
import com.sybeto.yidingdong.ui.indexbar.FriendMessageadapter;
import com.yl.filemodule.utils.StatusBarUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FriendMessageAcitivty extends BaseActivity implements View.OnClickListener {


    private RecyclerView rootRecyclerView_near;
    private RecyclerView rootRecyclerView_befor;
    private FriendMessageadapter mAdapter_near;
    private FriendMessageadapter mAdapter_befor;
    private Context context;
    private ArrayList<InviteInfo> infos;
    private LinearLayoutManager mManager, mManager2;
    private ArrayList<InviteInfo> inviteInfos_near = new ArrayList<>();
    private ArrayList<InviteInfo> inviteInfos_befor = new ArrayList<>();
    /**
     * The pattern must match the invite times sent back by the server; a time in any other form
     * throws ParseException, and that invite is skipped.
     */
    private SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private RelativeLayout add_friend_layout;
    private ImageView imageView_back;
    private RelativeLayout layout_befor;
    private RelativeLayout layout_near;
     public FriendMessageAcitivty() {

     }

     /**
      * Plain startActivity, so no result goes back to the caller.
      */
     public static void newInstance(Context context) {
         Intent intent = new Intent(context, FriendMessageAcitivty.class);
         context.startActivity(intent);
     }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         StatusBarUtil.setColor(this, Color.parseColor("#EDEDED"));
         context = this;
         setContentView(R.layout.friend_message_layout);
         mManager = new LinearLayoutManager(context);
         mManager2 = new LinearLayoutManager(context);
         rootRecyclerView_near = findViewById(R.id.book_layout_near);
         rootRecyclerView_near.setLayoutManager(mManager);
         rootRecyclerView_befor = findViewById(R.id.book_layout_befor);
         rootRecyclerView_befor.setLayoutManager(mManager2);
         layout_befor = findViewById(R.id.layout_befor);
         layout_near = findViewById(R.id.layout_near);
         // Both sections stay hidden until the first successful load and remain hidden if the load
         // fails.
         layout_near.setVisibility(View.INVISIBLE);
         layout_befor.setVisibility(View.INVISIBLE);
         infos = new ArrayList<>();
         mAdapter_near = new FriendMessageadapter(context);
         rootRecyclerView_near.setAdapter(mAdapter_near);
         mAdapter_befor = new FriendMessageadapter(context);
         rootRecyclerView_befor.setAdapter(mAdapter_befor);
         add_friend_layout = findViewById(R.id.add_friend_layout);
         add_friend_layout.setOnClickListener(this);
         imageView_back = findViewById(R.id.nav);
         imageView_back.setOnClickListener(this);
     }

     @Override
     public  void onResume(){
         super.onResume();
         // Fetching here instead of in onCreate reloads the list each time the user comes back
         // from another screen.
         getInvites();

     }

     private void getInvites() {
         RCManager.getInstance().getInvites(0, new OnSimpleCallback<ArrayList<InviteInfo>>() {
             @Override
             public void onCallback(boolean status, String message, ArrayList<InviteInfo> data) {
                 if (status) {
                     // Clearing before refilling stops repeated onResume calls from duplicating
                     // rows.
                     infos.clear();
                     inviteInfos_befor.clear();
                     inviteInfos_near.clear();
                      for (int i = 0; i < data.size(); i++) {
                          InviteInfo inviteInfo = data.get(i);
                          String inviteTime= inviteInfo.getInviteTime();
                          Log.i("wqm", "申请时间 invitetime="+inviteTime);
                          try {
                              Date inviteTime_date = sdf.parse(inviteTime);
                              // Age of the invite in milliseconds. The division below truncates:
                              // 10:00:00 to 10:05:30 is 330000 ms, which gives 5 minutes. The
                              // minutes are only logged, and every invite whose time parses goes
                              // into the recent list.
                              long diff = (new Date()).getTime() - inviteTime_date.getTime();

                              long between_minutes = diff / (1000 * 60 ); // 两个时间间隔几分钟
                              Log.i("wqm", "申请时间相差时间："+between_minutes);
                              inviteInfos_near.add(inviteInfo);
                          }catch (ParseException r){
                              r.printStackTrace();
                          }
                    }
                     layout_near.setVisibility(View.VISIBLE);
                     // Passes the rebuilt list to the recent adapter; the earlier list was cleared
                     // above, and no update is made to its adapter here.
                     mAdapter_near.updateListView(inviteInfos_near);
                 } else {
                     // toast comes from BaseActivity; on failure the lists and sections keep their
                     // previous contents.
                     toast("获取数据失败，请检查网络后重试");
                 }
             }
         });
     }

     @Override
     public void onClick(View view) {
         switch (view.getId()) {
             case R.id.add_friend_layout:
                 // Started with request code 120; on return, onResume reloads the invites.
                 SearchContactsActivity.newInstance(this, 120);
                 break;
             case R.id.nav:
                 finish();
                 break;
             }
     }
}
