/*
 * Lets the user pick friends, either to start a new group or to add members to an existing one,
 * depending on which newInstance overload launched it. onCreate reads the launch extras and wires
 * up the contact list, the horizontal strip of picked avatars, the search box and the tab group.
 * The friend list is fetched from RCManager on the first onResume and split into a general list
 * and a list of non-zero user types. Adapter callbacks keep selectedList, icons and the two
 * per-type counters in step, and refresh the confirm button. Confirming either calls
 * addMember2Group for the existing group or hands the picked entries to BuildGroupActivity, and
 * this screen closes when a child returns RESULT_OK.
 */
package com.sybeto.yidingdong.ui;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.common.base.BaseActivity;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.Friend;
import com.sybeto.rclib.model.GMember;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.model.ContactInfo;
import com.sybeto.yidingdong.ui.indexbar.CharacterParser;
import com.sybeto.yidingdong.ui.indexbar.DividerItemDecoration;
import com.sybeto.yidingdong.ui.indexbar.GroupContactsAdapter;
import com.sybeto.yidingdong.ui.indexbar.GroupIconsAdapter;
import com.sybeto.yidingdong.ui.indexbar.IndexBar;
import com.sybeto.yidingdong.ui.indexbar.TitleItemDecoration;
import com.sybeto.yidingdong.view.IconLayoutManager;
import com.yl.filemodule.dialog.LoadingDialog2;
import com.yl.filemodule.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the listener for both the contact list adapter, which checks and unchecks rows, and the
 * avatar strip adapter, which removes an avatar when it is tapped.
 */
public class StartGroupActivity extends BaseActivity implements GroupContactsAdapter.ContactsListener, GroupIconsAdapter.ContactsListener {

    public final static String EXTRA_DATA_LIST = "EXTRA_DATA_LIST";
    public final static String EXTRA_DATA_LIST_ADD_NAME = "EXTRA_DATA_LIST_ADD_NAME";

    public static final int CODE_GROUP_MANAGER_ACTIVITY = 145;
    public static final int CODE_MAIN_ACTIVITY = 146;

    private IndexBar mIndexBar;
    private TextView mTvSideBarHint;
    private RecyclerView rootRecyclerView;
    private RecyclerView iconRecyclerView;

    /**
     * Friends shown under the myFriend tab, filled by getBigScreenFriends; bigFriends holds the
     * subset whose userType is not 0 and shares the same ContactInfo objects.
     */
    private ArrayList<ContactInfo> infos;
    private ArrayList<ContactInfo> bigFriends;
    /**
     * Entries shown in the avatar strip; in create mode the first entry is the current user's own
     * avatar, so there it holds one more item than selectedList.
     */
    private ArrayList<ContactInfo> icons;

    private LinearLayoutManager mManager;
    private TitleItemDecoration mDecoration;
    private GroupContactsAdapter mAdapter;
    private GroupIconsAdapter mIconAdapter;

    private CharacterParser characterParser;

    private EditText searchEditText;
    private RadioGroup managerTitle;
    private TextView save;

    private TextView result;
    private TextView title;
    private boolean isFilterFriend;

    ArrayList<GMember> gMembers;
    String groupId;
    private int largeScreenUsers;
    /**
     * Counts picked entries of userType 0. It starts at 1 so the own entry counts in create mode,
     * and addOwnInfo resets it to 0 in manager mode; largeScreenUsers counts picked entries of any
     * other userType.
     */
    private int generalUser = 1;
    int optype;

    private boolean isFromManagerPage;
    /**
     * Lets onResume load the friends only once, so coming back from another screen does not
     * rebuild the lists or drop the picks.
     */
    private boolean isFirst = true;

    /**
     * Create-group mode: no group extra is passed, so gMembers stays null and isFromManagerPage
     * stays false.
     */
    public static void newInstance(Activity context, int requestCode) {
        Intent intent = new Intent(context, StartGroupActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Add-member mode: a non-null gMembers switches the screen to manager mode. isFilterFriend
     * true limits it to type-0 friends under the myFriend tab, and false limits it to the other
     * types under the bigScreenFriends tab; optype is passed through to addMember2Group.
     */
    public static void newInstance(Activity context, boolean isFilterFriend, ArrayList<GMember> gMembers, String group_id, int optype, int requestCode) {
        Intent intent = new Intent(context, StartGroupActivity.class);
        intent.putExtra("group", gMembers);
        intent.putExtra("groupid", group_id);
        intent.putExtra("isFilterFriend", isFilterFriend);
        intent.putExtra("optype", optype);
        context.startActivityForResult(intent, requestCode);
    }

    private final int RC_PHONE_CONTACTS = 0x11;
    private final String[] PERMISSIONS = new String[]{Manifest.permission.READ_CONTACTS};
    /**
     * Picked contacts in pick order, without the own entry; read by executeConfirm.
     */
    private ArrayList<ContactInfo> selectedList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.parseColor("#EDEDED"));
        setContentView(R.layout.activity_start_group);

        infos = new ArrayList<>();
        bigFriends = new ArrayList<>();
        icons = new ArrayList<>();
        if (getIntent() != null) {
            gMembers = (ArrayList<GMember>) getIntent().getSerializableExtra("group");
            groupId = getIntent().getStringExtra("groupid");
            // Defaults to true when the extra is missing, and optype defaults to -1.
            isFilterFriend = getIntent().getBooleanExtra("isFilterFriend", true);
            optype = getIntent().getIntExtra("optype", -1);
            // Manager mode depends only on whether a member list was passed.
            if (gMembers != null) {
                isFromManagerPage = true;
            }
        }

        // Must run after the extras are read, since it depends on isFromManagerPage, and before
        // the strip adapter receives icons below.
        addOwnInfo();

        findViewById(R.id.nav).setOnClickListener(v -> {
            finish();
        });

        result = findViewById(R.id.result);
        title = findViewById(R.id.title);
        if (isFromManagerPage) {
            if (isFilterFriend) {
                title.setText("添加手机好友");
            } else {
                title.setText("添加大屏好友");
            }
        }
        save = findViewById(R.id.confirm_btn);
        save.setOnClickListener(v -> {
            goToSearchPage();
        });
        // Manager mode shows the number of picked avatars; create mode shows generalUser, which
        // already counts the own entry.
        if (isFromManagerPage) {
            updateSaveButtonText(icons.size());
        } else if (isFromManagerPage) {
            updateSaveButtonText(icons.size());
        } else {
            updateSaveButtonText(generalUser, largeScreenUsers);
        }

        characterParser = CharacterParser.getInstance();

        rootRecyclerView = findViewById(R.id.book_layout);
        mManager = new LinearLayoutManager(this);
        rootRecyclerView.setLayoutManager(mManager);
        rootRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        mAdapter = new GroupContactsAdapter(this, true);
        mAdapter.setContactsListener(this);
        rootRecyclerView.setAdapter(mAdapter);

        mIconAdapter = new GroupIconsAdapter(this, true);
        iconRecyclerView = findViewById(R.id.icon_layout);
        IconLayoutManager layoutManager = new IconLayoutManager(this);
        // Stacking from the end aligns the avatars against the trailing edge of the horizontal
        // strip, where new picks are appended.
        layoutManager.setStackFromEnd(true);
        layoutManager.scrollToPositionWithOffset(mIconAdapter.getItemCount() - 1, Integer.MIN_VALUE);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        iconRecyclerView.setLayoutManager(layoutManager);
        mIconAdapter.setContactsListener(this);
        iconRecyclerView.setAdapter(mIconAdapter);

        // Shows the own avatar at once in create mode; in manager mode the list starts empty.
        mIconAdapter.updateListView(icons);


        mTvSideBarHint = (TextView) findViewById(R.id.tvSideBarHint);
        mIndexBar = (IndexBar) findViewById(R.id.indexBar);
        searchEditText = findViewById(R.id.et_book_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters whichever list the checked tab is showing, so a search never mixes the
                // two lists.
                if (managerTitle.getCheckedRadioButtonId() == R.id.myFriend) {
                    filterData(infos, s.toString());
                } else {
                    filterData(bigFriends, s.toString());
                }
            }
        });

        managerTitle = findViewById(R.id.include);
        // The big-screen tab is shown only when getManagerYunbang returns 1, although manager mode
        // below makes it visible again when adding non-zero user types.
        if (RCManager.getInstance().getUser().getManagerYunbang() != 1) {
            findViewById(R.id.bigScreenFriends).setVisibility(View.GONE);
        }

        if (isFromManagerPage) {
            if (isFilterFriend) {
                findViewById(R.id.bigScreenFriends).setVisibility(View.GONE);
                findViewById(R.id.myFriend).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.myFriend).setVisibility(View.GONE);
                findViewById(R.id.bigScreenFriends).setVisibility(View.VISIBLE);
                // The tab is checked before the listener is registered, so this does not call
                // updateList. The list is filled later when getBigScreenFriends calls
                // updateList(infos), which in this mode holds only non-zero types.
                managerTitle.check(R.id.bigScreenFriends);
            }
        }
        managerTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs rebuilds the headers, the index bar and the adapter from the
                // chosen list; text left in the search box is not reapplied.
                switch (checkedId) {
                    case R.id.bigScreenFriends:
                        updateList(bigFriends);
                        break;
                    case R.id.myFriend:
                        updateList(infos);
                        break;
                }
            }
        });
    }

    /**
     * In manager mode no own entry is added and generalUser starts at 0, so the counts cover only
     * new members.
     */
    private void addOwnInfo() {
        if (isFromManagerPage) {
            generalUser = 0;
            return;
        }
        // Wraps the current user's image path in a Friend so the strip can draw the user's own
        // avatar first.
        Friend own = new Friend(RCManager.getInstance().getUser().getImagePath(), 0);
        ContactInfo info = new ContactInfo();
        info.setFriend(own);
        icons.add(info);
    }

    private void executeConfirm() {
        // Returning early also keeps the substring calls below from getting an end index of -1 on
        // an empty builder.
        if (selectedList.size() == 0) {
            showLongToast("请选择联系人");
            return;
        }
        Intent intent = new Intent();
        StringBuilder sb = new StringBuilder();
        StringBuilder addname = new StringBuilder();
        // Example: picking 123 named A and 456 named B gives 123,456 and 123~A,456~B once the
        // trailing comma is cut off.
        for (ContactInfo selected : selectedList) {
            sb.append(selected.getPhone()).append(",");
            addname.append(selected.getPhone()).append("~").append(selected.getContactName()).append(",");
        }
        intent.putExtra(EXTRA_DATA_LIST, sb.substring(0, sb.length() - 1));
        intent.putExtra(EXTRA_DATA_LIST_ADD_NAME, addname.substring(0, addname.length() - 1));
        setResult(RESULT_OK, intent);
        finish();
    }

    public void goToSearchPage() {
        // Only the manager path sends user ids from icons; in create mode BuildGroupActivity
        // receives icons with the own entry still first.
        if (isFromManagerPage) {
            if (icons.size() > 0) {
                String[] arr = new String[icons.size()];
                for (int index = 0; index < icons.size(); index++) {
                    // In manager mode icons holds no own entry, so every id sent belongs to a
                    // newly picked friend.
                    arr[index] = icons.get(index).getFriend().getUserId();
                }
                LoadingDialog2 dialog2 = LoadingDialog2.show(this, "发送中...");
                RCManager.getInstance().addMember2Group(groupId, arr, optype, new OnSimpleCallback<String>() {
                    @Override
                    public void onCallback(boolean isOk, String error, String data) {
                        dialog2.dismiss();
                        // On success the error text is replaced so the toast below shows the
                        // success message; on failure it shows the returned error.
                        if (isOk) {
                            setResult(RESULT_OK);
                            finish();
                            error = "添加成功";
                        }
                        toast(error);
                    }
                });
            }
        } else {
            // Request code 117; when BuildGroupActivity returns RESULT_OK, onActivityResult closes
            // this screen as well.
            BuildGroupActivity.newInstance(this, 117, icons);
        }
    }

    private void getBigScreenFriends() {
        // Both lists are cleared and rebuilt only when the request succeeds; on failure the screen
        // stays empty.
        RCManager.getInstance().obtainFriends(-1, new OnSimpleCallback<ArrayList<Friend>>() {
            @Override
            public void onCallback(boolean isOk, String errorMsg, ArrayList<Friend> data) {
                if (isOk) {
                    infos.clear();
                    bigFriends.clear();
                    for (int i = 0; i < data.size(); i++) {
                        ContactInfo rc = new ContactInfo();
                        rc.setPhone(data.get(i).getAccount());
                        rc.setContactName(data.get(i).getDisplayName());
                        rc.setFriend(data.get(i));
                        // In manager mode with isFilterFriend true this skips types 1 and 2; with
                        // isFilterFriend false both halves test type 0, so type 0 is skipped
                        // instead.
                        if (isFromManagerPage && (data.get(i).getUserType() == (isFilterFriend ? 1 : 0)) || (isFromManagerPage && (data.get(i).getUserType() == (isFilterFriend ? 2 : 0)))) {
                            Log.i("fx_fliter", "isFilterFriend-->" + isFilterFriend + "getUserType-->" + data.get(i).getUserType());
                        } else if (!data.get(i).getAccount().equals(RCManager.getInstance().getUser().getAccount())) {
                            // Net result: create mode keeps every other friend, manager mode with
                            // isFilterFriend true keeps only type 0, and with isFilterFriend false
                            // it keeps all non-zero types. infos gets every kept entry and
                            // bigFriends only the non-zero types.
                            if (!isFromManagerPage || !isFilterFriend || data.get(i).getUserType() == 0) {
                                if (isFromManagerPage && !isFilterFriend && data.get(i).getUserType() == 0) {

                                } else {
                                    if (data.get(i).getUserType() != 0) {
                                        bigFriends.add(rc);
                                    }
                                    infos.add(rc);
                                }
                            }

                        }
                    }

                    if (mDecoration != null) {
                        rootRecyclerView.removeItemDecoration(mDecoration);
                    }
                    // Existing members are matched by comparing each phone with the member's
                    // account. Removing them from bigFriends works because both lists hold the
                    // same objects.
                    if (isFromManagerPage) {//去除本群好友
                        if (gMembers == null) return;
                        ArrayList<ContactInfo> removeList = new ArrayList<>();
                        for (int index = 0; index < infos.size(); index++) {
                            for (int position = 0; position < gMembers.size(); position++) {
                                if (infos.get(index).getPhone().equals(gMembers.get(position).getAccount())) {
                                    removeList.add(infos.get(index));
                                }
                            }
                        }
                        infos.removeAll(removeList);
                        bigFriends.removeAll(removeList);
                    }
                    if (icons != null) {
                        for (int i1 = 0; i1 < icons.size(); i1++) {
                        }
                    }
                    // Always opens on infos; in manager mode with isFilterFriend false that list
                    // holds the same entries as bigFriends, which is the checked tab there.
                    updateList(infos);
                }
            }
        });
    }

    /**
     * The parameter shadows the field, so this can show either list.
     */
    private void updateList(ArrayList<ContactInfo> infos) {
        rootRecyclerView.removeItemDecoration(mDecoration);
        mDecoration = new TitleItemDecoration(StartGroupActivity.this, infos);
//如果add两个，那么按照先后顺序，依次渲染。
        rootRecyclerView.addItemDecoration(mDecoration);

        // The index bar is rebound to the same layout manager each time and given the new list, so
        // its letters match the rows shown.
        mIndexBar.setPressedShowTextView(mTvSideBarHint)//设置HintTextView
                .setNeedRealIndex(false)//不需要真实的索引
                .setLayoutManager(mManager);//设置RecyclerView的LayoutManager
        mIndexBar.setSourceData(infos);
//设置数据
        mAdapter.updateListView(infos);
    }

    private void filterData(ArrayList<ContactInfo> list, final String filterStr) {
        Log.i("fx_filterData", "filterStr--->" + filterStr);
        List<ContactInfo> filterDateList = new ArrayList<>();

        boolean noSearchData = false;

        // An empty query restores the full list, the index bar and the sticky headers; any other
        // query hides the index bar, because the filtered order is no longer alphabetical.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList.addAll(list);
            noSearchData = true;
            mIndexBar.setVisibility(View.VISIBLE);
        } else {
            mIndexBar.setVisibility(View.INVISIBLE);
            filterDateList.clear();
            for (ContactInfo info : list) {
                String name = info.getContactName();
                // A contact matches when its name contains the query, or when
                // characterParser.getSelling of the name starts with the lowercased query.
                if (name.contains(filterStr) || characterParser.getSelling(name).startsWith(filterStr.toLowerCase())) {
                    filterDateList.add(info);
                }
            }
            //这一步是把查到的数据按照正好的位置排序
            Collections.sort(filterDateList, new Comparator<ContactInfo>() {
                @Override
                public int compare(ContactInfo lhs, ContactInfo rhs) {
                    // Orders results by where the query first appears in the name, earliest first;
                    // names matched only through getSelling have index -1 and go last as
                    // MAX_VALUE. Example for query 明: 明华 (index 0) comes before 李明 (index 1).
                    // Collections.sort is stable, so ties keep the list's order.
                    int rhsNum = rhs.getContactName().indexOf(filterStr);
                    int lhsNum = lhs.getContactName().indexOf(filterStr);
                    return Integer.compare(lhsNum < 0 ? Integer.MAX_VALUE : lhsNum, rhsNum < 0 ? Integer.MAX_VALUE : rhsNum);
                }
            });
        }

        // During a search the sticky header decoration is removed and not re-added, since headers
        // built from the full list would not fit the filtered order. When nothing matches, the old
        // decoration stays in place.
        if (filterDateList.size() != 0) {
            if (mDecoration != null) {//去除悬停效果
                rootRecyclerView.removeItemDecoration(mDecoration);
            }
            if (noSearchData) {
                mDecoration = new TitleItemDecoration(StartGroupActivity.this, filterDateList);
//如果add两个，那么按照先后顺序，依次渲染。
                rootRecyclerView.addItemDecoration(mDecoration);
            }
        }

        if (mAdapter != null) {
            mAdapter.updateListView(filterDateList, filterStr);
        }

        // mAdapter is set in onCreate before the watcher is registered, so it is non-null by the
        // time a search runs.
        if (mAdapter.getItemCount() == 0) {
            result.setVisibility(View.VISIBLE);
            SpannableStringBuilder spannableString = new SpannableStringBuilder("没有找到 \"" + filterStr + " \"相关结果");
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.GREEN);
            // The prefix 没有找到 plus a space and a quote is 6 characters, so the span from 6 to 6
            // plus the query length colors exactly the query; for the query ab it covers 6 to 8.
            spannableString.setSpan(foregroundColorSpan, 6, filterStr.length() + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            result.setText(spannableString);
        } else {
            result.setVisibility(View.GONE);
        }
    }

    @Override
    public void addContacts(ContactInfo personInfo) {
        personInfo.setCheck(true);
        selectedList.add(personInfo);
        //添加数据

        icons.add(personInfo);
        mIconAdapter.updateListView(icons);
        Log.i("fx", "" + iconRecyclerView.getWidth());
        // Posted 50 ms later so the scroll runs after the strip has taken the new list, bringing
        // the newest avatar into view.
        iconRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                iconRecyclerView.scrollToPosition(mIconAdapter.getItemCount() - 1);
            }
        }, 50);
        // Example in create mode: picking two type-0 friends and one type-2 friend gives
        // generalUser 3 and largeScreenUsers 1, and the button reads 确定（3).
        if (personInfo.getFriend().getUserType() == 0) {
            generalUser++;
        } else {
            largeScreenUsers++;
        }
        if (isFromManagerPage) {
            updateSaveButtonText(icons.size());
        } else {
            updateSaveButtonText(generalUser, largeScreenUsers);
        }
    }

    @Override
    public void deleteContacts(ContactInfo personInfo) {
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
            updateSaveButtonText(generalUser, largeScreenUsers);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Friends are loaded here, guarded by isFirst, so the fetch runs only on the first resume.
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
        mAdapter.notifyDataSetChanged();
        if (personInfo.getFriend().getUserType() == 0) {
            generalUser--;
        } else {
            largeScreenUsers--;
        }

        if (isFromManagerPage) {
            updateSaveButtonText(icons.size());
        } else {
            updateSaveButtonText(generalUser, largeScreenUsers);
        }
    }

    private void updateIconList(ContactInfo personInfo) {
        // Removes the same ContactInfo object that was added, so the contact list and the strip
        // stay in step.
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

    @SuppressLint("SetTextI18n")
    public void updateSaveButtonText(int generalUser, int largeScreenUsers) {
        Log.i("fx_Text", "generalUser-->" + generalUser + "largeScreenUsers-->" + largeScreenUsers + "isFromManagerPage->" + isFromManagerPage);
        save.setText("确定（" + generalUser + ")");
        if (!isFromManagerPage) {
            Log.i("fx_Text", "selectedList-->" + icons.size());
            save.setEnabled(icons.size() >= 1);
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateSaveButtonText(int select) {
        Log.i("fx_Text", "generalUser-->" + generalUser + "largeScreenUsers-->" + largeScreenUsers + "isFromManagerPage->" + isFromManagerPage);
        save.setText("确定（" + select + "）");
        if (isFromManagerPage) {
            save.setEnabled(select > 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
