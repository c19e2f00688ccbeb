/*
 * Shows a row of avatar icons for a list of ContactInfo entries, each a group or a single friend,
 * and lets a tap remove one. updateListView replaces the list and redraws it. getItemViewType maps
 * each entry to one of four icon layouts, onCreateViewHolder builds a plain or group holder for
 * it, and onBindViewHolder fills in the avatar and wires the tap. Taps go to
 * ContactsListener.deleteIcon, after which every row is redrawn.
 */
package com.sybeto.yidingdong.ui.indexbar;

import android.content.Context;
import android.graphics.Color;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.model.ContactInfo;
import com.sybeto.yidingdong.view.MultiPlayerAvatarImageGroup;
import com.sybeto.yidingdong.view.MultiPlayerAvatarImageGroupWithScreen;

import java.util.ArrayList;
import java.util.List;

public class GroupIconsAdapter extends RecyclerView.Adapter<GroupIconsAdapter.ViewHolder> {


    private final ForegroundColorSpan filterColorSpan = new ForegroundColorSpan(Color.parseColor("#FF8A03"));

    private LayoutInflater mInflater;

    /**
     * Replaced wholesale by updateListView; the positions passed to getItemViewType and
     * onBindViewHolder index into this list.
     */
    private final ArrayList<ContactInfo> mDatas = new ArrayList<>();
    private String filterString;
    private ContactsListener contactsListener;
    private boolean mShowCheckBox;

    public GroupIconsAdapter(Context mContext, boolean mShowCheckBox) {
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

    public void updateListView(List<ContactInfo> dataList, String filterString) {
        this.filterString = filterString;
        updateListView(dataList);
    }


    @Override
    public GroupIconsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same type numbering as the contact list: 2 and 3 are friend icons with a plain
        // holder, and 0 and 1 are group icons with GroupViewHolder. Any other value falls back to
        // the screen icon layout.
        if (viewType == 3) {
            return new GroupIconsAdapter.ViewHolder(mInflater.inflate(R.layout.icon_item_screen, parent, false));
        } else if (viewType == 2) {
            return new GroupIconsAdapter.ViewHolder(mInflater.inflate(R.layout.icon_item, parent, false));
        } else if (viewType == 0) {
            return new GroupIconsAdapter.GroupViewHolder(mInflater.inflate(R.layout.icon_group_item, parent, false));
        } else if (viewType == 1) {
            return new GroupIconsAdapter.GroupViewHolder(mInflater.inflate(R.layout.icon_group_screen, parent, false));
        } else {
            return new GroupIconsAdapter.ViewHolder(mInflater.inflate(R.layout.icon_item_screen, parent, false));
        }

    }

    // 一共4种view  0,1,2,3
    @Override
    public int getItemViewType(int position) {
        ContactInfo item = mDatas.get(position);
        int type = 0;
        // Group entries use getIsContainSmartDevice directly, 0 or 1. Friends use getUserType plus
        // 2, so userType 1 yields type 3.
        if (item.getGroup() != null) {
            type = item.getGroup().getIsContainSmartDevice();
        } else {
            type = item.getFriend().getUserType() + 2;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(final GroupIconsAdapter.ViewHolder holder, final int position) {
        final ContactInfo personInfo = mDatas.get(position);

        // Group holders pass the group's URL list to whichever composite avatar view the layout
        // contains. Other rows load the friend's picture into fromavatar with Glide.
        if (holder instanceof GroupIconsAdapter.GroupViewHolder) {
            if (((GroupIconsAdapter.GroupViewHolder) holder).head instanceof MultiPlayerAvatarImageGroupWithScreen) {
                ((MultiPlayerAvatarImageGroupWithScreen) ((GroupIconsAdapter.GroupViewHolder) holder).head).setImageList(personInfo.getGroup().getGroupCombineUrls());
            } else if (((GroupIconsAdapter.GroupViewHolder) holder).head instanceof MultiPlayerAvatarImageGroup) {
                ((MultiPlayerAvatarImageGroup) ((GroupIconsAdapter.GroupViewHolder) holder).head).setImageList(personInfo.getGroup().getGroupCombineUrls());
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
                // Tapping cannot remove entries without a phone value, and taps are also ignored
                // while no listener is set.
                if (personInfo.getPhone() == null)
                    return;
                contactsListener.deleteIcon(personInfo);

                // Redraws every row once the listener has handled the removal; the adapter's own
                // list only changes through updateListView.
                notifyDataSetChanged();
            }
        });


    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView fromavatar;

        public ViewHolder(View itemView) {
            super(itemView);
            fromavatar = (ImageView) itemView.findViewById(R.id.fromavatar);
        }
    }

    public interface ContactsListener {
        void deleteIcon(ContactInfo contactInfo);
    }

    /**
     * Adds a lookup of the composite avatar view with the id head, on top of the base holder's
     * fromavatar lookup.
     */
    public static class GroupViewHolder extends GroupIconsAdapter.ViewHolder {
        View head;

        public GroupViewHolder(View itemView) {
            super(itemView);
            head = (View) itemView.findViewById(R.id.head);
        }
    }

}
