/*
 * Shows group members in a RecyclerView using a row layout chosen by the caller, each row with an
 * owner marker, a Glide-loaded avatar and a display name. The adapter keeps its own copy of the
 * data: updateListView replaces the contents and redraws everything, while noticeDeletePos removes
 * one entry and animates just that row. Row clicks go to the OnItemClick listener with the member
 * and its current layout position.
 */
package com.sybeto.yidingdong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.rclib.model.GMember;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.view.RoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.ViewHolderGroupMember> {
    /**
     * This layout resource is inflated for every row. It must contain the fromavatar, groupLord
     * and name views, otherwise findViewById leaves the holder fields null.
     */
    int resId;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Filled only by copying elements from callers' lists, never by keeping their list.
     * getCurrentData returns this live list, so edits made through it skip the notify calls.
     */
    private final ArrayList<GMember> mDatas = new ArrayList<>();
    private final ForegroundColorSpan filterColorSpan = new ForegroundColorSpan(Color.parseColor("#FF8A03"));
    private OnItemClick onItemClick;

    public GroupMemberAdapter(Context mContext, int res) {
        context = mContext;
        resId = res;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setOnItemClick(OnItemClick contactsListener) {
        this.onItemClick = contactsListener;
    }

    public void updateListView(List<GMember> list) {
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public ViewHolderGroupMember onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolderGroupMember(mInflater.inflate(resId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolderGroupMember holder, int position) {
        final GMember personInfo = mDatas.get(position);
        holder.groupLord.setVisibility(personInfo.getIsGroupOwner() == 1 ? View.VISIBLE : View.GONE);
        // A nonzero item type is handed to Glide as the image source in place of the picture URL,
        // so Glide treats it as a resource id. Zero means the member's getPic() is loaded.
        if (personInfo.getItemType() != 0) {
            Glide.with(context).load(personInfo.getItemType()).into(holder.fromavatar);
        } else {
            Glide.with(context).load(personInfo.getPic()).into(holder.fromavatar);
        }
        // Prefers the group nickname. A null or empty group nickname falls back to the account
        // nickname, because TextUtils.isEmpty covers both.
        holder.name.setText(TextUtils.isEmpty(personInfo.getGroupNickName()) ? personInfo.getNickName() : personInfo.getGroupNickName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition is read at click time, so the reported position reflects
                // removals made after this row was bound.
                if (onItemClick != null)
                    onItemClick.onItemClick(personInfo, holder.getLayoutPosition());
            }
        });
    }

    public void noticeDeletePos(int pos) {
        Log.i("fx_noticeDeletePos", "pos-->" + pos + "size-->" + mDatas.size());
        // pos must be within 0..size-1 or remove throws. Calling notifyItemRemoved after the
        // removal lets the RecyclerView animate only that row.
        mDatas.remove(pos);
        notifyItemRemoved(pos);
    }

    public List<GMember> getCurrentData() {
        return mDatas;
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    public static class ViewHolderGroupMember extends RecyclerView.ViewHolder {
        RoundRectImageView fromavatar;
        TextView name;
        View groupLord;

        public ViewHolderGroupMember(View itemView) {
            super(itemView);
            fromavatar = itemView.findViewById(R.id.fromavatar);
            groupLord = itemView.findViewById(R.id.groupLord);
            name = itemView.findViewById(R.id.name);
        }
    }


    public interface OnItemClick {
        void onItemClick(GMember personInfo, int layoutPosition);
    }

}
