/*
 * Shows a list of ContactInfo rows, each with a name and a picture. Each item gets one of two row
 * layouts, and any filter match in the name is highlighted. updateListView replaces the adapter's
 * own copy of the list and redraws it. The two-argument form also stores the filter text that
 * onBindViewHolder reads on every bind. Tapping a row does not change the item itself: based on
 * the item's isCheck flag, it asks the ContactsListener to add or remove the item, then redraws
 * every row.
 */
package com.sybeto.yidingdong.ui.indexbar;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactsWithIconAdapter extends RecyclerView.Adapter<ContactsWithIconAdapter.ViewHolder> {
    private final ArrayList<ContactInfo> mDatas;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * A single span instance is created once and reused for the highlighted part of every name.
     */
    private final ForegroundColorSpan filterColorSpan = new ForegroundColorSpan(Color.parseColor("#FF8A03"));
    private String filterString;
    private ContactsListener contactsListener;
    private int redID;

    public ContactsWithIconAdapter(Context context, int redID) {
        this.context = context;
        this.mDatas = new ArrayList<>();
        this.mInflater = LayoutInflater.from(context);
        this.redID = redID;
    }


    public void setContactsListener(ContactsListener contactsListener) {
        this.contactsListener = contactsListener;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to personList are not seen
     * until the next call; personList must not be null, since ArrayList.addAll throws on null.
     */
    public void updateListView(List<ContactInfo> personList) {
        mDatas.clear();
        mDatas.addAll(personList);
        notifyDataSetChanged();
    }

    /**
     * The filter is stored before the refresh so that the rebinding uses it, and it stays in force
     * for later single-argument calls until replaced.
     */
    public void updateListView(List<ContactInfo> personList, String filterString) {
        this.filterString = filterString;
        updateListView(personList);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        // viewType comes from getItemViewType: 0 inflates big_screen_item and any other value
        // inflates friend_item.
        if (viewType == 0) {
            holder = new ViewHolder(mInflater.inflate(R.layout.big_screen_item, parent, false));
        } else {
            holder = new ViewHolderFriend(mInflater.inflate(R.layout.friend_item, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final ContactInfo personInfo = mDatas.get(position);
        String name = personInfo.getContactName();

        //过滤字符串处理
        if (TextUtils.isEmpty(filterString) || !name.contains(filterString)) {
            holder.tvName.setText(name);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(name);
            int start = name.indexOf(filterString);
            int end = name.indexOf(filterString) + filterString.length();
            builder.setSpan(filterColorSpan, start, end, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.tvName.setText(builder);
        }

        Glide.with(context).load(personInfo.getFriend().getPic()).into(holder.fromavatar);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactsListener == null) {
                    return;
                }
                // isCheck is only read here; the listener decides what adding or removing means,
                // and the full refresh afterwards lets any change it makes show in every row.
                if (!personInfo.isCheck()) {
                    contactsListener.addContacts(personInfo);
                } else {
                    contactsListener.deleteContacts(personInfo);
                }
                notifyDataSetChanged();

            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Friends with user type 0 map to view type 1 (friend_item), and any other user type maps
        // to view type 0 (big_screen_item).
        return mDatas.get(position).getFriend().getUserType() == 0 ? 1 : 0;
    }

    public static class ViewHolderFriend extends ViewHolder {
        TextView tvName;
        ImageView fromavatar;

        public ViewHolderFriend(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_book_name);
            fromavatar = (ImageView) itemView.findViewById(R.id.fromavatar);
        }

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView fromavatar;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_book_name);
            fromavatar = (ImageView) itemView.findViewById(R.id.fromavatar);
        }

    }


    /**
     * Callbacks for row taps: addContacts for items whose isCheck is false, deleteContacts for
     * items whose isCheck is true.
     */
    public interface ContactsListener {
        void addContacts(ContactInfo contactInfo);

        void deleteContacts(ContactInfo contactInfo);
    }

}
