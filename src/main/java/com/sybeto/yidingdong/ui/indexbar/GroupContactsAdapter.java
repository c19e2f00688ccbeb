/*
 * Binds a list of ContactInfo entries, each either a group or a single friend, to RecyclerView
 * rows with optional name highlighting and selection marks. updateListView replaces the whole list
 * and redraws it. getItemViewType picks one of four layouts from each entry, onCreateViewHolder
 * inflates that layout into a plain or group holder, and onBindViewHolder fills in the name,
 * avatar and check image. Row taps ask the ContactsListener to add or delete the entry according
 * to its current isCheck, then redraw every row so the listener's changes show.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.model.YLGroup;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.model.ContactInfo;
import com.sybeto.yidingdong.view.MultiPlayerAvatarImageGroup;
import com.sybeto.yidingdong.view.MultiPlayerAvatarImageGroupWithScreen;

import java.util.ArrayList;
import java.util.List;

public class GroupContactsAdapter extends RecyclerView.Adapter<GroupContactsAdapter.ViewHolder> {


    /**
     * A single span instance carries the highlight colour for every filtered name.
     */
    private final ForegroundColorSpan filterColorSpan = new ForegroundColorSpan(Color.parseColor("#FF8A03"));

    private LayoutInflater mInflater;

    /**
     * The adapter's own list: updateListView clears and refills it, so later changes to a list the
     * caller passed in are not seen until the next update.
     */
    private final ArrayList<ContactInfo> mDatas = new ArrayList<>();
    private String filterString;
    private ContactsListener contactsListener;
    private boolean mShowCheckBox;

    public GroupContactsAdapter(Context mContext, boolean mShowCheckBox) {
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
     * The filter is stored before the redraw that updateListView(dataList) triggers, so rebound
     * rows use it; it also stays in force for later one-argument updates.
     */
    public void updateListView(List<ContactInfo> dataList, String filterString) {
        this.filterString = filterString;
        updateListView(dataList);
    }


    @Override
    public GroupContactsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 3 and 2 are single-friend layouts with a plain holder, and 0 and 1 are group
        // layouts with GroupViewHolder; any other value falls back to the screen friend layout.
        if (viewType == 3) {
            return new ViewHolder(mInflater.inflate(R.layout.person_item_screen, parent, false));
        } else if (viewType == 2) {
            return new ViewHolder(mInflater.inflate(R.layout.person_item_friend, parent, false));
        } else if (viewType == 0) {
            return new GroupViewHolder(mInflater.inflate(R.layout.person_item_group_friend, parent, false));
        } else if (viewType == 1) {
            return new GroupViewHolder(mInflater.inflate(R.layout.person_item_group_screen, parent, false));
        } else {
            return new ViewHolder(mInflater.inflate(R.layout.person_item_screen, parent, false));
        }
    }

    // 一共4种view  0,1,2,3
    @Override
    public int getItemViewType(int position) {
        ContactInfo item = mDatas.get(position);
        int type = 0;
        // Groups take their type straight from getIsContainSmartDevice, 0 or 1. Friends add 2 to
        // getUserType, so userType 0 gives type 2 and userType 1 gives type 3.
        if (item.getGroup() != null) {
            type = item.getGroup().getIsContainSmartDevice();
        } else {
            type = item.getFriend().getUserType() + 2;
        }
        Log.i("fx_type", "position-->" + position + "type--->" + type);
        return type;
    }

    @Override
    public void onBindViewHolder(final GroupContactsAdapter.ViewHolder holder, final int position) {
        final ContactInfo personInfo = mDatas.get(position);

        String tvName = personInfo.getContactName();

        // Only the first match is coloured: the name "Anna" with the filter "n" gives start 1 and
        // end 2, so only the first n changes colour. A null or empty filter shows the plain name.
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

        // Group rows draw a composite avatar from the group's URL list, and the screen variant
        // also picks a drawable depending on whether the current user created the group. Friend
        // rows load the friend's picture URL with Glide.
        if (holder instanceof GroupViewHolder) {
            if (((GroupViewHolder) holder).head instanceof MultiPlayerAvatarImageGroupWithScreen) {
                ((MultiPlayerAvatarImageGroupWithScreen) ((GroupViewHolder) holder).head).setImageList(personInfo.getGroup().getGroupCombineUrls());
                ((MultiPlayerAvatarImageGroupWithScreen) ((GroupViewHolder) holder).head).setResourceId(isCreator(personInfo.getGroup()) ? R.drawable.big_screen_o : R.drawable.big_screen);
            } else if (((GroupViewHolder) holder).head instanceof MultiPlayerAvatarImageGroup) {
                ((MultiPlayerAvatarImageGroup) ((GroupViewHolder) holder).head).setImageList(personInfo.getGroup().getGroupCombineUrls());
            }
        } else {
            Glide
                    .with(holder.itemView)
                    .load(personInfo.getFriend().getPic())
                    .into((holder).fromavatar);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == contactsListener) {
                    return;
                }
                // The adapter never flips isCheck itself. It only calls the listener, and the full
                // redraw afterwards shows whatever state the listener left.
                if (!personInfo.isCheck()) {
                    contactsListener.addContacts(personInfo);
                } else {
                    contactsListener.deleteContacts(personInfo);
                }

                notifyDataSetChanged();
            }
        });

        // mShowCheckBox is fixed in the constructor, so a hidden check image stays hidden on
        // recycled rows; its background is still set in either case.
        if (!mShowCheckBox) {
            holder.cbSelect.setVisibility(View.GONE);
        }
        if (personInfo.isCheck()) {
            holder.cbSelect.setBackgroundResource(R.mipmap.check_all);
        } else {
            holder.cbSelect.setBackgroundResource(R.mipmap.check_false);
        }


    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        ImageView fromavatar;
        ImageView cbSelect;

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
     * Returns true only when the logged-in user's id, turned into a String, equals the group's
     * creator id; a null group counts as not created by the user.
     */
    private boolean isCreator(YLGroup group) {
        if (group == null) {
            return false;
        }
        return (RCManager.getInstance().getUser().getId() + "").equals(group.getCreatorId());
    }

    /**
     * Looks up the same ids as the base constructor, so its tvName and cbSelect refer to the same
     * views as the base fields, which are the ones onBindViewHolder reads.
     */
    public static class GroupViewHolder extends ViewHolder {
        TextView tvName;
        View head;
        ImageView cbSelect;

        public GroupViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_book_name);
            head = (View) itemView.findViewById(R.id.head);
            cbSelect = itemView.findViewById(R.id.checkbox_book_selected);
        }
    }

}
