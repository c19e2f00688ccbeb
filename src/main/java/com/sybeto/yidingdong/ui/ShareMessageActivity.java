/*
 * Lets the user pick contacts and groups as targets for forwarding one chat message, then forwards
 * that message to each pick. The message arrives as the "msg" intent extra. On the first resume,
 * friends and groups are fetched from RCManager and sorted into four lists, each shown by its own
 * GroupContactsAdapter. Both adapter kinds report picks through addContacts, deleteContacts and
 * deleteIcon, which keep selectedList and the icon strip in step and update the confirm button
 * count. The search box filters all four lists at once, and the confirm button calls forward,
 * which sends the message once per entry in icons.
 */
package com.sybeto.yidingdong.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.common.base.BaseActivity;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.rclib.model.Friend;
import com.sybeto.rclib.model.GMember;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.model.ContactInfo;
import com.sybeto.yidingdong.ui.indexbar.CharacterParser;
import com.sybeto.yidingdong.ui.indexbar.GroupContactsAdapter;
import com.sybeto.yidingdong.ui.indexbar.GroupIconsAdapter;
import com.sybeto.yidingdong.ui.indexbar.IndexBar;
import com.sybeto.yidingdong.ui.indexbar.TitleItemDecoration;
import com.sybeto.yidingdong.view.IconLayoutManager;
import com.yl.filemodule.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareMessageActivity extends BaseActivity implements GroupContactsAdapter.ContactsListener, GroupIconsAdapter.ContactsListener {
    private RecyclerView iconRecyclerView;
    private GroupIconsAdapter mIconAdapter;
    private TextView groupListTip;
    private RecyclerView groupRecyclerView;
    private RecyclerView bigScreenRecyclerView;
    private TextView friendsListTip;
    private RecyclerView friendRecyclerView;
    /**
     * Groups the current user created that have at least one smart-device member; filled in
     * getBigScreenFriends and shown by groupAdapter.
     */
    private ArrayList<ContactInfo> group;
    /**
     * Groups with zero smart-device members, whoever created them; shown by bigScreenAdapter.
     */
    private ArrayList<ContactInfo> bigScreen;
    /**
     * Groups created by someone else that have at least one smart-device member; shown by
     * friendAdapter.
     */
    private ArrayList<ContactInfo> friend;
    /**
     * Friends whose user type is 0; friends of any other type are not kept. Shown by
     * partFourAdapter.
     */
    private ArrayList<ContactInfo> partFour;
    /**
     * The picks shown in the horizontal strip, in pick order; forward walks this list, so it
     * decides who gets the message.
     */
    private ArrayList<ContactInfo> icons;
    /**
     * Holds the same picks as icons; the confirm button count is taken from this list.
     */
    private ArrayList<ContactInfo> selectedList = new ArrayList<ContactInfo>();
    private EditText searchEditText;
    private GroupContactsAdapter groupAdapter;
    private GroupContactsAdapter bigScreenAdapter;
    private GroupContactsAdapter friendAdapter;
    private GroupContactsAdapter partFourAdapter;
    private TextView save;
    private TextView partFourTextView;
    private int generalUser = 1;
    private int largeScreenUsers;
    private TextView largeScreenListTip;
    private TextView result;
    private CharacterParser characterParser;
    private IndexBar mIndexBar;
    private TextView mTvSideBarHint;
    private LinearLayoutManager mManager;
    private TitleItemDecoration mDecoration;
    private RecyclerView partFourRecyclerView;
    public static final int CODE_MAIN_ACTIVITY = 20;
    private final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS};
    private boolean isFilterFriend;
    ChatMessage msg;
    ArrayList<GMember> gMembers;
    String groupId;


    /**
     * Opens the picker for the given message; the caller gets RESULT_OK in onActivityResult only
     * after forward has finished.
     */
    public static void newInstance(Activity activity, ChatMessage msg, int reqCode) {
        Intent intent = new Intent(activity, ShareMessageActivity.class);
        intent.putExtra("msg", msg);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.parseColor("#EDEDED"));
        setContentView(R.layout.activity_share_message);
        if (getIntent() != null) {
            // Without a message there is nothing to forward, so the screen closes. finish only
            // schedules closing, so the view setup below still runs.
            msg = getIntent().getParcelableExtra("msg");
            if (msg == null) {
                this.finish();
            }

        }

        group = new ArrayList<>();
        friend = new ArrayList<>();
        group = new ArrayList<>();
        partFour = new ArrayList<>();
        bigScreen = new ArrayList<>();
        icons = new ArrayList<>();


        findViewById(R.id.nav).setOnClickListener(v -> finish());
        result = findViewById(R.id.result);
        save = findViewById(R.id.confirm_btn);
        groupListTip = findViewById(R.id.groupListTip);
        friendsListTip = findViewById(R.id.friendsListTip);
        largeScreenListTip = findViewById(R.id.largeScreenListTip);
        partFourTextView = findViewById(R.id.partFour);

        save.setOnClickListener(v -> {
            forward();
        });
        // The selection starts empty, so this shows a count of 0 and disables the button until the
        // first pick.
        updateSaveButtonText(icons.size());//初始化保存文本
        characterParser = CharacterParser.getInstance();
        friendRecyclerView = findViewById(R.id.friendsList);
        friendRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // All four list adapters get this activity as listener, so a tap in any list lands in
        // addContacts or deleteContacts.
        friendAdapter = new GroupContactsAdapter(this,true);
        friendAdapter.setContactsListener(this);
        friendRecyclerView.setAdapter(friendAdapter);


        bigScreenRecyclerView = findViewById(R.id.largeScreenList);
        bigScreenRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        bigScreenAdapter = new GroupContactsAdapter(this,true);
        bigScreenAdapter.setContactsListener(this);
        bigScreenRecyclerView.setAdapter(bigScreenAdapter);

        groupRecyclerView = findViewById(R.id.groupsList);
        groupRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        groupAdapter = new GroupContactsAdapter(this,true);
        groupAdapter.setContactsListener(this);
        groupRecyclerView.setAdapter(groupAdapter);

        partFourRecyclerView = findViewById(R.id.partFourList);
        partFourRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        partFourAdapter = new GroupContactsAdapter(this,true);
        partFourAdapter.setContactsListener(this);
        partFourRecyclerView.setAdapter(partFourAdapter);

        mIconAdapter = new GroupIconsAdapter(this,true);
        iconRecyclerView = findViewById(R.id.icon_layout);
        IconLayoutManager manager = new IconLayoutManager(this);
        // Stacking from the end lines the strip up from its last item, which fits the
        // scroll-to-last calls made after every change to icons.
        manager.setStackFromEnd(true);
        manager.scrollToPositionWithOffset(mIconAdapter.getItemCount() - 1, Integer.MIN_VALUE);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        iconRecyclerView.setLayoutManager(manager);
        mIconAdapter.setContactsListener(this);
        // The strip starts from the empty icons list and is refreshed each time a pick is added or
        // removed.
        iconRecyclerView.setAdapter(mIconAdapter);mIconAdapter.updateListView(icons);

        mTvSideBarHint = findViewById(R.id.tvSideBarHint);//HintTextView
        mIndexBar = findViewById(R.id.indexBar);//IndexBar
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
                // The four filters share the result hint view. Each one sets it to VISIBLE or
                // GONE, and the hint is then hidden if any of the four lists has a match.
                filterFriendData(s.toString());
                filterBigScreenData(s.toString());
                filterGroupData(s.toString());
                filterPartFour(s.toString());
                // After all four filters have run, the summed item count decides whether the
                // no-match hint stays. For example, counts of 0, 0, 2 and 0 give 2, so the hint is
                // hidden.
                if (friendAdapter.getItemCount() + bigScreenAdapter.getItemCount() + groupAdapter.getItemCount() + partFourAdapter.getItemCount() > 0) {
                    result.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Each pick is forwarded through RCManager in list order. For a group, the target is its group
     * id and the message is stamped with the group's creator id. For a friend, the target is the
     * friend's user id and the creator id is cleared. The same msg object is changed before each
     * send.
     */
    public void forward() {
        for (int i = 0; i <icons.size() ; i++) {
            msg.setGroupCreatorUserId(icons.get(i).getGroup()==null?null:icons.get(i).getGroup().getCreatorRyId());
            final int finalI = i;
            // The first argument tells RCManager whether the target is a group; the second is the
            // matching id.
            RCManager.getInstance().forwardMessage(icons.get(i).getGroup() != null, icons.get(i).getGroup() == null ? icons.get(i).getFriend().getUserId() : icons.get(i).getGroup().getGroupId(), msg, null, new OnSimpleCallback<ChatMessage>() {
                @Override
                public void onCallback(boolean success, String reason, ChatMessage data) {
                    Log.i("fx_onCallback", success + "--->" + reason);
                    // Only the callback carrying the last index sets RESULT_OK and closes the
                    // screen, whatever its success flag. Callbacks for the other indices only log.
                    if(finalI ==icons.size()-1){
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }
    }


    /**
     * Makes onResume load the lists only on the first resume, so coming back to the screen keeps
     * the current lists and selection.
     */
    private boolean isFirst = true;

    /**
     * Starts two separate async loads, one for friends and one for groups. Each callback clears
     * and refills only its own lists. A callback that reports failure leaves the lists and
     * adapters as they were.
     */
    private void getBigScreenFriends() {
        //获取好友
        RCManager.getInstance().obtainFriends(-1, new OnSimpleCallback<ArrayList<Friend>>() {
            @Override
            public void onCallback(boolean success, String reason, ArrayList<Friend> data) {
                if (success) {
                    partFour.clear();
                    for (int i = 0; i < data.size(); i++) {
                        ContactInfo c = new ContactInfo();
                        c.setPhone(data.get(i).getAccount());
                        c.setContactName(data.get(i).getDisplayName());
                        c.setFriend(data.get(i));
                        // Friends of any user type other than 0 are dropped, so they never appear
                        // in any list.
                        if(data.get(i).getUserType()==0){
                            partFour.add(c);
                        }

                    }
                    // The section title is only ever hidden here and never shown again, so an
                    // empty result on the first load keeps it hidden.
                    if(partFour.size()==0){
                        partFourTextView.setVisibility(View.GONE);
                    }
                    partFourAdapter.updateListView(partFour);


                }
            }
        });

        //获取群组
        RCManager.getInstance().obtainGroupsByMobile(new OnSimpleCallback<ArrayList<YLGroup>>() {
            @Override
            public void onCallback(boolean success, String reason, ArrayList<YLGroup> data) {
                if (success) {
                    group.clear();
                    friend.clear();
                    bigScreen.clear();
                    for (int i = 0; i < data.size(); i++) {
                        // Groups of the admin and navi types are skipped before any ContactInfo is
                        // built, so they cannot be picked.
                        if (data.get(i).getGroupType() == YLGroup.GROUP_TYPE_ADMIN || data.get(i).getGroupType() == YLGroup.GROUP_TYPE_NAVI) {
                            continue;
                        }
                        ContactInfo c = new ContactInfo();
                        c.setPhone(data.get(i).getGroupId());
                        c.setContactName(data.get(i).getGroupName());
                        c.setGroup(data.get(i));
                        // Sorting rule, worked through: a group created by the current user's uid
                        // with 2 smart-device members goes to group. One created by another user
                        // with 1 such member goes to friend. Any group with 0 such members goes to
                        // bigScreen, even one the user created.
                        if (RCManager.getInstance().getUser().getUid().equals(data.get(i).getCreatorRyId()) && data.get(i).getMemberCount4SmartDevice() > 0) {
                            //我创建的群，并且有大屏
                            group.add(c);
                        } else if (data.get(i).getMemberCount4SmartDevice() > 0) {
                            //别人创建加入的群，并且有大屏
                            friend.add(c);
                        } else {
                            //没有大屏的群
                            bigScreen.add(c);
                        }
                    }
                    if(group.size()==0){
                        groupListTip.setVisibility(View.GONE);
                    }
                    if(friend.size()==0){
                        friendsListTip.setVisibility(View.GONE);
                    }
                    if(bigScreen.size()==0){
                        largeScreenListTip.setVisibility(View.GONE);
                    }

                    groupAdapter.updateListView(group);
                    friendAdapter.updateListView(friend);
                    bigScreenAdapter.updateListView(bigScreen);
                }
            }
        });
    }

    /**
     * Builds the filtered list of friend-list groups. An empty query gives back the full list in
     * load order. Otherwise a group stays if its name contains the query as typed, or if the
     * getSelling form of its name starts with the query in lower case. The adapter then gets both
     * the list and the query, and the shared hint is updated from this adapter's count alone.
     */
    private void filterFriendData(final String filterStr) {
        Log.i("fx_filterData", "filterStr--->" + filterStr);
        List<ContactInfo> filterList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            //无过滤时使用原列表
            filterList.addAll(friend);
        } else {
            for (ContactInfo filter : friend) {
                String info = filter.getContactName();
                if (info.contains(filterStr) || characterParser.getSelling(info).startsWith(filterStr.toLowerCase())) {
                    filterList.add(filter);
                }
            }
            //将搜索的联系人名字按包含字符串的位置进行排序
            Collections.sort(filterList, new Comparator<ContactInfo>() {
                @Override
                public int compare(ContactInfo contactInfo, ContactInfo t1) {
                    // Names that contain the query sort by where the match starts; getSelling-only
                    // matches get -1 and sort last. With query "a", "ab" (0) comes before "ba"
                    // (1). Collections.sort is stable, so ties keep load order.
                    int i1 = contactInfo.getContactName().indexOf(filterStr);
                    int i2 = t1.getContactName().indexOf(filterStr);
                    return Integer.compare(i1 < 0 ? Integer.MAX_VALUE : i1, i2 < 0 ? Integer.MAX_VALUE : i2);
                }
            });
        }

        if (friendAdapter != null) {
            friendAdapter.updateListView(filterList, filterStr);
        }

        //如果无搜索结果，显示提示
        if (friendAdapter.getItemCount() == 0) {
            result.setVisibility(View.VISIBLE);
            // "没有找到" is four characters, followed by a space and a quote, so the query starts at
            // index 6. The green span covers exactly the query's characters: a query of length 3
            // spans 6 to 9.
            SpannableStringBuilder builder = new SpannableStringBuilder("没有找到 \"" + filterStr + " \"相关结果");
            ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.GREEN);
            builder.setSpan(greenSpan, 6, 6 + filterStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            result.setText(builder);
        } else {
            result.setVisibility(View.GONE);
        }
    }
    /**
     * Same filter, sort and hint steps as filterFriendData, applied to the groups with no
     * smart-device members.
     */
    private void filterBigScreenData(final String filterStr) {
        Log.i("fx_filterData", "filterStr--->" + filterStr);
        List<ContactInfo> filterList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            //无过滤时使用原列表
            filterList.addAll(bigScreen);
        } else {
            for (ContactInfo filter : bigScreen) {
                String info = filter.getContactName();
                if (info.contains(filterStr) || characterParser.getSelling(info).startsWith(filterStr.toLowerCase())) {
                    filterList.add(filter);
                }
            }
            //将搜索的联系人名字按包含字符串的位置进行排序
            Collections.sort(filterList, new Comparator<ContactInfo>() {
                @Override
                public int compare(ContactInfo contactInfo, ContactInfo t1) {
                    int i1 = contactInfo.getContactName().indexOf(filterStr);
                    int i2 = t1.getContactName().indexOf(filterStr);
                    return Integer.compare(i1 < 0 ? Integer.MAX_VALUE : i1, i2 < 0 ? Integer.MAX_VALUE : i2);
                }
            });
        }

        if (bigScreenAdapter != null) {
            bigScreenAdapter.updateListView(filterList, filterStr);
        }

        //如果无搜索结果，显示提示
        if (bigScreenAdapter.getItemCount() == 0) {
            result.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder("没有找到 \"" + filterStr + " \"相关结果");
            ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.GREEN);
            builder.setSpan(greenSpan, 6, 6 + filterStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            result.setText(builder);
        } else {
            result.setVisibility(View.GONE);
        }
    }

    /**
     * Same filter, sort and hint steps, applied to the type-0 friends.
     */
    private void filterPartFour(final String filterStr) {
        Log.i("fx_filterData", "filterStr--->" + filterStr);
        List<ContactInfo> filterList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            //无过滤时使用原列表
            filterList.addAll(partFour);
        } else {
            for (ContactInfo filter : partFour) {
                String info = filter.getContactName();
                if (info.contains(filterStr) || characterParser.getSelling(info).startsWith(filterStr.toLowerCase())) {
                    filterList.add(filter);
                }
            }
            //将搜索的联系人名字按包含字符串的位置进行排序
            Collections.sort(filterList, new Comparator<ContactInfo>() {
                @Override
                public int compare(ContactInfo contactInfo, ContactInfo t1) {
                    int i1 = contactInfo.getContactName().indexOf(filterStr);
                    int i2 = t1.getContactName().indexOf(filterStr);
                    return Integer.compare(i1 < 0 ? Integer.MAX_VALUE : i1, i2 < 0 ? Integer.MAX_VALUE : i2);
                }
            });
        }

        if (partFourAdapter != null) {
            partFourAdapter.updateListView(filterList, filterStr);
        }

        //如果无搜索结果，显示提示
        if (partFourAdapter.getItemCount() == 0) {
            result.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder("没有找到 \"" + filterStr + " \"相关结果");
            ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.GREEN);
            builder.setSpan(greenSpan, 6, 6 + filterStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            result.setText(builder);
        } else {
            result.setVisibility(View.GONE);
        }
    }
    /**
     * Same filter, sort and hint steps, applied to the groups the current user created.
     */
    private void filterGroupData(final String filterStr) {
        Log.i("fx_filterData", "filterStr--->" + filterStr);
        List<ContactInfo> filterList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            //无过滤时使用原列表
            filterList.addAll(group);
        } else {
            for (ContactInfo filter : group) {
                String info = filter.getContactName();
                if (info.contains(filterStr) || characterParser.getSelling(info).startsWith(filterStr.toLowerCase())) {
                    filterList.add(filter);
                }
            }
            //将搜索的联系人名字按包含字符串的位置进行排序
            Collections.sort(filterList, new Comparator<ContactInfo>() {
                @Override
                public int compare(ContactInfo contactInfo, ContactInfo t1) {
                    int i1 = contactInfo.getContactName().indexOf(filterStr);
                    int i2 = t1.getContactName().indexOf(filterStr);
                    return Integer.compare(i1 < 0 ? Integer.MAX_VALUE : i1, i2 < 0 ? Integer.MAX_VALUE : i2);
                }
            });
        }

        if (groupAdapter != null) {
            groupAdapter.updateListView(filterList, filterStr);
        }

        //如果无搜索结果，显示提示
        if (groupAdapter.getItemCount() == 0) {
            result.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder("没有找到 \"" + filterStr + " \"相关结果");
            ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.GREEN);
            builder.setSpan(greenSpan, 6, 6 + filterStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            result.setText(builder);
        } else {
            result.setVisibility(View.GONE);
        }
    }
    /**
     * Called by a list adapter when an entry is ticked. The entry is marked checked and appended
     * to both selectedList and icons. The 50 ms delay gives the strip time to lay out the new icon
     * before it scrolls to the last one.
     */
    @Override
    public void addContacts(ContactInfo personInfo) {
        personInfo.setCheck(true);
        selectedList.add(personInfo);
        icons.add(personInfo);
        mIconAdapter.updateListView(icons);
        Log.i("fx", iconRecyclerView.getWidth() + "");
        updateSaveButtonText(selectedList.size());
        iconRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                iconRecyclerView.scrollToPosition(mIconAdapter.getItemCount() - 1);
            }
        }, 50);
    }

    @Override
    public void deleteContacts(ContactInfo personInfo) {
        personInfo.setCheck(false);
        selectedList.remove(personInfo);
        updateIconList(personInfo);
        updateSaveButtonText(selectedList.size());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate means the view and adapters already exist when the
        // callbacks fill them.
        if (isFirst) {
            isFirst = false;
            getBigScreenFriends();
        }
    }

    @Override
    public void deleteIcon(ContactInfo personInfo) {
        personInfo.setCheck(false);
        selectedList.remove(personInfo);
        updateIconList(personInfo);
        updateSaveButtonText(selectedList.size());
        if(personInfo.getFriend()!=null){
            if(personInfo.getFriend().getUserType()==0){
                partFourAdapter.notifyDataSetChanged();
            }else {
                groupAdapter.notifyDataSetChanged();
            }
        }else {
            groupAdapter.notifyDataSetChanged();
            friendAdapter.notifyDataSetChanged();
            bigScreenAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the entry from icons, refreshes the strip and, after the same 50 ms delay, scrolls
     * to whatever is now last.
     */
    private void updateIconList(ContactInfo personInfo) {
        icons.remove(personInfo);
        mIconAdapter.updateListView(icons);
        Log.i("fx", iconRecyclerView.getWidth() + "");
        iconRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                iconRecyclerView.scrollToPosition(mIconAdapter.getItemCount() - 1);
            }
        }, 50);
    }

    /**
     * Shows the sum of the three counts, for example 1, 2 and 0 give "确定（3）". Unlike the
     * single-count overload, it leaves the button's enabled state unchanged.
     */
    public void updateSaveButtonText(int group, int friend, int bigScreen) {
        save.setText("确定（" + (group + friend + bigScreen) + "）");
    }

    /**
     * The button is enabled only for a count above 0, so forward is never started with an empty
     * selection.
     */
    public void updateSaveButtonText(int selectCount) {
        save.setText("确定（" + (selectCount) + "）");
        save.setEnabled(selectCount > 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            finish();
        }
    }
}
