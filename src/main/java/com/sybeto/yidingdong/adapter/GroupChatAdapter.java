/*
 * Renders each Group as a list row for an AbsBaseAdapter-backed list, showing a fixed group logo,
 * the group name, a member count and a clock time. Rows reuse the passed convertView when there is
 * one, and each child view is looked up through ViewHolderUtil on every bind.
 */
package com.sybeto.yidingdong.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeto.common.base.adapter.AbsBaseAdapter;
import com.sybeto.common.utils.TimeUtils;
import com.sybeto.common.utils.ViewHolderUtil;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.db.Group;

public class GroupChatAdapter extends AbsBaseAdapter<Group> {
    public GroupChatAdapter(Context cxt) {
        super(cxt);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i("wqm","GroupChatAdapter position="+position);
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_chat_layout, parent, false);
        ImageView img = ViewHolderUtil.get(convertView, R.id.avatar_imgview);
        TextView title = ViewHolderUtil.get(convertView, R.id.title_tv);
        TextView subtitle = ViewHolderUtil.get(convertView, R.id.subtitle_tv);
        TextView date = ViewHolderUtil.get(convertView, R.id.date_tv);
        View line = ViewHolderUtil.get(convertView, R.id.line);
        img.setImageResource(R.mipmap.group_logo);
        title.setText(getItem(position).getGroup_name());
        subtitle.setText("成员:" + getItem(position).getMembercount() + "人");
        // The time comes from TimeUtils with the "HH:mm" pattern and is not read from the group
        // item.
        date.setText(TimeUtils.getCurrentTime("HH:mm"));
        // The divider is hidden only under the last row. INVISIBLE keeps its space, so every row
        // keeps the same height.
        if (position == getCount() - 1)
            line.setVisibility(View.INVISIBLE);
        else
            line.setVisibility(View.VISIBLE);
        return convertView;
    }


}
