/*
 * Lists phone contacts like SearchContactsActivity, but takes a token and dpinviteName from its
 * launch intent and passes them on. The token goes to RCManager.obtainFriends when friends are
 * matched, and the send button hands both values to AddFriendWithDPForMessageActivity with request
 * code 117. Selection state for sending is read from the static ContactsAdapter_v3.userInfos
 * rather than selectedList. When that activity returns RESULT_OK, onActivityResult clears every
 * contact's check flag and redraws the full list. Loading, permission handling and filtering
 * follow the same path: requestBasicPermissions, LoadingContactsTask filling
 * ContactsUtils.contactInfoArrayList, then filterData on each search edit.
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
import android.widget.EditText;
import android.widget.TextView;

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
 * Implementing ContactsAdapter_v3.ContactsListener routes the adapter's tick and untick events to
 * addContacts and deleteContacts.
 */
public class SearchContactsActivity2 extends BaseActivity implements ContactsAdapter_v3.ContactsListener {

    /**
     * Tag for the EasyPermissions request; neither permission callback here inspects it.
     */
    private final int RC_PHONE_CONTACTS = 0x11;
    /**
     * Its length, one, is what onPermissionsGranted compares the granted list against.
     */
    private final String[] PERMISSIONS = new String[]{Manifest.permission.READ_CONTACTS};

    private RecyclerView rootRecyclerView;
    /**
     * Holds the decoration currently attached so it can be swapped out; adding a second without
     * removing the first would stack titles.
     */
    private TitleItemDecoration mDecoration;
    /**
     * Kept because the index bar needs it after contacts load.
     */
    private LinearLayoutManager mManager;
    private TextView mTvSideBarHint;
    private IndexBar mIndexBar;
    private CharacterParser characterParser;
    private EditText searchEditText;

    private ContactsAdapter_v3 mAdapter;

    /**
     * Result extra for comma-joined phone numbers, e.g. "p1,p2".
     */
    public final static String EXTRA_DATA_LIST = "EXTRA_DATA_LIST";
    /**
     * Result extra for comma-joined phone~name pairs, e.g. "p1~Ann,p2~Bob".
     */
    public final static String EXTRA_DATA_LIST_ADD_NAME = "EXTRA_DATA_LIST_ADD_NAME";

    /**
     * Ticked contacts in tick order, maintained by addContacts and deleteContacts.
     */
    private ArrayList<ContactInfo> selectedList;

    /**
     * Allocating in the constructor keeps selectedList non-null for adapter callbacks that fire
     * before or during onCreate.
     */
    public SearchContactsActivity2(){
        selectedList = new ArrayList<>();
    }


    /**
     * Both strings travel as intent extras and are read back in onCreate; reqCode comes back to
     * the caller's onActivityResult.
     */
    public static void newInstance(Activity activity,String token,String dpinviteName, int reqCode) {
        Intent intent = new Intent(activity, SearchContactsActivity2.class);
        intent.putExtra("token",token);
        intent.putExtra("dpinviteName",dpinviteName);
        activity.startActivityForResult(intent, reqCode);
    }

    /**
     * Read from the launch intent; passed to obtainFriends and to
     * AddFriendWithDPForMessageActivity, and null if the extra was absent.
     */
    private String token;
    private String dpinviteName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.parseColor("#EDEDED"));
        setContentView(R.layout.activity_search_contacts2);
        // getIntent normally returns the launching intent; the null check only guards the two
        // extra reads.
        Intent intent=getIntent();
        if (intent!=null){
            token=intent.getStringExtra("token");
            dpinviteName=intent.getStringExtra("dpinviteName");
        }

        // Close and cancel finish with no result set, which the caller sees as RESULT_CANCELED.
        findViewById(R.id.close_btn).setOnClickListener((v)->{
            finish();
        });
        findViewById(R.id.cancel).setOnClickListener((v)->{
            finish();
        });
        findViewById(R.id.confirm_btn).setOnClickListener((v)->{
            goToSearchPage();
        });
        // TextUtils.isEmpty treats both null and "" as nothing selected, showing a toast instead
        // of opening the send screen.
        findViewById(R.id.send).setOnClickListener((v)->{
            if (TextUtils.isEmpty(ContactsAdapter_v3.userInfos)){
                showLongToast("请选择联系人");
            }else{
                // Request code 117 is what onActivityResult below checks before clearing ticks.
                AddFriendWithDPForMessageActivity.newInstance(this,token,dpinviteName,117);
            }

        });

        characterParser = CharacterParser.getInstance();
        rootRecyclerView = findViewById(R.id.book_layout);
        rootRecyclerView.setLayoutManager(mManager = new LinearLayoutManager(this));
        rootRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        // Starts with no data; the loading task's friend callback supplies the first list.
        mAdapter = new ContactsAdapter_v3(this);
        mAdapter.setContactsListener(this);
        rootRecyclerView.setAdapter(mAdapter);
        mTvSideBarHint = (TextView) findViewById(R.id.tvSideBarHint);//HintTextView
        mIndexBar = (IndexBar) findViewById(R.id.indexBar);//IndexBar

        searchEditText = findViewById(R.id.et_book_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Each edit, including deleting all text, re-runs filterData, and empty text restores
            // the full list.
            @Override
            public void afterTextChanged(Editable editable) {
                filterData(editable.toString());
            }
        });

        // The list stays empty until permission is held and the loading task finishes.
        requestBasicPermissions();
    }

    public void goToSearchPage(){
    }

    /**
     * Reads contacts off the main thread, then fills the shared ContactsUtils.contactInfoArrayList
     * and links friends on the main thread. Other screens reading the static list see this load.
     */
    private class LoadingContactsTask extends AsyncTask<Void, Void, Void> {
        private final ArrayList<ContactInfo> loadedContacts = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            // Worker thread; it fills only loadedContacts, so the static list changes only on the
            // main thread.
            loadedContacts.addAll(ContactsUtils.getAllPhoneContacts(mActivity));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Clear-then-add means a second load replaces the contacts instead of doubling them.
            ContactsUtils.contactInfoArrayList.clear();
            ContactsUtils.contactInfoArrayList.addAll(loadedContacts);

            // This overload also receives the token read from the launch intent.
            RCManager.getInstance().obtainFriends(token,-1, new OnSimpleCallback<ArrayList<Friend>>() {
                @Override
                public void onCallback(boolean isOk, String error, ArrayList<Friend> friendArrayList) {
                    Log.i("fx", friendArrayList.toString());
                    if (isOk){
                        // Nested loop over contacts and friends; a contact whose phone equals a
                        // friend's account stores that Friend, with the last matching friend
                        // winning.
                        for (int j=0;j<ContactsUtils.contactInfoArrayList.size();j++){
                            String iphone=ContactsUtils.contactInfoArrayList.get(j).getPhone();
                            for (int i=0;i<friendArrayList.size();i++){
                                if (ContactsUtils.contactInfoArrayList.get(j).getPhone().equals(friendArrayList.get(i).getAccount())){
                                    ContactsUtils.contactInfoArrayList.get(j).setFriend(friendArrayList.get(i));
                                }
                            }
                        }
                    }

                    // Zero contacts skip the hint, decoration and index bar setup, but the adapter
                    // is still refreshed below.
                    if (ContactsUtils.contactInfoArrayList.size() != 0) {
                        searchEditText.setHint("  在"+ContactsUtils.contactInfoArrayList.size()+"位联系人中搜索");
                        if (null != mDecoration) {
                            rootRecyclerView.removeItemDecoration(mDecoration);
                        }
                        mDecoration = new TitleItemDecoration(mActivity, ContactsUtils.contactInfoArrayList);
                        rootRecyclerView.addItemDecoration(mDecoration);
                        mIndexBar.setPressedShowTextView(mTvSideBarHint)
                                .setNeedRealIndex(false)
                                .setLayoutManager(mManager)//设置RecyclerView的LayoutManager
                                .setSourceData(ContactsUtils.contactInfoArrayList);
                    }

                    // 初始化adapter
                    mAdapter.updateListView(ContactsUtils.contactInfoArrayList);
                }
            });


        }
    }

    private void executeConfirm(){
        // No ticked contacts gives a toast and no result.
        if (selectedList.size()==0){
            showLongToast("请选择联系人");
        }else{
            Intent intent = new Intent();
            StringBuilder sbPhone = new StringBuilder();
            StringBuilder sbName = new StringBuilder();
            // Every entry ends with a comma and substring removes the final one; selectedList is
            // non-empty here, so the cut is in range.
            for (ContactInfo info : selectedList) {
                sbPhone.append(info.getPhone()).append(",");
                sbName.append(info.getPhone()).append("~").append(info.getContactName()).append(",");
            }
            intent.putExtra(EXTRA_DATA_LIST, sbPhone.substring(0, sbPhone.length() - 1));
            intent.putExtra(EXTRA_DATA_LIST_ADD_NAME, sbName.substring(0, sbName.length() - 1));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 请求电话本权限
     */
    private void requestBasicPermissions() {
        // Runtime permission requests apply from API 23; earlier versions load straight away.
        if (Build.VERSION.SDK_INT >= 23) {
            if (EasyPermissions.hasPermissions(this, PERMISSIONS)) {
                new LoadingContactsTask().execute();
            } else {
                EasyPermissions.requestPermissions(this, "没有通讯录读取权限，将无法正常使用", RC_PHONE_CONTACTS, PERMISSIONS);
            }
        } else {
            new LoadingContactsTask().execute();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Unless every requested permission came back granted, the request is made again through
        // requestBasicPermissions.
        if (perms.size() == PERMISSIONS.length) {
            new LoadingContactsTask().execute();
        } else {
            requestBasicPermissions();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // Permanent denial shows the settings dialog, whose listener finishes the screen;
        // otherwise the prompt is repeated immediately.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            showAppSettingDialog(this, "在设置-应用-权限中开启通讯录读取权限，以正常使用功能", new DialogInterface.OnClickListener() {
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
     * 根据输入框中的值来过滤数据并更新RecyclerView
     */
    private void filterData(final String filterStr) {
        // A new list per call; ContactsUtils.contactInfoArrayList is read, never modified.
        List<ContactInfo> filterDateList = new ArrayList<>();
        boolean isShowLetter = false;

        // Only the empty-query branch sets isShowLetter, so letter headers appear just for the
        // unfiltered list.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList.addAll(ContactsUtils.contactInfoArrayList);
            isShowLetter = true;
        } else {
            for (ContactInfo contactInfo : ContactsUtils.contactInfoArrayList) {
                String name = contactInfo.getContactName();
                // Matches on a plain substring of the name, or on characterParser.getSelling(name)
                // starting with the lower-cased query, e.g. "Li" is compared as "li".
                if (name.contains(filterStr) ||
                        characterParser.getSelling(name).startsWith(filterStr.toLowerCase())) {
                    filterDateList.add(contactInfo);
                }
            }

            //对过滤后的数据进行排序
            Collections.sort(filterDateList, new Comparator<ContactInfo>() {
                @Override
                public int compare(ContactInfo o1, ContactInfo o2) {
                    int o1StartIndex = o1.getContactName().indexOf(filterStr);
                    int o2StartIndex = o2.getContactName().indexOf(filterStr);
                    return o1StartIndex - o2StartIndex;
                }
            });
        }

        // A non-empty result removes the old headers and re-adds them only for an empty query; an
        // empty result leaves the previous decoration in place.
        if (filterDateList.size() != 0) {
            if (null != mDecoration) {
                rootRecyclerView.removeItemDecoration(mDecoration);
            }
            if (isShowLetter) {
                mDecoration = new TitleItemDecoration(SearchContactsActivity2.this, filterDateList);
                rootRecyclerView.addItemDecoration(mDecoration);
            }
        }

        if (null != mAdapter) {
            // The adapter is given the query as well as the filtered list.
            mAdapter.updateListView(filterDateList, filterStr);
        }
    }

    /**
     * 添加联系人
     */
    @Override
    public void addContacts(ContactInfo personInfo) {
        // Setting the flag on the shared object keeps the tick visible after filtering, since
        // filtered lists reference the same ContactInfo instances.
        personInfo.setCheck(true);
        selectedList.add(personInfo);
    }

    @Override
    public void deleteContacts(ContactInfo personInfo) {
        personInfo.setCheck(false);
        // Removal relies on ContactInfo equality and takes out only the first equal entry.
        selectedList.remove(personInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the send screen (request 117) resets state; a cancelled
        // return keeps the ticks.
        if (resultCode==RESULT_OK){
            if (requestCode==117){
                // Clears ticks on every shared contact, then redraws the full list whatever the
                // search box currently holds.
                for (ContactInfo contactInfo : ContactsUtils.contactInfoArrayList) {
                    contactInfo.setCheck(false);
                }
                mAdapter.updateListView(ContactsUtils.contactInfoArrayList);

            }
        }
    }
}
