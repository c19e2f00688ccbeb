/*
 * Lists group conversations in a RecyclerView. Each row shows an avatar, a title, the last message
 * text and time, and an unread badge whose colour depends on whether the group is focused. The
 * adapter holds the caller's list by reference: replaceAll swaps the reference, and
 * notifyDataSetChangedAfterSort reorders that same list in place before redrawing. Clicks and long
 * clicks are forwarded by bound position. Both listeners are called without a null check, so they
 * must be set before rows can be tapped.
 */
package com.sybeto.yidingdong.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.rclib.model.YLConversation;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.view.RoundRectImageView;
import com.sybeto.yidingdong.view.badge.Badge;
import com.sybeto.yidingdong.view.badge.QBadgeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GroupPublicAdapter extends RecyclerView.Adapter<GroupPublicAdapter.ViewHolder> {

    public  static int group_position;
    private OnItemClick onItemClick;
    private OnItemSelected onItemSelected;
    private OnItemLongClick onItemLongClick;
    private OnCallReloadGroupData onCallReloadGroupData;
    /**
     * Held by reference, not copied, so changes made by the owner appear only after a notify call.
     */
    private ArrayList<YLConversation> ylConversations;
    private Activity context;

    public GroupPublicAdapter(Activity context, ArrayList<YLConversation> orders) {
        this.ylConversations = orders;
        this.context = context;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }
    public void setOnItemLongClick(OnItemLongClick onItemLongClick) {
        this.onItemLongClick = onItemLongClick;
    }

    @Override
    public GroupPublicAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_group_item, parent, false);
        return new ViewHolder(view);
    }
    public void setOnCallReloadGroupData(OnCallReloadGroupData onCallReloadGroupData){
        this.onCallReloadGroupData=onCallReloadGroupData;
    }
    public void setOnItemSelected(OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

public interface OnCallReloadGroupData {
    void onCallReloadData(boolean isLoad);
}
    public ArrayList<YLConversation> getYLConversations(){
        return ylConversations;
    }
    public void notifyDataSetChangedAfterSort(){
        // Sorts by sort time, newest first. The long difference is mapped to -1, 0 or 1 instead of
        // being cast to int. Example: o1=100 and o2=300 give dif 200, which returns 1, so the 300
        // entry sorts ahead.
        Collections.sort(ylConversations, new Comparator<YLConversation>() {
            @Override
            public int compare(YLConversation o1, YLConversation o2) {
                final long dif = o2.getSortTime() - o1.getSortTime();
                return dif == 0 ? 0 : (dif > 0 ? 1 : -1);
            }
        });
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final YLConversation ylConversation = ylConversations.get(position);
        Log.i("wqm","ylConversation:"+ylConversation.getYlGroup().toString());
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Reports the position captured at bind time, together with the group's focus
                // flag, target id and vendor focus value.
                onItemLongClick.onCallItemLongClick(position, ylConversation.getYlGroup().isFocus(), ylConversation.getTargetId(),ylConversation.getYlGroup().getIsFocusByVendor());
                Log.i("wqm","personInfo.getYlGroup().isFocus()="+ylConversation.getYlGroup().isFocus()+"  , personInfo.getTargetId()="+ylConversation.getTargetId());
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when the row was bound, not a position looked up at
                // click time.
                onItemClick.onCallItemClick(position);
            }
        });

        // If the picture fails to load, the def_s_head placeholder is shown instead.
        Glide.with(context).load(ylConversation.getPic())
                .error(R.mipmap.def_s_head)
                .into(holder.fromavatar);
        holder.tvName.setText(ylConversation.getTitle());
        holder.tvPhoneNum.setText(ylConversation.getLastMsgDesc());
        holder.time.setText(ylConversation.getLastMsgTime());
        int unreadMessage = ylConversation.getUnreadMessageCount();
        Log.i("wqm","第"+position+"个,"+ylConversation.getTitle()+ylConversation.getYlGroup().isFocus());
        // Badge rules: with no unread messages, a focused group gets a blank badge on green and an
        // unfocused group has its badge hidden. With unread messages the badge is green when
        // focused and red otherwise. It shows the count, or "..." above 99; for example 150 shows
        // "..." and 7 shows 7.
        if (unreadMessage == 0) {
            if (ylConversation.getYlGroup().isFocus()){
                holder.badge.setBadgeText(" ");
                holder.badge.setBadgeBackgroundColor(Color.parseColor("#157202"));
            }else {
                holder.badge.hide(false);
            }
        }else {
            if (ylConversation.getYlGroup().isFocus()){
                holder.badge.setBadgeBackgroundColor(Color.parseColor("#157202"));
            }else {
                holder.badge.setBadgeBackgroundColor(Color.RED);
            }
            if(unreadMessage>99){
                holder.badge.setBadgeText("...");
            }else {
                holder.badge.setBadgeNumber(unreadMessage);
            }
        }
    }

    @Override
    public int getItemCount() {
        return ylConversations.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void replaceAll(ArrayList<YLConversation> ylConversations) {
        this.ylConversations = ylConversations;
        notifyDataSetChanged();
    }

    public interface OnItemClick {
        void onCallItemClick(int position);
    }

    public interface OnItemLongClick {
        void onCallItemLongClick(int position,boolean focus,String targetId,int isFocusByVendor);
    }  public interface OnItemSelected {
        void onCallItemSelected(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView unreadMessage,tvName,tvPhoneNum,time;
        RoundRectImageView fromavatar;
        Badge badge;
        public ViewHolder(final View itemView) {
            super(itemView);
            // The badge is created once per holder and attached to the unreadMessage view, then
            // updated again on each rebind.
            badge = new QBadgeView(itemView.getContext()).bindTarget(itemView.findViewById(R.id.unreadMessage));
            badge.setBadgeTextSize(10.0f, true);
            tvName = itemView.findViewById(R.id.tv_book_name);
            tvPhoneNum = itemView.findViewById(R.id.tv_book_phone_num);
            fromavatar =  itemView.findViewById(R.id.fromavatar);
            time =  itemView.findViewById(R.id.time);

        }
    }

}
