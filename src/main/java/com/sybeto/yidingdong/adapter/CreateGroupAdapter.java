/*
 * Feeds a grid with the chosen members of a group being created, followed by one extra add cell.
 * Its counts are shifted by that cell: getCount is one more than getRealCount, and getItem returns
 * null for the last position.
 */
package com.sybeto.yidingdong.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.model.GroupMember;

import java.util.ArrayList;

/**
 * Member grid of a new group; the cell after the last member (at getRealCount()) is the add cell.
 */
public class CreateGroupAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<GroupMember> members = new ArrayList<>();

    public CreateGroupAdapter(Activity activity) {
        this.activity = activity;
    }

    public void replaceAll(ArrayList<GroupMember> list) {
        members.clear();
        members.addAll(list);
        notifyDataSetChanged();
    }

    public int getRealCount() {
        return members.size();
    }

    @Override
    public int getCount() {
        return members.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < members.size() ? members.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled, so both branches below set image and name every time; otherwise a
        // reused add cell would keep its add icon on a member.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_gridview_layout, parent, false);
        }
        ImageView head = convertView.findViewById(R.id.user_head);
        TextView name = convertView.findViewById(R.id.user_name);
        // The status mark is hidden on every cell, members and the add cell alike.
        convertView.findViewById(R.id.user_staute).setVisibility(View.INVISIBLE);
        // With no members the grid holds only this add cell, at position 0.
        if (position == members.size()) {
            head.setImageResource(R.drawable.ic_add_member);
            name.setText("添加");
        } else {
            GroupMember member = members.get(position);
            Glide.with(activity).load(member.getPic()).error(R.mipmap.def_s_head).into(head);
            name.setText(member.getName());
        }
        return convertView;
    }
}
