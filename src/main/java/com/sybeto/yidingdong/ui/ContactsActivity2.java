/*
 * Shows the phone's contacts in a searchable, letter-indexed list, where the user picks people to
 * invite. A token and dpinviteName from the launching intent are passed on to the friend lookup,
 * the search screen and the add-friend screen. After read access is held, LoadingContactsTask
 * reads the contacts off the main thread and fills the shared static
 * ContactsUtils.contactInfoArrayList. It marks contacts whose phone matches a friend account from
 * RCManager, then refreshes the sticky titles, index bar and adapter. The send button goes on only
 * when the adapter's static userInfos is non-empty. A RESULT_OK from that screen unticks every
 * contact.
 */
package com.sybeto.yidingdong.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.common.base.BaseActivity;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.Friend;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.model.ContactInfo;
import com.sybeto.yidingdong.ui.friend.AddFriendWithDPForMessageActivity;
import com.sybeto.yidingdong.ui.indexbar.CharacterParser;
import com.sybeto.yidingdong.ui.indexbar.ContactsAdapter_v3;
import com.sybeto.yidingdong.ui.indexbar.ContactsUtils;
import com.sybeto.yidingdong.ui.indexbar.DividerItemDecoration;
import com.sybeto.yidingdong.ui.indexbar.IndexBar;
import com.sybeto.yidingdong.ui.indexbar.TitleItemDecoration;
import com.yl.filemodule.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements ContactsAdapter_v3.ContactsListener so the adapter reports each tick and untick back
 * here, through addContacts and deleteContacts.
 */
public class ContactsActivity2 extends BaseActivity implements ContactsAdapter_v3.ContactsListener {
    /**
     * Result extra key whose value is the selected phone numbers joined by commas, as
     * executeConfirm builds it.
     */
    public static final String EXTRA_DATA_LIST = "EXTRA_DATA_LIST";
    public static final String EXTRA_DATA_LIST_ADD_NAME = "EXTRA_DATA_LIST_ADD_NAME";
    private RecyclerView rootRecyclerView;
    private ContactsAdapter_v3 mAdapter;
    /**
     * Kept so the current sticky-title decoration can be removed before a new one is added;
     * RecyclerView keeps every added decoration, so they would otherwise pile up.
     */
    private TitleItemDecoration mDecoration;
    private IndexBar mIndexBar;
    private TextView mTvSideBarHint;
    private LinearLayoutManager mManager;
    private EditText searchEditText;
    // 汉字转换成拼音的类
    private CharacterParser characterParser;
    /**
     * Request code handed to EasyPermissions for the contacts permission request.
     */
    private final int RC_PHONE_CONTACTS = 17;
    @NonNull
    private final String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS
    };

    /**
     * Ticked contacts in the order they were ticked; only addContacts and deleteContacts change
     * it.
     */
    private ArrayList<ContactInfo> selectedList = new ArrayList<>();

    /**
     * Both are read from the launching intent in onCreate; a missing extra leaves the field null.
     * They are then passed on unchanged to obtainFriends, the search screen and the add-friend
     * screen.
     */
    private String dpinviteName;
    private String token;

    private TextView send;

    /**
     * Stores token and dpinviteName under the same keys that onCreate reads back, then starts this
     * screen for a result under reqCode.
     */
    public static void newInstance(Activity activity, String token, String dpinviteName,int reqCode) {
        Intent intent = new Intent(activity, ContactsActivity2.class);
        intent.putExtra("token", token);
        intent.putExtra("dpinviteName", dpinviteName);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(ContactsActivity2.this, Color.parseColor("#EDEDED"));
        setContentView(R.layout.activity_contacts2);

        findViewById(R.id.nav).setOnClickListener(view -> finish());
        // The confirm button opens the search screen; it does not return a selection.
        findViewById(R.id.confirm_btn).setOnClickListener(view -> goToSearchPage());

        Intent intent = getIntent();
        if (intent!=null){
            token = intent.getStringExtra("token");
            dpinviteName  = intent.getStringExtra("dpinviteName");
        }

        characterParser = CharacterParser.getInstance();

        rootRecyclerView = findViewById(R.id.book_layout);
        //设置RecyclerView管理器
        rootRecyclerView.setLayoutManager(mManager = new LinearLayoutManager(this));
        rootRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        // The adapter starts empty; rows arrive later through updateListView, from filterData, the
        // loading task or onActivityResult.
        rootRecyclerView.setAdapter(mAdapter = new ContactsAdapter_v3(this));
        mAdapter.setContactsListener(this);

        send  = (TextView) findViewById(R.id.send);
        mTvSideBarHint = (TextView) findViewById(R.id.tvSideBarHint);//show首字母放大的TextView
        mIndexBar = (IndexBar) findViewById(R.id.indexBar);//IndexBar

        searchEditText = (EditText) findViewById(R.id.et_book_search);
        // 根据输入框输入值的改变来过滤搜索
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 根据输入框中的值来过滤数据并更新ListView
                filterData(s.toString());
            }
        });
        // The check reads the static ContactsAdapter_v3.userInfos string rather than selectedList.
        // The add-friend screen is started with request code 116, the code that onActivityResult
        // handles.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(ContactsAdapter_v3.userInfos)){
                    showLongToast("请选择联系人");
                    return;
                }
                AddFriendWithDPForMessageActivity.newInstance(ContactsActivity2.this, token ,dpinviteName,116);

            }
        });

        // Loading starts only through the permission flow, so the list stays empty until read
        // access is present.
        requestBasicPermissions();
    }

    /**
     * Builds both result strings in one pass over selectedList; each entry ends in a comma, which
     * the substring calls remove. For contacts 789/Li and 321/Wu, EXTRA_DATA_LIST becomes
     * "789,321" and the named extra becomes "789~Li,321~Wu".
     */
    private void executeConfirm() {
        // Returning early here also means each builder holds at least one trailing comma, so
        // length() - 1 below is never negative.
        if (selectedList.size() == 0) {
            showLongToast("请选择联系人");
            return;
        }

        Intent data = new Intent();
        StringBuilder phones = new StringBuilder();
        StringBuilder phonesWithNames = new StringBuilder();
        for (ContactInfo contactInfo : selectedList) {
            phones.append(contactInfo.getPhone());
            phones.append(",");
            phonesWithNames.append(contactInfo.getPhone());
            phonesWithNames.append("~");
            phonesWithNames.append(contactInfo.getContactName());
            phonesWithNames.append(",");
        }
        data.putExtra(EXTRA_DATA_LIST, phones.substring(0, phones.length() - 1));
        data.putExtra(EXTRA_DATA_LIST_ADD_NAME, phonesWithNames.substring(0, phonesWithNames.length() - 1));

        setResult(Activity.RESULT_OK, data);
        finish();
    }


    public void goToSearchPage(){
        // Forwards token and dpinviteName to the search screen, with request code 119.
        SearchContactsActivity2.newInstance(this,token,dpinviteName, 119);
    }

    /**
     * Below API 23, permissions are granted at install time, so loading starts at once; from API
     * 23 on, the request is made only while READ_CONTACTS is not held.
     */
    private void requestBasicPermissions() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !EasyPermissions.hasPermissions(this, PERMISSIONS)
        ) {
            EasyPermissions.requestPermissions(
                    ContactsActivity2.this,
                    "没有通讯录读取权限，将无法正常使用",
                    RC_PHONE_CONTACTS,
                    PERMISSIONS
            );
        } else {
            new LoadingContactsTask().execute();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);

        // Loads only when every entry in PERMISSIONS came back granted; with its single entry this
        // means a size of 1, and anything else asks again.
        if (perms.size() == PERMISSIONS.length) {
            new LoadingContactsTask().execute();
        }else{
            requestBasicPermissions();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);

        // A permanent denial can no longer be asked for, so a dialog points to the app settings
        // and its click listener closes this screen; an ordinary denial is asked again at once.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            showAppSettingDialog(ContactsActivity2.this, "在设置-应用-权限中开启通讯录读取权限，以正常使用功能", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else {
            requestBasicPermissions();
        }
    }


    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(final String filterStr) {
        // An empty query shows the whole shared list with the index bar and sticky titles.
        // Otherwise the method keeps each contact whose name contains the query as typed, or whose
        // characterParser.getSelling string starts with the lower-cased query.
        List<ContactInfo> filterDateList = new ArrayList<ContactInfo>();

        boolean needDivider = false;
        // TextUtils.isEmpty treats null and "" alike, so clearing the box restores the full list.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList.addAll(ContactsUtils.contactInfoArrayList);
            needDivider = true;

            mIndexBar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the bar's layout space while searching.
            mIndexBar.setVisibility(View.INVISIBLE);

            for (ContactInfo sortModel : ContactsUtils.contactInfoArrayList) {
                String name = sortModel.getContactName();
                // The contains test is case-sensitive and uses the query as typed; only the
                // getSelling test lower-cases it.
                if (name.contains(filterStr) || characterParser.getSelling(name).startsWith(filterStr.toLowerCase())) {
                    filterDateList.add(sortModel);
                }
            }
            // 按关键字在名字中出现的位置排序
            Collections.sort(filterDateList, new Comparator<ContactInfo>() {

                @Override
                public int compare(ContactInfo o1, ContactInfo o2) {
                    // Pinyin-only matches have indexOf -1 and go after names containing the query
                    // text.
                    int i1 = o1.getContactName().indexOf(filterStr);
                    int i2 = o2.getContactName().indexOf(filterStr);
                    // For the query "an", "anita" gives index 0 and "Dan" gives 1, while a
                    // pinyin-only match gives MAX_VALUE. The order is therefore anita, Dan, then
                    // the pinyin-only matches.
                    return Integer.compare(i1 < 0 ? Integer.MAX_VALUE : i1, i2 < 0 ? Integer.MAX_VALUE : i2);
                }
            });
        }

        // With no matches the old decoration stays as it is. Otherwise the old one is removed, and
        // a new one is built from the fresh list only when nothing is filtered.
        if (filterDateList.size() != 0) {
            if (mDecoration != null) rootRecyclerView.removeItemDecoration(mDecoration);
            if (needDivider) {//未过滤时才显示悬停标题
                mDecoration = new TitleItemDecoration(this, filterDateList);
                rootRecyclerView.addItemDecoration(mDecoration);//+悬停
            }
        }

        if (mAdapter != null) {
            mAdapter.updateListView(filterDateList, filterStr);
        }
    }


    @Override
    public void addContacts(ContactInfo contactInfo) {
        contactInfo.setCheck(true);
        selectedList.add(contactInfo);
    }

    @Override
    public void deleteContacts(ContactInfo contactInfo) {
        // ArrayList.remove(Object) drops only the first entry equal to the argument under
        // ContactInfo.equals.
        contactInfo.setCheck(false);
        selectedList.remove(contactInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    //加载通讯录
    private class LoadingContactsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled in doInBackground and read in onPostExecute, which AsyncTask runs in that order;
         * being final, the list object itself never changes.
         */
        private final List<ContactInfo> loadedContacts = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            // Contacts go into this task-local list, so the shared static list is only replaced
            // later, on the main thread.
            loadedContacts.addAll(ContactsUtils.getAllPhoneContacts(mActivity));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {//+(自定义悬停+索引条)
            super.onPostExecute(aVoid);
            // Clearing and then calling addAll keeps the same static list object instead of
            // swapping in a new one.
            ContactsUtils.contactInfoArrayList.clear();
            ContactsUtils.contactInfoArrayList.addAll(loadedContacts);

            // The token from the launching intent goes with -1 to obtainFriends. The callback
            // finishes the UI setup, so rows appear only once it answers, whether or not it
            // succeeded.
            RCManager.getInstance().obtainFriends(token,-1, new OnSimpleCallback<ArrayList<Friend>>() {
                        @Override
                        public void onCallback(boolean success, String message , ArrayList<Friend> friends) {
                            Log.i("fx",friends.toString());
                            if(success){//标记已是好友的联系人
                                // Compares every contact's phone with every friend's account, so
                                // the cost grows as contacts times friends; a contact that matches
                                // several friends keeps the last match.
                                for (int i = 0; i < ContactsUtils.contactInfoArrayList.size(); i++) {
                                    for (int j = 0; j < friends.size(); j++) {
                                        if(ContactsUtils.contactInfoArrayList.get(i).getPhone().equals(friends.get(j).getAccount())){
                                            ContactsUtils.contactInfoArrayList.get(i).setFriend(friends.get(j));
                                        }
                                    }
                                }
                            }

                            // With no contacts, the hint, decoration and index bar stay as they
                            // were, but the adapter still receives the empty list.
                            if (ContactsUtils.contactInfoArrayList.size() != 0) {
                                searchEditText.setHint("  在"+ContactsUtils.contactInfoArrayList.size()+"位联系人中搜索");
                                if (mDecoration != null) rootRecyclerView.removeItemDecoration(mDecoration);
                                mDecoration = new TitleItemDecoration(mActivity, ContactsUtils.contactInfoArrayList);
                                rootRecyclerView.addItemDecoration(mDecoration);//+悬停

                                mIndexBar.setPressedShowTextView(mTvSideBarHint)//设置HintTextView
                                        .setNeedRealIndex(false)//不需要真实的索引
                                        .setLayoutManager(mManager)//设置RecyclerView的LayoutManager
                                        .setSourceData(ContactsUtils.contactInfoArrayList);//设置数据
                            }

                            mAdapter.updateListView(ContactsUtils.contactInfoArrayList);
                        }
                    }
            );
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request code 116, the add-friend screen opened from send, unticks
        // every shared contact. The adapter then gets the full list whatever the search box holds.
        if (resultCode == RESULT_OK){
            if (requestCode ==116){
                for (ContactInfo contactInfo : ContactsUtils.contactInfoArrayList) {
                    contactInfo.setCheck(false);
                }
                mAdapter.updateListView(ContactsUtils.contactInfoArrayList);
            }
        }

    }
}
