/*
 * Lets the user pick members of a group and remove them from it. The caller starts it through
 * newInstance with the member list, the group id and a flag that chooses which user type to offer.
 * The list is built on the first onResume and filtered by the search box. Each tick in the main
 * list or tap in the horizontal icon strip comes through the adapter listener callbacks, which
 * keep icons, selectedList and the two per-type counters in step. The confirm button sends the
 * user ids held in icons to RCManager and returns RESULT_OK on success.
 */
package com.sybeto.yidingdong.ui;

import android.Manifest.permission;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.common.base.BaseActivity;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.Friend;
import com.sybeto.rclib.model.GMember;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.model.ContactInfo;
import com.sybeto.yidingdong.ui.dialog.TipDialogFragment;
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

public class DeleteGroupMemberActivity extends BaseActivity implements GroupContactsAdapter.ContactsListener, GroupIconsAdapter.ContactsListener {
    public static final int CODE_GROUP_MANAGER_ACTIVITY = 160;
    public static final String EXTRA_DATA_LIST = "EXTRA_DATA_LIST";
    public static final String EXTRA_DATA_LIST_ADD_NAME = "EXTRA_DATA_LIST_ADD_NAME";
    private final int RC_PHONE_CONTACTS = 0x11;
    private final String[] PERMISSIONS = new String[]{permission.READ_CONTACTS};
    private TextView result;
    private IndexBar mIndexBar;
    private TextView mTvSideBarHint;
    private RecyclerView rootRecyclerView;
    private RecyclerView iconRecyclerView;
    private GroupContactsAdapter mAdapter;
    private GroupIconsAdapter mIconAdapter;
    private LinearLayoutManager mManager;
    private CharacterParser characterParser;
    private TitleItemDecoration mDecoration;
    private EditText searchEditText;
    private TextView save;
    private TextView title;
    private ArrayList<ContactInfo> infos;
    private ArrayList<ContactInfo> icons;
    ArrayList<GMember> gMembers;
    String groupId;
    private boolean isFromManagerPage;//是否是从群管理页跳转过来的
    private boolean isFilterFriend;//是否是过滤手机好友 还是大屏好友
    private int largeScreenUsers;//选中的大屏好友
    private int generalUser;//选中的手机好友
    /**
     * Starts the screen for a result under reqCode; the extra keys used here must match the ones
     * read back in onCreate, where isFromManagerPage becomes true only when a group list was
     * passed.
     */
    public static void newInstance(Activity activity, boolean isFilterFriend, ArrayList<GMember> group, String groupId, int reqCode) {
        Intent intent = new Intent(activity, DeleteGroupMemberActivity.class);
        intent.putExtra("isFilterFriend", isFilterFriend);
        intent.putExtra("group", group);
        intent.putExtra("groupid", groupId);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.parseColor("#EDEDED"));
        setContentView(R.layout.activity_delete_group_member);

        infos = new ArrayList<>();
        icons = new ArrayList<>();
        if (getIntent() != null) {
            gMembers = (ArrayList<GMember>) getIntent().getSerializableExtra("group");
            groupId = getIntent().getStringExtra("groupid");
            // A missing extra defaults to true, which is the phone-friend mode.
            isFilterFriend = getIntent().getBooleanExtra("isFilterFriend", true);

            if (gMembers != null) {
                isFromManagerPage = true;
            }
        }
        findViewById(R.id.nav).setOnClickListener(v -> finish());
        result = findViewById(R.id.result);
        title = findViewById(R.id.title);
        if (isFromManagerPage) {
            if (isFilterFriend) {
                title.setText("删除手机好友");

            } else {
                title.setText("删除大屏好友");
            }
        }
        save = findViewById(R.id.confirm_btn);
        save.setOnClickListener(v -> goToSearchPage());
        // Called once before any selection so the button starts as "删除( 0 )" and disabled.
        updateSaveButtonText(generalUser, largeScreenUsers);
        characterParser = CharacterParser.getInstance();

        rootRecyclerView = findViewById(R.id.book_layout);
        rootRecyclerView.setLayoutManager(mManager = new LinearLayoutManager(this));
        rootRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        mAdapter = new GroupContactsAdapter(this, true);
        mAdapter.setContactsListener(this);
        rootRecyclerView.setAdapter(mAdapter);

        mIconAdapter = new GroupIconsAdapter(this, true);
        iconRecyclerView = findViewById(R.id.icon_layout);
        LinearLayoutManager manager = new IconLayoutManager(this);
        // Stacking from the end lays the icons out from the far end of the horizontal strip.
        manager.setStackFromEnd(true);
        manager.scrollToPositionWithOffset(mIconAdapter.getItemCount() - 1, Integer.MIN_VALUE);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        iconRecyclerView.setLayoutManager(manager);
        mIconAdapter.setContactsListener(this);
        iconRecyclerView.setAdapter(mIconAdapter);

        // Shows the strip empty at start; icons is the same list that addContacts and
        // updateIconList later change.
        mIconAdapter.updateListView(icons);
        mTvSideBarHint = findViewById(R.id.tvSideBarHint);//显示segment的对话框
        mIndexBar = findViewById(R.id.indexBar);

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
                // Every edit, including clearing the box, reruns filterData against the full infos
                // list.
                filterData(s.toString());
            }
        });
    }

    /**
     * Collects the user id of each selected contact in icon order. The button cannot trigger this
     * with nothing selected, because updateSaveButtonText disables it at zero. The loading dialog
     * is dismissed in the callback before the outcome is handled.
     */
    public void goToSearchPage() {
        String[] userIds = new String[icons.size()];
        for (int i = 0; i < icons.size(); i++) {
            userIds[i] = icons.get(i).getFriend().getUserId();
        }
        LoadingDialog2 dialog = LoadingDialog2.show(this, "发送中...");
        RCManager.getInstance().deleteMemberFromGroup(groupId, userIds, false, (success, reason, data) -> {
            dialog.dismiss();
            if (success) {
                setResult(RESULT_OK, new Intent());
                finish();
                // On success the server reason is replaced by the success text, and the toast
                // below is still shown after finish has been called; on failure the server reason
                // is shown and the screen stays open.
                reason = "删除成功";
            }
            toast(reason);
        });
    }

    //解散群
    private void disbandGroup() {
        // Asks for confirmation first; only the dialog's confirm button calls deleteGroup, and a
        // successful call leaves through backToHomepage so the caller receives the backToHomepage
        // extra.
        TipDialogFragment tipDialogFragment = new TipDialogFragment();
        tipDialogFragment.setMsgStr("删除后少于3个成员，该群聊自动解散。");
        tipDialogFragment.setDetermineClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialogFragment.dismiss();
                LoadingDialog2 dialog = LoadingDialog2.show(DeleteGroupMemberActivity.this, "发送中...");
                RCManager.getInstance().deleteGroup(groupId, false, (success, reason, data) -> {
                    dialog.dismiss();
                    if (success) {
                        backToHomepage();
                    } else {
                        Toast.makeText(DeleteGroupMemberActivity.this, reason, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        tipDialogFragment.show(getSupportFragmentManager(), "tag");
    }

    /**
     * Guards onResume so the list is built from gMembers only once; later resumes keep the same
     * ContactInfo objects, whose checked flags match the entries in icons and selectedList.
     */
    private boolean isFirst = true;

    /**
     * 获取大屏好友
     */
    private void getBigScreenFriends() {
        // Rebuilds infos from gMembers, skipping members without a group nickname, members of the
        // excluded types and the signed-in user.
        infos.clear();
        for (int i = 0; i < gMembers.size(); i++) {
            if (TextUtils.isEmpty(gMembers.get(i).getGroupNickName())) {
                continue;
            }
            // With isFilterFriend true, type 1 is skipped, and type 2 as well when opened from the
            // manager page, so type 0 and any other types stay. With it false, both tests compare
            // against 0, so only type 0 is skipped. Example: members of types 0, 1 and 2 in phone
            // mode from the manager page leave only the type-0 member.
            if (gMembers.get(i).getUserType() == (isFilterFriend ? 1 : 0) || (isFromManagerPage && gMembers.get(i).getUserType() == (isFilterFriend ? 2 : 0))) {//过滤掉不需要的用户类型 跳出
                Log.i("fx_fliter", "isFilterFriend-->" + isFilterFriend + "getUserType-->" + gMembers.get(i).getUserType());
                continue;
            }
            if (gMembers.get(i).getUserId().equals(RCManager.getInstance().getUser().getUid())) {//如果是自己 跳出
                continue;
            }
            ContactInfo info = new ContactInfo();
            info.setPhone(gMembers.get(i).getAccount());
            info.setContactName(gMembers.get(i).getGroupNickName());
            info.setFriend(new Friend(gMembers.get(i).getUserId(), gMembers.get(i).getPic(), gMembers.get(i).getUserType()));
            infos.add(info);
        }

        // The title decoration is built from the list it is given, so the old one is removed
        // before a new one is added; otherwise two sets of titles would be drawn.
        if (mDecoration != null) rootRecyclerView.removeItemDecoration(mDecoration);
        mDecoration = new TitleItemDecoration(this, infos);
        rootRecyclerView.addItemDecoration(mDecoration);
        mIndexBar.setPressedShowTextView(mTvSideBarHint)//设置HeaderView
            .setNeedRealIndex(false)//设置需要真实的索引
            .setLayoutManager(mManager)//设置RecyclerView的LayoutManager
            .setSourceData(infos);
        mAdapter.updateListView(infos);
    }

    /**
     * Empty text restores the full list and the index bar. Otherwise a contact matches when its
     * name contains the text or when its spelling from CharacterParser starts with the lower-cased
     * text. The matches are then ordered by where the text occurs in the name.
     */
    private void filterData(final String filterStr) {
        Log.i("fx_filterData", "filterStr--->" + filterStr);
        List<ContactInfo> filterList = new ArrayList<>();
        boolean isEmpty = false;
        if (TextUtils.isEmpty(filterStr)) {
            filterList.addAll(infos);
            isEmpty = true;
            mIndexBar.setVisibility(View.VISIBLE);
        } else {
            mIndexBar.setVisibility(View.INVISIBLE);
            for (ContactInfo info : infos) {
                String name = info.getContactName();
                if (name.contains(filterStr) || characterParser.getSelling(name).startsWith(filterStr.toLowerCase())) {
                    filterList.add(info);
                }
            }
            Collections.sort(filterList, new Comparator<ContactInfo>() {
                @Override
                public int compare(ContactInfo o1, ContactInfo o2) {
                    // indexOf gives -1 for a contact matched only through its spelling, so those
                    // sort ahead of names containing the text; for "李", "李明" (0) comes before "小李"
                    // (1).
                    int index1 = o1.getContactName().indexOf(filterStr);
                    int index2 = o2.getContactName().indexOf(filterStr);
                    return index1 - index2;
                }
            });
            isEmpty = false;
        }

        // With no matches the current decoration is kept. With matches it is removed and re-added
        // only for the full list, so filtered results show no section titles.
        if (filterList.size() != 0) {
            if (mDecoration != null) rootRecyclerView.removeItemDecoration(mDecoration);
            if (isEmpty) {
                mDecoration = new TitleItemDecoration(this, filterList);
                rootRecyclerView.addItemDecoration(mDecoration);
            }
        }

        if (mAdapter != null) {
            mAdapter.updateListView(filterList, filterStr);
        }
        if (mAdapter.getItemCount() == 0) {
            result.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder("没有找到 \"" + filterStr + " \"相关结果");
            // The prefix "没有找到 \"" is six characters long, so the green span starts at index 6 and
            // covers exactly the search text; for "ab" it spans 6 to 8.
            builder.setSpan(new ForegroundColorSpan(Color.GREEN), 6, 6 + filterStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            result.setText(builder);
        } else {
            result.setVisibility(View.GONE);
        }
    }

    @Override
    public void addContacts(ContactInfo personInfo) {
        // Called by the contacts adapter when a row is ticked. The same object goes into both
        // selectedList and icons, so a later removal by reference finds it in each.
        personInfo.setCheck(true);
        selectedList.add(personInfo);
        icons.add(personInfo);
        mIconAdapter.updateListView(icons);
        Log.i("fx", iconRecyclerView.getWidth() + "");
        // The scroll is delayed 50 ms so that it runs after the icon adapter has taken the new
        // item; scrolling to getItemCount() - 1 brings the newest icon into view.
        iconRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                iconRecyclerView.scrollToPosition(mIconAdapter.getItemCount() - 1);
            }
        }, 50);

        // Type 0 counts as a phone friend and every other type as a large-screen friend, matching
        // the split in updateSaveButtonText.
        if (personInfo.getFriend().getUserType() == 0) {
            generalUser++;
        } else {
            largeScreenUsers++;
        }
        updateSaveButtonText(generalUser, largeScreenUsers);
    }

    private ArrayList<ContactInfo> selectedList = new ArrayList<>();

    @Override
    public void deleteContacts(ContactInfo personInfo) {
        // Reverses addContacts: lowers the counter for the contact's type, clears its flag and
        // removes it from both lists.
        if (personInfo.getFriend().getUserType() == 0) {
            generalUser--;
        } else {
            largeScreenUsers--;
        }
        updateSaveButtonText(generalUser, largeScreenUsers);
        personInfo.setCheck(false);
        selectedList.remove(personInfo);
        updateIconList(personInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
            getBigScreenFriends();
        }
    }

    //adapter删除icon
    @Override
    public void deleteIcon(ContactInfo personInfo) {
        if (personInfo.getFriend().getUserType() == 0) {
            generalUser--;
        } else {
            largeScreenUsers--;
        }
        updateSaveButtonText(generalUser, largeScreenUsers);
        personInfo.setCheck(false);
        selectedList.remove(personInfo);
        updateIconList(personInfo);
        // Unlike deleteContacts, this removal started in the icon strip, so the main list is
        // refreshed to redraw its rows from the cleared check flag.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Removes by reference, so only the exact object added in addContacts is taken out; the scroll
     * is delayed 50 ms as in addContacts.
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
     * Only the counter for the current mode is shown: phone mode shows generalUser, large-screen
     * mode largeScreenUsers. The button is enabled only above zero; two phone friends and one
     * large-screen friend give "删除( 2 )" in phone mode and "删除( 1 )" otherwise.
     */
    public void updateSaveButtonText(int generalUser, int largeScreenUsers) {
        Log.i("fx_Text", "generalUser-->" + generalUser + "largeScreenUsers-->" + largeScreenUsers + "isFromManagerPage->" + isFromManagerPage);
        int size;
        if (isFilterFriend) {
            size = generalUser;
        } else {
            size = largeScreenUsers;
        }
        save.setText("删除( " + size + " )");
        save.setEnabled(size > 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen started from here that returns RESULT_OK closes this one too; other results
        // leave it open.
        if (resultCode == RESULT_OK) {
            finish();
            return;
        }
    }


    /**
     * Sets the backToHomepage extra before finishing, so the caller can tell a disbanded group
     * from a member deletion, whose result Intent carries no extras.
     */
    public void backToHomepage() {
        setResult(RESULT_OK, new Intent().putExtra("backToHomepage", "backToHomepage"));
        finish();
    }
}
