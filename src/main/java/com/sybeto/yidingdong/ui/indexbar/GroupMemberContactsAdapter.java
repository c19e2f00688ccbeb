/*
 * Lists groups and friends as rows with a real CheckBox for choosing members of a video call, and
 * highlights the filter text in their names. updateListView replaces the data and redraws it.
 * getItemViewType picks one of four dark layouts, onCreateViewHolder builds a plain or group
 * holder, and onBindViewHolder fills in the name and avatar and sets up the checkbox.
 * GroupVideoMemberActivity.isAllowSelectionOfLargeScreen decides whether rows with a non-zero user
 * type may be chosen, and it is checked both at bind time and on click. At bind time, the
 * logged-in user's own row is set checked and unclickable.
 */
package com.sybeto.yidingdong.ui.indexbar;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.rclib.RCManager;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.model.ContactInfo;
import com.sybeto.yidingdong.ui.chat.GroupVideoMemberActivity;
import com.sybeto.yidingdong.view.MultiPlayerAvatarImageGroup;
import com.sybeto.yidingdong.view.MultiPlayerAvatarImageGroupWithScreen;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberContactsAdapter extends RecyclerView.Adapter<GroupMemberContactsAdapter.ViewHolder> {


    /**
     * The single colour span applied to the matched part of every highlighted name.
     */
    private final ForegroundColorSpan filterColorSpan = new ForegroundColorSpan(Color.parseColor("#FF8A03"));

    private LayoutInflater mInflater;

    private final ArrayList<ContactInfo> mDatas = new ArrayList<>();
    private String filterString;
    private ContactsListener contactsListener;
    private boolean mShowCheckBox;

    public GroupMemberContactsAdapter(Context mContext, boolean mShowCheckBox) {
        this.mShowCheckBox = mShowCheckBox;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setContactsListener(ContactsListener contactsListener) {
        this.contactsListener = contactsListener;
    }

    public void updateListView(List<ContactInfo> dataList) {
        mDatas.clear();
        mDatas.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * The filter is set before the redraw, so rebound rows use it, and it remains for later
     * one-argument updates.
     */
    public void updateListView(List<ContactInfo> dataList, String filterString) {
        this.filterString = filterString;
        updateListView(dataList);
    }


    @Override
    public GroupMemberContactsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 3 and 2 get friend layouts with a plain holder, and 0 and 1 get group layouts with
        // GroupViewHolder; any other value falls back to the screen friend layout.
        if (viewType == 3) {
            return new GroupMemberContactsAdapter.ViewHolder(mInflater.inflate(R.layout.person_item_screen_black, parent, false));
        } else if (viewType == 2) {
            return new GroupMemberContactsAdapter.ViewHolder(mInflater.inflate(R.layout.person_item_friend_black, parent, false));
        } else if (viewType == 0) {
            return new GroupMemberContactsAdapter.GroupViewHolder(mInflater.inflate(R.layout.person_item_group_friend_black, parent, false));
        } else if (viewType == 1) {
            return new GroupMemberContactsAdapter.GroupViewHolder(mInflater.inflate(R.layout.person_item_group_screen_black, parent, false));
        } else {
            return new GroupMemberContactsAdapter.ViewHolder(mInflater.inflate(R.layout.person_item_screen_black, parent, false));
        }
    }

    // 一共4种view  0,1,2,3
    @Override
    public int getItemViewType(int position) {
        ContactInfo item = mDatas.get(position);
        int type = 0;
        // Groups use getIsContainSmartDevice (0 or 1), while friends use getUserType plus 2, so
        // userType 0 maps to 2 and userType 1 maps to 3.
        if (item.getGroup() != null) {
            type = item.getGroup().getIsContainSmartDevice();
        } else {
            type = item.getFriend().getUserType() + 2;
        }
        Log.i("fx_type", "position-->" + position + "type--->" + type);
        return type;
    }

    @Override
    public void onBindViewHolder(final GroupMemberContactsAdapter.ViewHolder holder, final int position) {
        final ContactInfo personInfo = mDatas.get(position);

        String tvName = personInfo.getContactName();

        // Only the first occurrence is coloured: "Li Ming" with the filter "Ming" gives start 3
        // and end 7. A null or empty filter shows the plain name.
        if (!TextUtils.isEmpty(filterString)) {
            if (tvName.contains(filterString)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(tvName);
                int start = tvName.indexOf(filterString);
                int end = tvName.indexOf(filterString) + filterString.length();
                builder.setSpan(filterColorSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.tvName.setText(builder);
            } else {
                holder.tvName.setText(tvName);
            }
        } else {
            holder.tvName.setText(tvName);
        }

        if (holder instanceof GroupMemberContactsAdapter.GroupViewHolder) {
            if (((GroupMemberContactsAdapter.GroupViewHolder) holder).head instanceof MultiPlayerAvatarImageGroupWithScreen) {
                ((MultiPlayerAvatarImageGroupWithScreen) ((GroupMemberContactsAdapter.GroupViewHolder) holder).head).setImageList(personInfo.getGroup().getGroupCombineUrls());
            } else if (((GroupMemberContactsAdapter.GroupViewHolder) holder).head instanceof MultiPlayerAvatarImageGroup) {
                ((MultiPlayerAvatarImageGroup) ((GroupMemberContactsAdapter.GroupViewHolder) holder).head).setImageList(personInfo.getGroup().getGroupCombineUrls());
            }
        } else {
            Glide
                    .with(holder.itemView)
                    .load(personInfo.getFriend().getPic())
                    .into((holder).fromavatar);
        }

        // While large-screen selection is off, only friends with userType 0 get an enabled
        // checkbox; otherwise every box is enabled.
        if (!GroupVideoMemberActivity.isAllowSelectionOfLargeScreen()) {
            if (personInfo.getFriend().getUserType() == 0) {
                holder.cbSelect.setEnabled(true);
            } else {
                holder.cbSelect.setEnabled(false);
            }
        } else {
            holder.cbSelect.setEnabled(true);
        }
        // A CheckBox has already toggled by the time its click listener runs, so isChecked is the
        // new state: checked means add and unchecked means delete.
        holder.cbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == contactsListener) {
                    return;
                }
                if (holder.cbSelect.isChecked()) {
                    // A second guard for non-zero user types: if selection is still not allowed, a
                    // toast explains this and the box is unchecked again without the listener
                    // being told.
                    if (personInfo.getFriend().getUserType() != 0) {
                        if (!GroupVideoMemberActivity.isAllowSelectionOfLargeScreen()) {
                            Toast.makeText(holder.cbSelect.getContext(), "不可选择参与视频会议。", Toast.LENGTH_SHORT).show();
                            holder.cbSelect.setChecked(false);
                            return;
                        }
                    }
                    contactsListener.addContacts(personInfo);
                } else {
                    contactsListener.deleteContacts(personInfo);
                }
            }
        });

        // The flag never changes after construction, so once hidden, the checkbox stays hidden on
        // every row.
        if (!mShowCheckBox) {
            holder.cbSelect.setVisibility(View.GONE);
        }

        // The current user's row is forced checked and made unclickable. Every other row takes its
        // state from isCheck, which also resets recycled holders, and because setChecked does not
        // fire the click listener, neither addContacts nor deleteContacts is called here.
        if (TextUtils.equals(personInfo.getFriend().getUserId(),
                RCManager.getInstance().getUser().getUid())) {
            holder.cbSelect.setChecked(true);
            holder.cbSelect.setClickable(false);
        } else {
            holder.cbSelect.setClickable(true);
            holder.cbSelect.setChecked(personInfo.isCheck());
        }
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView fromavatar;
        CheckBox cbSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_book_name);
            fromavatar = (ImageView) itemView.findViewById(R.id.fromavatar);
            cbSelect = itemView.findViewById(R.id.checkbox_book_selected);
        }
    }

    public interface ContactsListener {
        void deleteContacts(ContactInfo contactInfo);

        void addContacts(ContactInfo contactInfo);
    }

    /**
     * Looks up the same ids as the base constructor, so its tvName and cbSelect are the same views
     * as the base fields that binding uses.
     */
    public static class GroupViewHolder extends ViewHolder {
        TextView tvName;
        View head;
        CheckBox cbSelect;

        public GroupViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_book_name);
            head = (View) itemView.findViewById(R.id.head);
            cbSelect = itemView.findViewById(R.id.checkbox_book_selected);
        }
    }

}
