/*
 * Lets the user pick group members to invite into a group video meeting, then sends the
 * invitations. The screen is started for a result with a group, a MeetingProcessor, a pay mode and
 * a price. onCreate shows the billing text, seeds the selected-icons list with the current user
 * and wires the views, and the first onResume loads the group's members into infos. Checking rows,
 * using the select-all box or removing an icon keeps infos, icons, the two per-type counters and
 * the confirm button in step. Confirm sends the ids in icons, minus the current user, through the
 * processor and opens the call screen on success.
 */
package com.sybeto.yidingdong.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.rclib.MeetingProcessor;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.Friend;
import com.sybeto.rclib.model.GMemberResult;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.rclib.voip.listener.OnInviteCallback;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.model.ContactInfo;
import com.sybeto.yidingdong.ui.indexbar.CharacterParser;
import com.sybeto.yidingdong.ui.indexbar.DividerItemDecoration;
import com.sybeto.yidingdong.ui.indexbar.GroupIconsAdapter;
import com.sybeto.yidingdong.ui.indexbar.GroupMemberContactsAdapter;
import com.sybeto.yidingdong.view.IconLayoutManager;
import com.yl.filemodule.dialog.LoadingDialog2;
import com.yl.filemodule.utils.StatusBarUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 管理员：可以选个人，可以选大屏用户，
 * 普通用户：只可以选个人。
 */
public class GroupVideoMemberActivity extends AppCompatActivity implements GroupMemberContactsAdapter.ContactsListener,
        GroupIconsAdapter.ContactsListener {

    EditText searchEditText;
    private RecyclerView rootRecyclerView;
    private CharacterParser characterParser;
    private LinearLayoutManager mManager;
    private GroupMemberContactsAdapter mAdapter;
    /**
     * Every member of the group as loaded from the server. The list rows and search results are
     * drawn from it, and the current user's entry is marked checked when loaded.
     */
    private ArrayList<ContactInfo> infos;
    private TextView selectAll;
    private CheckBox selectAll_checkBox;

    /**
     * Guards onResume so the member list is fetched only on the first resume of this instance.
     */
    private boolean isFirst = true;

    private final static String GROUP = "group";
    private static final String MEETING_SERIALIZABLE = "meetingSerializable";
    /**
     * Request code passed to startActivityForResult, so the caller can match this screen's result.
     */
    private final static int CODE_GROUPVIDEOMEMBERACTIVITY = 31;

    /**
     * Static so the static isAllowSelectionOfLargeScreen can read it. It is set in onCreate, so
     * that method depends on an instance having been created, and each new instance overwrites it.
     */
    private static com.sybeto.rclib.model.YLGroup group;
    //已选择的人
    private ArrayList<ContactInfo> selectedList = new ArrayList<>();

    private GroupIconsAdapter mIconAdapter;
    /**
     * Selected members shown in the icon strip, starting with the current user's own entry added
     * by addOwnInfo. Its size drives the confirm label, the enabled state and the limit of 16.
     */
    private ArrayList<ContactInfo> icons;
    private RecyclerView iconRecyclerView;

    private TextView save;

    /**
     * Counts of selected members by Friend userType: 0 counts as general and any other value as
     * large screen. They are adjusted on each add or remove.
     */
    private int generalUser = 0;
    private int largeScreenUsers;
    private boolean deleteContact;
    private boolean isFromManagerPage;
    MeetingProcessor processor;

    private static final String PAYMODE = "paymode";
    private static final String PRICE = "price";
    private double price;

    private int payMode;
    private TextView txtPaymode;

    /**
     * Group and processor are read back with getSerializableExtra in onCreate, so both must travel
     * as Serializable extras.
     */
    public static void newInstance(Activity context,
                                   YLGroup group,
                                   MeetingProcessor processor, int payMode,
                                   double price) {
        Intent intent = new Intent(context, GroupVideoMemberActivity.class);
        intent.putExtra(GROUP, group);
        intent.putExtra("processor", processor);
        intent.putExtra(PAYMODE, payMode);
        intent.putExtra(PRICE, price);
        context.startActivityForResult(intent, CODE_GROUPVIDEOMEMBERACTIVITY);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.BLACK);
        setContentView(R.layout.activity_group_video_member);
        if (getIntent() == null || getIntent().getSerializableExtra(GROUP) == null) {
            finish();
        }
        characterParser = CharacterParser.getInstance();
        infos = new ArrayList<>();
        icons = new ArrayList<>();
        group = (YLGroup) getIntent().getSerializableExtra(GROUP);
        processor = (MeetingProcessor) getIntent().getSerializableExtra("processor");
        payMode = getIntent().getIntExtra(PAYMODE, 0);
        price = getIntent().getDoubleExtra(PRICE, 0);

        txtPaymode = findViewById(R.id.paymode);

        switch (payMode) {
            case 0://各自计费
                txtPaymode.setText("发起方与参会方各自按时计费");
                break;
            case 1://打赏，正价为参会方付给发起方，负价为发起方付给参会方
                // Mode 1 shows the absolute price to two decimals. For example, 1.5 shows 1.50
                // with the participants-pay wording, while -1.5 shows 1.50 with the initiator-pays
                // wording; zero also takes the initiator-pays branch. Any other mode leaves the
                // text as set in the layout.
                String amt = new DecimalFormat("0.00").format(Math.abs(price));

                if (price > 0) {
                    txtPaymode.setText("参会方向发起方打赏（" + amt + " 元/分钟、方）");
                } else {
                    txtPaymode.setText("发起方向参会发方打赏（" + amt + " 元/分钟、方）");
                }
                break;
            case 2:
                txtPaymode.setText("发起方承担全部参会人费用");
                break;
        }


        // save must be looked up before addOwnInfo runs, because that method calls
        // updateSaveButtonText, which sets the button's text.
        save = findViewById(R.id.confirm_btn);

        addOwnInfo();

        save.setOnClickListener(v -> {
            startMeeting();
        });

        selectAll = findViewById(R.id.selectAll);
        selectAll_checkBox = findViewById(R.id.selectAll_checkBox);

        findViewById(R.id.nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectAll_checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the box's state after the click, so ticking selects everyone eligible and
                // unticking clears them.
                selectAll(selectAll_checkBox.isChecked());
            }
        });


        rootRecyclerView = (RecyclerView) findViewById(R.id.book_layout);
        mManager = new LinearLayoutManager(this);
        rootRecyclerView.setLayoutManager(mManager);
        rootRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        mAdapter = new GroupMemberContactsAdapter(this, true);
        mAdapter.setContactsListener(this);
        rootRecyclerView.setAdapter(mAdapter);

        mIconAdapter = new GroupIconsAdapter(this, true);
        iconRecyclerView = findViewById(R.id.icon_layout);
        LinearLayoutManager linearLayoutManager = new IconLayoutManager(this);
        // Stacking from the end keeps the newest icons in view at the right edge of the horizontal
        // strip.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.scrollToPositionWithOffset(mIconAdapter.getItemCount() - 1, Integer.MIN_VALUE);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        iconRecyclerView.setLayoutManager(linearLayoutManager);
        mIconAdapter.setContactsListener(this);
        iconRecyclerView.setAdapter(mIconAdapter);
        // Shows the own entry added above before the member list arrives.
        mIconAdapter.updateListView(icons);


        searchEditText = (EditText) findViewById(R.id.et_book_search);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including clearing the field, which restores the full list.
                filterData(s.toString());
            }
        });
    }

    private void startMeeting() {

        if (processor == null) {
            return;
        }

        // The current user is skipped because the invite goes to the others; with only the own
        // entry present this list is empty.
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < icons.size(); i++) {
            if (!RCManager.getInstance().getUser().getUid().equals(icons.get(i).getFriend().getUserId())) {
                list.add(icons.get(i).getFriend().getUserId());
            }
        }

        LoadingDialog2 loadingDialog2 = LoadingDialog2.show(this, "发送中...");
        // Each callback dismisses the loading dialog first. On success the call screen opens and
        // this screen is closed through onBackPressed.
        processor.sendInvite2MeetingByPhone(list, new OnInviteCallback() {

            @Override
            public void onRoomIsBusy() {
                loadingDialog2.dismiss();
                Toast.makeText(GroupVideoMemberActivity.this, "该群组会议室已被占用", android.widget.Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String roomUid) {
                //邀请发送成功，启动会议页
                loadingDialog2.dismiss();
                AgoraGroupVideoCallActivity.newInstance(GroupVideoMemberActivity.this, processor);
                onBackPressed();
            }

            @Override
            public void onError(String reason) {
                loadingDialog2.dismiss();
                Toast.makeText(GroupVideoMemberActivity.this, reason, android.widget.Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Rebuilds the visible list from infos. An empty query shows everyone in loaded order;
     * otherwise a member matches when the name contains the query or
     * characterParser.getSelling(name) starts with the lowercased query.
     */
    private void filterData(final String filterStr) {
        Log.i("fx_filterData", "filterStr--->" + filterStr);
        List<ContactInfo> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList.addAll(infos);
        } else {
            for (ContactInfo sortModel : infos) {
                String name = sortModel.getContactName();
                if (name.contains(filterStr) || characterParser.getSelling(name).startsWith(filterStr.toLowerCase())) {
                    filterDateList.add(sortModel);
                }
            }
            //按关键字在名字中出现的位置排序
            Collections.sort(filterDateList, new Comparator<ContactInfo>() {

                @Override
                public int compare(ContactInfo o1, ContactInfo o2) {
                    int i1 = o1.getContactName().indexOf(filterStr);
                    int i2 = o2.getContactName().indexOf(filterStr);
                    return Integer.compare(i1 < 0 ? Integer.MAX_VALUE : i1, i2 < 0 ? Integer.MAX_VALUE : i2);
                }
            });
        }
        if (mAdapter != null) {
            mAdapter.updateListView(filterDateList, filterStr);
        }
        if (mAdapter.getItemCount() == 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder("没有找到 " + "\"" + filterStr + " \"" + "相关结果"); //实例化可变字符序列builder
            ForegroundColorSpan span = new ForegroundColorSpan(Color.GREEN);
            int start = 6;
            int end = filterStr.length() + start;
            builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The current user's row stays checked and is never collected into iconList. Other rows are
     * toggled and collected when large-screen selection is allowed; otherwise only rows with
     * userType 0 are.
     */
    private void selectAll(boolean isAll) {
        ArrayList<ContactInfo> iconList = new ArrayList<>();
        for (int i = 0; i < infos.size(); i++) {

            if (TextUtils.equals(infos.get(i).getFriend().getUserId(), RCManager.getInstance().getUser().getUid())) {
                infos.get(i).setCheck(true);
            } else {
                if (isAllowSelectionOfLargeScreen()) {
                    infos.get(i).setCheck(isAll);
                    iconList.add(infos.get(i));
                } else {//普通用户
                    if (infos.get(i).getFriend().getUserType() == 0) {
                        infos.get(i).setCheck(isAll);
                        iconList.add(infos.get(i));
                    }
                }
            }

        }

        // Select-all is refused when more than 16 others qualify. Each collected row gets back the
        // checked state matching its presence in icons, and the box is unticked; for example, 20
        // eligible members leaves the selection unchanged.
        if (isAll && iconList.size() > 16) {
            for (ContactInfo c : iconList) {
                c.setCheck(icons.contains(c));
            }
            selectAll_checkBox.setChecked(false);
            Toast.makeText(this, "所选人数最多16人", Toast.LENGTH_SHORT).show();
            return;
        }

        // Selecting rebuilds icons with a fresh own entry first, then every collected row.
        // Clearing removes only the collected rows, leaving the own entry and any ineligible rows
        // already selected.
        if (isAll) {
            icons.clear();
            addOwnInfo();
            icons.addAll(iconList);
        } else {
            icons.removeAll(iconList);
        }

        updateSaveButtonText(icons.size(), largeScreenUsers);

        // Both adapters are refreshed in the same posted task, so rows and icons show the same
        // checked set.
        iconRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.updateListView(infos);
                mIconAdapter.updateListView(icons);
            }
        });

    }

    /**
     * Appends a new checked entry for the current user, with userType 0 and only id and image path
     * set, then refreshes the button. selectAll relies on this after clearing icons.
     */
    private void addOwnInfo() {
        Friend friend = new Friend(RCManager.getInstance().getUser().getUid(), RCManager.getInstance().getUser().getImagePath(), 0);
        ContactInfo contactInfo = new ContactInfo();
        contactInfo.setCheck(true);
        contactInfo.setFriend(friend);
        icons.add(contactInfo);
        updateSaveButtonText(icons.size(), largeScreenUsers);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            // group is set in onCreate, which runs before the first onResume.
            getGroupMemberInformation(group.getGroupId());
        }
        isFirst = false;
    }

    /**
     * 群成员信息
     *
     * @param groupId 群id
     */
    private void getGroupMemberInformation(String groupId) {
        // On success infos is replaced wholesale and only the list adapter is refreshed; icons is
        // left as it is. On failure the screen closes and shows the server's reason.
        RCManager.getInstance().getGroupMembers(groupId, new OnSimpleCallback<GMemberResult>() {

            @Override
            public void onCallback(boolean success, String reason, GMemberResult data) {
                if (success) {
                    infos.clear();
                    for (int i = 0; i < data.data.size(); i++) {
                        ContactInfo contactInfo = new ContactInfo();
                        contactInfo.setPhone(data.data.get(i).getAccount());
                        contactInfo.setContactName(data.data.get(i).getNickName());
                        contactInfo.setFriend(new Friend(data.data.get(i).getUserId(), data.data.get(i).getPic(), data.data.get(i).getUserType()));
                        if (RCManager.getInstance().getUser().getUid().equals(contactInfo.getFriend().getUserId())) {
                            contactInfo.setCheck(true);
                        }
                        infos.add(contactInfo);
                    }
                    mAdapter.updateListView(infos);
                } else {
                    finish();
                    Toast.makeText(GroupVideoMemberActivity.this, reason, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Called by the adapters when a row is checked; duplicates are ignored. The size test runs
     * before adding, so an add is refused only when icons already holds more than 16 entries, own
     * entry included.
     */
    @Override
    public void addContacts(ContactInfo personInfo) {
        if (icons.contains(personInfo)) return;
        if (icons.size() > 16) {
            Toast.makeText(this, "所选人数最多16人", Toast.LENGTH_SHORT).show();
            return;
        }
        personInfo.setCheck(true);
        selectedList.add(personInfo);
        icons.add(personInfo);
        mIconAdapter.updateListView(icons);
        Log.i("fx", "" + iconRecyclerView.getWidth());
        // The scroll is delayed 50 ms so it runs after the adapter has laid out the new icon,
        // bringing the newest one into view.
        iconRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                iconRecyclerView.scrollToPosition(mIconAdapter.getItemCount() - 1);
            }
        }, 50);

        if (personInfo.getFriend().getUserType() == 0) {
            generalUser++;
        } else {
            largeScreenUsers++;
        }

        if (isFromManagerPage) {
            updateSaveButtonText(icons.size());
        } else {
            updateSaveButtonText(icons.size(), largeScreenUsers);
        }

        // Select-all is ticked once every eligible member is selected. That is all of infos when
        // large screens may be chosen, otherwise infos minus the group's smart-device count; for
        // example, 10 members with 2 devices ticks it at 8 icons.
        if (isAllowSelectionOfLargeScreen()) {
            if (icons.size() == infos.size()) {
                selectAll_checkBox.setChecked(true);
            }
        } else {
            if (icons.size() == (infos.size() - group.getMemberCount4SmartDevice())) {
                selectAll_checkBox.setChecked(true);
            }
        }
    }

    /**
     * Called when a row is unchecked. The current user cannot be removed and members not in icons
     * are ignored, so the counters drop only for members actually selected.
     */
    @Override
    public void deleteContacts(ContactInfo personInfo) {
        if (RCManager.getInstance().getUser().getUid().equals(personInfo.getFriend().getUserId())) {
            return;
        }
        if (!icons.contains(personInfo)) return;
        personInfo.setCheck(false);
        selectedList.remove(personInfo);
        updateIconList(personInfo);
        if (personInfo.getFriend().getUserType() == 0) {
            generalUser--;
        } else {
            largeScreenUsers--;
        }
        if (isFromManagerPage) {
            updateSaveButtonText(icons.size());
        } else {
            updateSaveButtonText(icons.size(), largeScreenUsers);
        }

        deleteContact = true;
        // Any removal from the list unticks select-all.
        selectAll_checkBox.setChecked(false);

    }

    /**
     * Called when an icon is removed from the strip. The list adapter is redrawn so the matching
     * row no longer shows as checked.
     */
    @Override
    public void deleteIcon(ContactInfo personInfo) {
        personInfo.setCheck(false);
        selectedList.remove(personInfo);
        updateIconList(personInfo);
        mAdapter.notifyDataSetChanged();
        selectAll_checkBox.setChecked(false);
        if (personInfo.getFriend().getUserType() == 0) {
            generalUser--;
        } else {
            largeScreenUsers--;
        }

        if (isFromManagerPage) {
            updateSaveButtonText(icons.size());
        } else {
            updateSaveButtonText(icons.size(), largeScreenUsers);
        }
    }


    /**
     * Reads the static group, so it needs onCreate to have run. It decides which rows selectAll
     * may toggle and which count addContacts compares against for the select-all tick.
     */
    public static boolean isAllowSelectionOfLargeScreen() {
        /**
         * 允许选择大屏用户需要具备2个条件
         * 1. 必须是管理员
         * 2. 必须是群组创建者
         */
        return RCManager.getInstance().getUser().getManagerYunbang() == 1 && RCManager.getInstance().getUser().getUid().equals(group.getCreatorRyId());
    }

    /**
     * Removes using ContactInfo equality, refreshes the strip, then scrolls to the last icon after
     * 50 ms as addContacts does.
     */
    private void updateIconList(ContactInfo personInfo) {
        icons.remove(personInfo);
        mIconAdapter.updateListView(icons);
        Log.i("fx", "" + iconRecyclerView.getWidth());
        iconRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                iconRecyclerView.scrollToPosition(mIconAdapter.getItemCount() - 1);
            }
        }, 50);
    }


    /**
     * The label shows the first argument and the second is only logged. Unless isFromManagerPage
     * is set, the button is enabled only with at least 2 entries in icons: the own entry plus one
     * other.
     */
    public void updateSaveButtonText(int generalUser, int largeScreenUsers) {
        Log.i("fx_Text", "generalUser-->" + generalUser + "largeScreenUsers-->" + largeScreenUsers + "isFromManagerPage->" + isFromManagerPage);
        save.setText("确定（" + generalUser + "）");
        if (!isFromManagerPage) {
            Log.i("fx_Text", "selectedList-->" + icons.size());
            save.setEnabled(icons.size() >= 2);
        }
    }


    /**
     * The label shows select. The enabled state changes only when isFromManagerPage is set, and
     * then needs more than one selected.
     */
    public void updateSaveButtonText(int select) {
        Log.i("fx_Text", "generalUser-->" + generalUser + "largeScreenUsers-->" + largeScreenUsers + "isFromManagerPage->" + isFromManagerPage);
        save.setText("确定（" + select+")");
        if (isFromManagerPage) {
            save.setEnabled(select > 1);
        }
    }
}
