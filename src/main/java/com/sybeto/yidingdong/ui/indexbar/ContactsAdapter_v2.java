/*
 * Lists phone contacts and marks which are already friends. updateListView replaces the rows and
 * can store a filter, and onBindViewHolder highlights the filter's first match in the name. It
 * then picks one of two row styles by whether the contact has a friend record. A friend gets a
 * Glide-loaded avatar, the friend's display name and the added label; others get a default avatar,
 * the phone and an active add button that opens AddFriendForMessageActivity.
 */
package com.sybeto.yidingdong.ui.indexbar;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.model.ContactInfo;
import com.sybeto.yidingdong.ui.friend.AddFriendForMessageActivity;
import com.sybeto.yidingdong.view.RoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter_v2 extends RecyclerView.Adapter<ContactsAdapter_v2.ViewHolder> {

    private final LayoutInflater mInflater;
    private final ArrayList<ContactInfo> mDatas = new ArrayList<>();
    private ContactsListener contactsListener;
    private String filterString;
    private final ForegroundColorSpan filterColorSpan = new ForegroundColorSpan(Color.parseColor("#FF8A03"));
    /**
     * The Activity is needed both for Glide loading and for starting AddFriendForMessageActivity.
     */
    private Activity context;

    public ContactsAdapter_v2(Activity context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public interface ContactsListener{
        void addContacts(ContactInfo contactInfo);
        void deleteContacts(ContactInfo contactInfo);
    }

    public void setContactsListener(ContactsListener contactsListener){
        this.contactsListener = contactsListener;
    }

    public void updateListView(List<ContactInfo> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Sets the filter before reloading; a null or empty string disables highlighting, and the
     * one-argument form keeps the last filter.
     */
    public void updateListView(List<ContactInfo> data,String str) {
        this.filterString = str;
        updateListView(data);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.person_item_v2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ContactInfo personInfo = mDatas.get(position);
        String contactName = personInfo.getContactName();
        // Only the first match is coloured, e.g. "Lina Lin" with filter "Lin" colours characters 0
        // to 3.
        if(!TextUtils.isEmpty(filterString) && contactName.contains(filterString)){
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(contactName);
            int start = contactName.indexOf(filterString);
            int end = contactName.indexOf(filterString) + filterString.length();
            spannableStringBuilder.setSpan(filterColorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.tvName.setText(spannableStringBuilder);
        }else{
            holder.tvName.setText(contactName);
        }
        // Both branches below overwrite this text, so the plain phone stays only on non-friend
        // rows.
        holder.tvPhoneNum.setText(personInfo.getPhone());

        if(personInfo.getFriend() != null){
            Glide.with(context)
                    .load(personInfo.getFriend().getPic())
                    .into(holder.fromavatar);
            // A fixed prefix followed by the friend's display name replaces the phone number.
            holder.tvPhoneNum.setText("亿叮咚:" + personInfo.getFriend().getDisplayName());
            holder.add.setText("已添加");
            holder.add.setBackground(null);
            holder.add.setTextColor(Color.GRAY);
        }else{
            // Recycled holders may still carry a friend's avatar and the added style, so each of
            // these views is reset here.
            holder.fromavatar.setImageResource(R.mipmap.def_s_head);
            holder.tvPhoneNum.setText(personInfo.getPhone());
            holder.add.setText("添加");
            holder.add.setBackground(context.getResources().getDrawable(R.drawable.shape_green));
            holder.add.setTextColor(Color.WHITE);
        }

        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button's own text decides: rows bound as friends carry the added label and
                // ignore taps.
                if("已添加".equals(holder.add.getText())) return;
                // Passes the contact's phone and name, plus the constant 116, to the activity.
                AddFriendForMessageActivity.newInstance(context,personInfo.getPhone(),personInfo.getContactName(),116);

            }
        });

    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvPhoneNum;
        ImageView ivIcon;
        RoundRectImageView fromavatar;
        TextView add;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_book_name);
            tvPhoneNum = (TextView) itemView.findViewById(R.id.tv_book_phone_num);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_book_icon);
            fromavatar = (com.sybeto.yidingdong.view.RoundRectImageView) itemView.findViewById(R.id.fromavatar);
            add = (TextView) itemView.findViewById(R.id.add);
        }
    }

}
