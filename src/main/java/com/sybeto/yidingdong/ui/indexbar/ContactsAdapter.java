/*
 * Lists phone contacts with an optional selection mark and highlights search text in names.
 * updateListView replaces the rows and can store a filter string. onBindViewHolder highlights the
 * filter's first match, shows the phone and draws the mark from each contact's check flag. Taps
 * don't change that flag here: they ask the ContactsListener to add or delete the contact, then
 * redraw every row, so the mark only changes once the listener updates the flag.
 */
package com.sybeto.yidingdong.ui.indexbar;

import android.content.Context;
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

import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    /**
     * Fixed per adapter; when false, the mark is hidden on every row and nothing shows it again.
     */
    private boolean mShowCheckBox;
    private final ArrayList<ContactInfo> mDatas = new ArrayList<>();
    private ContactsListener contactsListener;
    private String filterString;
    /**
     * One span instance reused for the highlight in every bound row.
     */
    private final ForegroundColorSpan filterColorSpan = new ForegroundColorSpan(Color.parseColor("#FF8A03"));

    public ContactsAdapter(Context context, boolean showCheckBox) {
        mShowCheckBox = showCheckBox;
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
     * Stores the filter before reloading so the rebind already uses it; a null or empty string
     * turns highlighting off, while the one-argument overload keeps the last filter.
     */
    public void updateListView(List<ContactInfo> data,String str) {
        this.filterString = str;
        updateListView(data);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.person_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ContactInfo personInfo = mDatas.get(position);
        String contactName = personInfo.getContactName();
        // Only the first occurrence is coloured: for name "Lina Lin" and filter "Lin", start 0 and
        // end 3 colour just the first three characters.
        if(!TextUtils.isEmpty(filterString) && contactName.contains(filterString)){
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(contactName);
            int start = contactName.indexOf(filterString);
            int end = contactName.indexOf(filterString) + filterString.length();
            spannableStringBuilder.setSpan(filterColorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.tvName.setText(spannableStringBuilder);
        }else{
            holder.tvName.setText(contactName);
        }
        holder.tvPhoneNum.setText(personInfo.getPhone());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a row tap does nothing, not even a redraw.
                if(contactsListener == null) return;
                if(!personInfo.isCheck()){
                    contactsListener.addContacts(personInfo);
                }else{
                    contactsListener.deleteContacts(personInfo);
                }
                // Redraws every row so the marks reflect whatever the listener changed.
                notifyDataSetChanged();
            }
        });



        if(!mShowCheckBox) {
            holder.cbSelect.setVisibility(View.GONE);
        }

        // The image comes only from isCheck, so it flips only after the listener updates that
        // flag.
        if(personInfo.isCheck()){
            holder.cbSelect.setBackgroundResource(R.mipmap.check_all);
        }else{
            holder.cbSelect.setBackgroundResource(R.mipmap.check_false);
        }

        holder.cbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!personInfo.isCheck()){
                    if(contactsListener != null){
                        contactsListener.addContacts(personInfo);
                    }
                }else{
                    if(contactsListener != null){
                        contactsListener.deleteContacts(personInfo);
                    }
                }
                // Unlike the row tap, a tap on the mark redraws even when no listener is set.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        // mDatas is final and created with the adapter, so this is simply the list size.
        return mDatas != null ? mDatas.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvPhoneNum;
        ImageView ivIcon;
        ImageView cbSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_book_name);
            tvPhoneNum = (TextView) itemView.findViewById(R.id.tv_book_phone_num);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_book_icon);
            cbSelect = (ImageView) itemView.findViewById(R.id.checkbox_book_selected);
        }
    }

}
