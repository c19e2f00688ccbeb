/*
 * Builds a new group from the contacts passed in by the caller. It shows their icons in a
 * horizontal list and lets the user set a name and a cover image through other screens, whose
 * results come back through onActivityResult. Save builds the member id list, creates the group
 * through RCManager and returns RESULT_OK to the caller. The name text, the icons list and
 * imageUrl are the state shared between the pickers and the save handler.
 */
package com.sybeto.yidingdong.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.common.base.BaseActivity;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.model.ContactInfo;
import com.sybeto.yidingdong.ui.indexbar.GroupIconsAdapter;
import com.sybeto.yidingdong.view.RoundRectImageView;
import com.yl.filemodule.dialog.LoadingDialog2;
import com.yl.filemodule.utils.StatusBarUtil;

import java.util.ArrayList;

public class BuildGroupActivity extends BaseActivity {

    public static final String EXTRA_DATA_LIST = "EXTRA_DATA_LIST";
    public static final String EXTRA_DATA_LIST_ADD_NAME = "EXTRA_DATA_LIST_ADD_NAME";

    /**
     * The list is stored under the key "data", which onCreate reads back. RC is the request code
     * the caller receives with RESULT_OK once the group has been created.
     */
    public static void newInstance(Activity act,int RC,ArrayList<ContactInfo> data) {
        Intent it = new Intent(act, BuildGroupActivity.class);
        it.putExtra("data",data);
        act.startActivityForResult(it,RC);
    }

    private GroupIconsAdapter mIconAdapter;
    private RecyclerView iconRecyclerView;
    private ArrayList<ContactInfo> icons;
    private TextView groupName;
    private RoundRectImageView frontCoverImageView;
    private final int RC_PHONE_CONTACTS = 17;
    private final String[] PERMISSIONS = new String[]{"android.permission.READ_CONTACTS"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.parseColor("#EDEDED"));
        setContentView(R.layout.activity_build_group);
        findViewById(R.id.nav).setOnClickListener(view -> finish());
        mIconAdapter = new GroupIconsAdapter(this,true);
        iconRecyclerView = findViewById(R.id.icon_layout);
        frontCoverImageView = findViewById(R.id.frontCoverImageView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        iconRecyclerView.setLayoutManager(layoutManager);
        iconRecyclerView.setAdapter(mIconAdapter);


        if (getIntent() != null) {
            // icons keeps whatever was stored under "data". The adapter and the save handler both
            // read this same list.
            icons = (ArrayList<ContactInfo>) getIntent().getSerializableExtra("data");
        }
        mIconAdapter.updateListView(icons);

        groupName = findViewById(R.id.groupName);

        findViewById(R.id.groupHolder).setOnClickListener(view -> {

            // Request code 130 matches the name branch in onActivityResult, which writes the
            // returned name into groupName.
            ModifyGroupNameActivity.newInstance(this,groupName.getText().toString(),"","",130);

        });

        findViewById(R.id.frontCover_layout).setOnClickListener(view -> {

            FrontCoverActivity.newInstance(this,"","","groupId");

        });

        findViewById(R.id.saveAndExit).setOnClickListener(view -> {

            // Slot 0 always holds the current user's uid, so the first list entry's own friend id
            // is never read. For example, with three entries the ids are [own uid, entry 1's
            // userId, entry 2's userId].
            String[] ids = new String[icons.size()];
            for (int i = 0; i < icons.size(); i++) {
                if (i == 0){
                    ids[0] = RCManager.getInstance().getUser().getUid();
                }else{
                    ids[i] = icons.get(i).getFriend().getUserId();
                }
            }

            LoadingDialog2 dialog2 = LoadingDialog2.show(this,"发送中...");

            // imageUrl is still "" here if no cover result has arrived.
            RCManager.getInstance().createGroup(groupName.getText().toString(), ids, imageUrl,
                    new OnSimpleCallback<String>() {
                        @Override
                        public void onCallback(boolean success, String msg, String data) {

                            dialog2.dismiss();

                            // On success the toast text is replaced with a fixed success message.
                            // On failure it shows the message from createGroup.
                            if (success){
                                setResult(RESULT_OK);
                                finish();

                                msg = "创建成功";
                            }
                            toast(msg);
                        }
                    }
            );
        });
    }

    /**
     * Holds the cover URL from the last result with request code 110, and starts empty.
     */
    private String imageUrl = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so cancelling a picker keeps the previous name
        // or cover.
        if (resultCode == RESULT_OK){
            if (requestCode == 130){
                String newName = data.getStringExtra("EXTRA_GROUP_NAME");
                groupName.setText(newName);
            }else if (requestCode == 110){
                // The URL is kept only if the result carries an "imageUrl" extra; it is then
                // loaded into the cover view.
                if (data.hasExtra("imageUrl")){
                    imageUrl = data.getStringExtra("imageUrl");

                    Glide.with(this).load(imageUrl).into(frontCoverImageView);

                }
            }
        }
    }
}
