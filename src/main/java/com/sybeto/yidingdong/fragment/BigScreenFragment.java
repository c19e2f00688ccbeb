/*
 * Lists the user's friends whose user type is 1 or 2 as an alphabet-indexed contact list, and
 * opens a detail screen when one is chosen. onCreateView builds the RecyclerView, its divider and
 * the adapter once. Every onResume refetches all friends through RCManager. The callback refills
 * the shared infos list and hands that same list object to a new title decoration, the index bar
 * and the adapter. Nothing is listed until the first successful fetch.
 */
package com.sybeto.yidingdong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.common.base.BaseFragment;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.Friend;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.model.ContactInfo;
import com.sybeto.yidingdong.ui.group.BigScreenInfoActivity;
import com.sybeto.yidingdong.ui.indexbar.CharacterParser;
import com.sybeto.yidingdong.ui.indexbar.ContactsWithIconAdapter;
import com.sybeto.yidingdong.ui.indexbar.DividerItemDecoration;
import com.sybeto.yidingdong.ui.indexbar.IndexBar;
import com.sybeto.yidingdong.ui.indexbar.TitleItemDecoration;

import java.util.ArrayList;

public class BigScreenFragment extends BaseFragment implements View.OnClickListener, ContactsWithIconAdapter.ContactsListener {
  private EditText searchEditText;
  private TextView mTvSideBarHint;
  private IndexBar mIndexBar;
  private RecyclerView rootRecyclerView;
  private LinearLayoutManager mManager;
  private TitleItemDecoration mDecoration;
  private CharacterParser characterParser;
  /**
   * Reused across refreshes: it is cleared and refilled in place rather than replaced, so the
   * decoration, index bar and adapter are always given this one instance.
   */
  private ArrayList<ContactInfo> infos;
  private ContactsWithIconAdapter mAdapter;

  public BigScreenFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_big_screen, container, false);
    infos = new ArrayList<>();
    characterParser = CharacterParser.getInstance();
    rootRecyclerView = view.findViewById(R.id.book_layout);
    rootRecyclerView.setLayoutManager(mManager = new LinearLayoutManager(getContext()));
    rootRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
    // Registering this fragment as the adapter's ContactsListener is how addContacts and
    // deleteContacts get reached.
    mAdapter = new ContactsWithIconAdapter(getContext(), R.layout.big_screen_item);
    mAdapter.setContactsListener(this);
    rootRecyclerView.setAdapter(mAdapter);

    mTvSideBarHint = view.findViewById(R.id.tvSideBarHint);//HintTextView
    mIndexBar = view.findViewById(R.id.indexBar);

    return view;
  }


  @Override
  public void onClick(View v) {

  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every return to the screen, so the list is refetched each time and not only when the
    // view is first created.
    getBigScreenFriends();
  }

  private void getBigScreenFriends() {
    RCManager.getInstance().obtainFriends(-1, new OnSimpleCallback<ArrayList<Friend>>() {
      @Override
      public void onCallback(boolean isSuccess, String msg, ArrayList<Friend> data) {
        // On failure nothing is cleared, so whatever list was shown before stays on screen.
        if (isSuccess) {
          infos.clear();
          for (int i = 0; i < data.size(); i++) {
            // Example: friends of types 1, 2 and 6 give two entries; the type 6 friend is dropped.
            if (1 == data.get(i).getUserType() || 2 == data.get(i).getUserType()) {
              ContactInfo contactInfo = new ContactInfo();
              contactInfo.setPhone(data.get(i).getAccount());
              contactInfo.setContactName(data.get(i).getDisplayName());
              contactInfo.setFriend(data.get(i));
              infos.add(contactInfo);
            }
          }
          // The previous title decoration must be removed before the new one is added; otherwise
          // both stay attached and each draws its section headers.
          if(mDecoration!=null){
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
      }
    });
  }
  @Override
  public void addContacts(ContactInfo personInfo) {
    // Opens the big-screen detail activity for the chosen friend's user id, with request code 110.
    BigScreenInfoActivity.newInstance(getActivity(), personInfo.getFriend().getUserId(), 110);
  }

  @Override
  public void deleteContacts(ContactInfo personInfo) {
  }
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

  }
}
