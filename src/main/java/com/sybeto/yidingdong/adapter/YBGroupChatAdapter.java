/*
 * Lists groups in a ListView, each row with its own inner ListView of member groups. Each getView
 * fills the header, shows the add icon only when the group is bound to the signed-in user, and
 * builds a fresh GroupChatAdapter for the inner list. Clicks open activities that create a group,
 * rebind it, or open a chat. setListViewHeightBasedOnChildren then measures every inner row and
 * gives the inner ListView its full height, so the whole inner list shows inside the outer row.
 */
package com.sybeto.yidingdong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybeto.common.base.adapter.AbsBaseAdapter;
import com.sybeto.common.utils.ViewHolderUtil;
import com.sybeto.rclib.RCManager;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.db.Group;
import com.sybeto.yidingdong.db.YBGroup;
import com.sybeto.yidingdong.ui.BindingForGroupActivity;
import com.sybeto.yidingdong.ui.CreateGroupActivity;
import com.sybeto.yidingdong.ui.chat.ChatActivity;

import java.util.ArrayList;

public class YBGroupChatAdapter extends AbsBaseAdapter<YBGroup> {
    private Context mContext;

    public YBGroupChatAdapter(Context cxt) {
        super(cxt);
        mContext = cxt;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused, and the ViewHolderUtil lookups below work both for a recycled view and
        // for a new one.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_yb_group_layout, parent, false);
        }
        ImageView changeOwnerView = ViewHolderUtil.get(convertView, R.id.change_group_owner);
        TextView tvYbid = ViewHolderUtil.get(convertView, R.id.ybid);
        ImageView addGroupView = ViewHolderUtil.get(convertView, R.id.add_group);
        ListView rootListView = ViewHolderUtil.get(convertView, R.id.root_listview);
        TextView lineView = ViewHolderUtil.get(convertView, R.id.line);

        final YBGroup ybGroup = getItem(position);
        tvYbid.setText(ybGroup.getYb_nickname());
        // A group counts as the current user's only when its bound user id equals the uid of the
        // user held by RCManager.
        if (TextUtils.equals(ybGroup.getUserid_bind(), RCManager.getInstance().getUser().getUid())) {
            addGroupView.setVisibility(View.VISIBLE);
            // The change-owner icon stays invisible in both branches.
            changeOwnerView.setVisibility(View.INVISIBLE);
        } else {
            addGroupView.setVisibility(View.INVISIBLE);
            changeOwnerView.setVisibility(View.INVISIBLE);
        }
        changeOwnerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindingForGroupActivity.newInstance(mContext, ybGroup.getYbid(), ybGroup.getYb_nickname());
            }
        });
        addGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read again from getItem(position) when the click happens, not from the
                // ybGroup captured when the row was bound.
                CreateGroupActivity.newInstance(mContext, getItem(position).getYbid());
            }
        });

        // A new inner adapter is made on every bind, so no data from a recycled row carries over.
        final GroupChatAdapter adapter = new GroupChatAdapter(mContext);
        rootListView.setAdapter(adapter);
        final ArrayList<Group> groups = getItem(position).getGroups();
        if (groups.size() > 0) {
            // setHeight takes pixels, so the divider line is 5px under a group with members and
            // 30px under an empty one.
            lineView.setHeight(5);
        } else {
            lineView.setHeight(30);
        }
        rootListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // This position is the inner list's own, and it indexes the groups list that was
                // captured at bind time.
                ChatActivity.newInstance(mContext, groups.get(position).getGroupid(), null);
            }
        });
        Log.i("YBGroupChatAdapter","groups.size()="+groups.size()+"  ,groups.toString()="+groups.toString());
        adapter.replaceAll(getItem(position).getGroups());
        // This must run after replaceAll, since it measures the rows of the adapter that has just
        // been filled.
        setListViewHeightBasedOnChildren(rootListView);
        return convertView;
    }

    //重新计算ListView的高度
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        GroupChatAdapter listAdapter = (GroupChatAdapter) listView.getAdapter();
        if (listAdapter == null) {
            // 不存在Adapter
            return;
        }
        // Each inner row is inflated through getView and measured without limits, and the heights
        // are added up.
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, 3 rows of 60px with a 2px divider give 180 + 2 × 2 = 184px. Math.max keeps
        // an empty list from getting a negative divider total.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
