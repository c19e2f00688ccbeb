/*
 * Shows the user's friends in an indexed list with two tabs: all friends, and big-screen friends
 * (user types 2 or 6). Entries above the list open the friend-request, confirmation,
 * recommendation and phone-contact screens, with count badges on three of them. onCreateView
 * builds the views and badges, and each onResume fires three independent requests: the friend
 * list, the badge counts, and the company name and logo for the info panel. The friend callback
 * fills infos and bigFriends. Both that callback and the tab listener redraw through updateList,
 * which rebuilds the header decoration and index bar for the chosen list.
 */
package com.sybeto.yidingdong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.common.base.BaseFragment;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.Friend;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.model.ContactInfo;
import com.sybeto.yidingdong.ui.ContactsActivity;
import com.sybeto.yidingdong.ui.FriendMessageAcitivty;
import com.sybeto.yidingdong.ui.FriendMessageConfirmAcitivty;
import com.sybeto.yidingdong.ui.chat.FindFriendForDPActivity;
import com.sybeto.yidingdong.ui.friend.FriendInfoActivity;
import com.sybeto.yidingdong.ui.indexbar.CharacterParser;
import com.sybeto.yidingdong.ui.indexbar.ContactsWithIconAdapter;
import com.sybeto.yidingdong.ui.indexbar.DividerItemDecoration;
import com.sybeto.yidingdong.ui.indexbar.IndexBar;
import com.sybeto.yidingdong.ui.indexbar.TitleItemDecoration;
import com.sybeto.yidingdong.view.RoundRectImageView;
import com.sybeto.yidingdong.view.badge.QBadgeView;

import java.util.ArrayList;

public class ContactsFragment extends BaseFragment implements View.OnClickListener, ContactsWithIconAdapter.ContactsListener {
  private QBadgeView waitingForMyConsentQBadgeView, waitingForConfirmationQBadgeView, inviteToRecommendFriendsQBadgeView;
  private RelativeLayout add_friend_layout;
  private RelativeLayout find_friend_layout;
  private EditText searchEditText;
  private TextView mTvSideBarHint;
  private IndexBar mIndexBar;
  private RecyclerView rootRecyclerView;
  private LinearLayoutManager mManager;
  private TitleItemDecoration mDecoration;
  private CharacterParser characterParser;
  private ArrayList<ContactInfo> infos;
  /**
   * A subset of infos holding the same ContactInfo objects for user types 2 and 6, shown under the
   * big-screen tab.
   */
  private ArrayList<ContactInfo> bigFriends;
  private ContactsWithIconAdapter mAdapter;
  private RadioGroup managerTitle;
  /**
   * The company info panel, shown only while the big-screen tab is selected.
   */
  private ConstraintLayout infoHolder;
  private RoundRectImageView frontCoverImageView;
  private TextView name;

  public ContactsFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_contact_layout, container, false);
    infos = new ArrayList<>();
    bigFriends = new ArrayList<>();
    characterParser = CharacterParser.getInstance();
    rootRecyclerView = view.findViewById(R.id.book_layout);
    infoHolder = view.findViewById(R.id.infoHolder);
    frontCoverImageView = view.findViewById(R.id.frontCoverImageView);
    name = view.findViewById(R.id.name);

    // The layout manager is kept in mManager because updateList passes it to the index bar.
    rootRecyclerView.setLayoutManager(mManager = new LinearLayoutManager(getContext()));
    rootRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
    mAdapter = new ContactsWithIconAdapter(getContext(), R.layout.friend_item);
    mAdapter.setContactsListener(this);
    rootRecyclerView.setAdapter(mAdapter);


    mTvSideBarHint = view.findViewById(R.id.tvSideBarHint);//HintTextView
    mIndexBar = view.findViewById(R.id.indexBar);

    add_friend_layout = (RelativeLayout) view.findViewById(R.id.add_friend_layout);
    find_friend_layout = view.findViewById(R.id.find_friend_layout);
    add_friend_layout.setOnClickListener(this);
    find_friend_layout.setOnClickListener(this);
    view.findViewById(R.id.wait_for_confirm).setOnClickListener(this);
    view.findViewById(R.id.find_mobile_contacts).setOnClickListener(this);
    find_friend_layout.setOnClickListener(this);
    // Creates the badges that getRedMessage later fills; onResume runs after onCreateView, so they
    // exist when the counts arrive.
    init(view);
    managerTitle = view.findViewById(R.id.managerTitle);
    // This only sets the initial state when the manager flag is not 1. Each friend refresh in
    // getBigScreenFriends resets the big-screen tab's visibility by whether bigFriends is empty,
    // and choosing that tab shows the info panel again.
    if (RCManager.getInstance().getUser().getManagerYunbang() != 1) {
      view.findViewById(R.id.bigScreenFriends).setVisibility(View.GONE);
      view.findViewById(R.id.infoHolder).setVisibility(View.GONE);
    }
    managerTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The panel is hidden first so that any change to a tab other than big-screen leaves it
        // hidden. RadioGroup notifies on every change of checked id, so this runs for check()
        // calls in getBigScreenFriends as well as for user taps.
        infoHolder.setVisibility(View.GONE);
        if (checkedId == R.id.myFriend) {
          updateList(infos);
        } else if (checkedId == R.id.bigScreenFriends) {
          infoHolder.setVisibility(View.VISIBLE);

          updateList(bigFriends);
        }
      }
    });
    return view;
  }

  private void init(View mRootView) {
    // The three badges are configured alike: top-right of their target, no offset, text size 10.
    // Only the bound view differs.
    waitingForMyConsentQBadgeView = new QBadgeView(getContext());
    waitingForMyConsentQBadgeView.bindTarget(mRootView.findViewById(R.id.close_btn));
    // badgeGravity     Badge位置 Gravity.END | Gravity.TOP 右上角
    waitingForMyConsentQBadgeView.setBadgeGravity(Gravity.END | Gravity.TOP);
    // x/y     轴 偏移量
    waitingForMyConsentQBadgeView.setGravityOffset(0, 0, true);
    waitingForMyConsentQBadgeView.setBadgeTextSize(10, true);

    waitingForConfirmationQBadgeView = new QBadgeView(getContext());
    waitingForConfirmationQBadgeView.bindTarget(mRootView.findViewById(R.id.close_btn1));
    waitingForConfirmationQBadgeView.setBadgeGravity(Gravity.END | Gravity.TOP);
    waitingForConfirmationQBadgeView.setGravityOffset(0, 0, true);
    waitingForConfirmationQBadgeView.setBadgeTextSize(10, true);

    inviteToRecommendFriendsQBadgeView = new QBadgeView(getContext());
    inviteToRecommendFriendsQBadgeView.bindTarget(mRootView.findViewById(R.id.find_btn));
    inviteToRecommendFriendsQBadgeView.setBadgeGravity(Gravity.END | Gravity.TOP);
    inviteToRecommendFriendsQBadgeView.setGravityOffset(0, 0, true);
    inviteToRecommendFriendsQBadgeView.setBadgeTextSize(10, true);
  }

  @Override
  public void onResume() {
    super.onResume();
    getBigScreenFriends();
    getRedMessage();
    // The three requests are independent, and their callbacks may arrive in any order.
    getInfo();
  }

  private void getInfo() {
    RCManager.getInstance().getManagerGroupsUserInfo((isSuccess, msg, data) -> {
      if (isSuccess) {
        try {
          // Skips the update once the fragment is detached. The catch also absorbs any exception
          // from Glide or the views when the response arrives late, and only prints the trace.
          if (!isDetached()) {
            Glide.with(this).load(data.companyLogo).into(frontCoverImageView);
            name.setText(data.companyName);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  private void getRedMessage() {
    RCManager.getInstance().getFriendStatistics((isSuccess, msg, data) -> {
      if (isSuccess) {
        // Each entry's dataType picks a badge: 0 for waiting for my consent, 1 for waiting for
        // confirmation, 2 for recommendations. Other types are ignored, and a later entry of the
        // same type overwrites the earlier count. Example: {dataType 1, dataCount 3} puts 3 on the
        // badge over close_btn1.
        for (int i = 0; i < data.size(); i++) {
          if (data.get(i).dataType == 0 && waitingForMyConsentQBadgeView != null) {
            waitingForMyConsentQBadgeView.setBadgeNumber(data.get(i).dataCount);
          } else if (data.get(i).dataType == 1 && waitingForConfirmationQBadgeView != null) {
            waitingForConfirmationQBadgeView.setBadgeNumber(data.get(i).dataCount);
          } else if (data.get(i).dataType == 2 && inviteToRecommendFriendsQBadgeView != null) {
            inviteToRecommendFriendsQBadgeView.setBadgeNumber(data.get(i).dataCount);

          }
        }
      }
    });
  }


  private void getBigScreenFriends() {
    // Resets to the all-friends tab before the request. If the big-screen tab was checked, the
    // listener fires now and redraws the old infos list with the panel hidden until the response
    // arrives.
    managerTitle.check(R.id.myFriend);
    RCManager.getInstance().obtainFriends(-1, new OnSimpleCallback<ArrayList<Friend>>() {
      @Override
      public void onCallback(boolean isSuccess, String msg, ArrayList<Friend> data) {
        if (isSuccess) {
          // On failure both lists keep their previous contents.
          infos.clear();
          bigFriends.clear();
          for (int i = 0; i < data.size(); i++) {
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.setPhone(data.get(i).getAccount());
            contactInfo.setContactName(data.get(i).getDisplayName());
            contactInfo.setFriend(data.get(i));

            infos.add(contactInfo);
            // Example: a type 2 or type 6 friend goes into both lists, while a type 1 friend goes
            // only into infos.
            if (data.get(i).getUserType() == 2 || data.get(i).getUserType() == 6) {
              bigFriends.add(contactInfo);
            }
          }
          // With no big-screen friends, the tab is hidden along with the panel; otherwise the tab
          // is shown, whatever the manager flag decided in onCreateView.
          if (bigFriends.isEmpty()) {
            managerTitle.findViewById(R.id.bigScreenFriends).setVisibility(View.GONE);
            infoHolder.setVisibility(View.GONE);
          } else {
            managerTitle.findViewById(R.id.bigScreenFriends).setVisibility(View.VISIBLE);
          }
          // Shows the list of the tab checked now; an empty big-screen tab falls back to all friends.
          if (managerTitle.getCheckedRadioButtonId() == R.id.bigScreenFriends && !bigFriends.isEmpty()) {
            updateList(bigFriends);
          } else {
            managerTitle.check(R.id.myFriend);
            updateList(infos);
          }
        }
      }
    });
  }


  /**
   * The parameter hides the field infos, so everything below uses the list passed in, either infos
   * or bigFriends. The old TitleItemDecoration is removed first so only one stays attached. The
   * same list object goes to the decoration, the index bar and the adapter, so sections, index and
   * rows all come from the same data.
   */
  private void updateList(ArrayList<ContactInfo> infos) {
    if (mDecoration != null) {
      rootRecyclerView.removeItemDecoration(mDecoration);
    }

    mDecoration = new TitleItemDecoration(getContext(), infos);

    //如果add两个，那么按照先后顺序，依次渲染。
    rootRecyclerView.addItemDecoration(mDecoration);

    mIndexBar.setPressedShowTextView(mTvSideBarHint)//设置HintTextView
        .setNeedRealIndex(false)//设置是否需要真实的索引
        .setLayoutManager(mManager)//设置RecyclerView的LayoutManager
        .setSourceData(infos);//设置数据

    mAdapter.updateListView(infos);
  }

  @Override
  public void onClick(View v) {
    // Dispatches by view id; a click from any other view does nothing.
    if (v.getId() == R.id.add_friend_layout) {
      FriendMessageAcitivty.newInstance(getActivity());
    } else if (v.getId() == R.id.find_friend_layout) {
      Intent intent = new Intent(getContext(), FindFriendForDPActivity.class);
      getContext().startActivity(intent);
    } else if (v.getId() == R.id.wait_for_confirm) {
      FriendMessageConfirmAcitivty.newInstance(getActivity());
    } else if (v.getId() == R.id.find_mobile_contacts) {
      // Opens the phone-contacts screen with request code 116.
      ContactsActivity.newInstance(getActivity(), 116);
    }
  }


  @Override
  public void addContacts(ContactInfo personInfo) {
    // Opens the chosen friend's profile by user id, with request code 110.
    FriendInfoActivity.newInstance(getActivity(), personInfo.getFriend().getUserId(), 110);
  }

  @Override
  public void deleteContacts(ContactInfo personInfo) {
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

  }
}
