/*
 * Lists phone contacts, marking friends and letting non-friends be picked with a CheckBox. Picks
 * are kept three ways: phoneInfos holds "phone$name" entries, the static phones holds bare
 * numbers, and the static userInfos joins phoneInfos with commas. The constructor clears them and
 * updateListView refills them from the contacts' check flags. The checkbox listener then adds or
 * removes one entry, sets the contact's flag and rebuilds userInfos. As phones and userInfos are
 * static, a new instance clears them for all.
 */
package com.sybeto.yidingdong.ui.indexbar;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.model.ContactInfo;
import com.sybeto.yidingdong.view.RoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter_v3 extends RecyclerView.Adapter<ContactsAdapter_v3.ViewHolder> {

    private final LayoutInflater mInflater;
    private final ArrayList<ContactInfo> mDatas = new ArrayList<>();
    private ContactsListener contactsListener;
    private String filterString;
    private final ForegroundColorSpan filterColorSpan = new ForegroundColorSpan(Color.parseColor("#FF8A03"));
    private Activity context;
    /**
     * Entries follow the order in which contacts were picked, each in the form "phone$name".
     */
    public ArrayList<String> phoneInfos = new ArrayList<>();
    /**
     * Static, so it is shared by every instance and readable without an adapter reference.
     */
    public static ArrayList<String> phones = new ArrayList<>();
    public static String userInfos;

    public ContactsAdapter_v3(Activity context) {
        this.context = context;
        phoneInfos.clear();
        phones.clear();
        // The static holders are emptied here, so an earlier adapter's selection is lost when a
        // new one is made.
        userInfos = "";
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
        // A reload rebuilds all three selection holders from the contacts in the new data that
        // are still checked.
        phoneInfos.clear();
        phones.clear();
        userInfos = "";
        for (ContactInfo info : mDatas) {
            if (info.isCheck()) {
                String phone = info.getPhone() + "$" + info.getContactName();
                phoneInfos.add(phone);
                phones.add(info.getPhone());
                // Two checked contacts A and B with phones p1 and p2 give "p1$A,p2$B".
                userInfos = TextUtils.isEmpty(userInfos) ? phone : userInfos + "," + phone;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Stores the filter before reloading; null or empty disables highlighting, and the
     * one-argument form keeps the last filter.
     */
    public void updateListView(List<ContactInfo> data,String str) {
        this.filterString = str;
        updateListView(data);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.person_item_v3, parent, false));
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
        holder.tvPhoneNum.setText(personInfo.getPhone());

        // Friends get the added label and no checkbox; non-friends get the checkbox and no label.
        if(personInfo.getFriend() != null){
            Glide.with(context)
                    .load(personInfo.getFriend().getPic())
                    .into(holder.fromavatar);
            holder.tvPhoneNum.setText("亿叮咚:" + personInfo.getFriend().getDisplayName());
            holder.add.setVisibility(View.VISIBLE);
            holder.add.setText("已添加");
            holder.add.setBackground(null);
            holder.add.setTextColor(Color.GRAY);
            holder.checkBox.setVisibility(View.GONE);
        }else{
            holder.fromavatar.setImageResource(R.mipmap.def_s_head);
            holder.tvPhoneNum.setText(personInfo.getPhone());
            holder.add.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            // Cleared before setChecked so restoring a recycled box's state doesn't run the
            // previous row's listener and add or remove that row's entry.
            holder.checkBox.setOnCheckedChangeListener(null);
            if(personInfo.isCheck()){
                Log.i("wqm",personInfo.getContactName()+"被选中"+position);
                holder.checkBox.setChecked(true);

            } else {
                holder.checkBox.setChecked(false);
            }
        }

        // Attached after the state is restored, so it reacts only to later changes, such as user
        // taps.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                String phone = personInfo.getPhone()+ "$" + personInfo.getContactName();
                if(b){
                    // A pick appends to both lists and sets the contact's flag, so a later reload
                    // rebuilds the same selection.
                    phoneInfos.add(phone);
                    phones.add(personInfo.getPhone());
                    mDatas.get(position).setCheck(true);
                }else{
                    // remove drops only the first equal entry from each list.
                    phoneInfos.remove(phone);
                    phones.remove(personInfo.getPhone());
                    mDatas.get(position).setCheck(false);
                }
                userInfos = "";
                // Rebuilt in pick order, e.g. picking A, then B, then unpicking A leaves "p2$B".
                for (String string:phoneInfos) {
                    if(TextUtils.isEmpty(userInfos)){
                        userInfos = string;
                    }else{
                        userInfos += "," + string;
                    }
                }
                Log.i("wqm",position+" 选中的号码为："+userInfos);
            }
        });

    }

    @Override
    public int getItemCount() {
        // mDatas is final and created with the adapter, so this is the list size.
        return mDatas != null ? mDatas.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvPhoneNum;
        ImageView ivIcon;
        RoundRectImageView fromavatar;
        TextView add;
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_book_name);
            tvPhoneNum = (TextView) itemView.findViewById(R.id.tv_book_phone_num);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_book_icon);
            fromavatar = (com.sybeto.yidingdong.view.RoundRectImageView) itemView.findViewById(R.id.fromavatar);
            add = (TextView) itemView.findViewById(R.id.add);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        }
    }

}
