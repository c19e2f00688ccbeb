/*
 * Lists recommended strangers, each with an avatar, a name and a checkbox, and keeps a list of
 * checked user ids next to each stranger's selected flag. A checkbox click updates both, then
 * reports the id list, the position and the new state to the listener. replaceAll swaps the data
 * and empties the id list. setSelectUserIds fills the id list with every stranger's id or empties
 * it, without changing the flags or the views.
 */
package com.sybeto.yidingdong.ui.chat;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.rclib.model.Stranger;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.view.RoundRectImageView;

import java.util.ArrayList;

public class RecommendFriendAdapter extends RecyclerView.Adapter<RecommendFriendAdapter.ViewHolder> {
    /**
     * Can be swapped out whole by replaceAll, and getItemCount treats null as empty.
     */
    private ArrayList<Stranger> strangers=new ArrayList<Stranger>();
    private Activity context;
    /**
     * Grows by one id on each check and loses the first matching id on each uncheck.
     */
    private ArrayList<String> userids=new ArrayList<>();

    public RecommendFriendAdapter(ArrayList<Stranger> strangers, Activity context) {
        this.strangers=strangers;
        this.context=context;
        userids.clear();
    }

    /**
     * Only the id list is emptied. Any selected flags already set on the new strangers stay and
     * will show as checked.
     */
    public void replaceAll(ArrayList<Stranger> data) {
        this.strangers = data;
        userids.clear();
        notifyDataSetChanged();
    }

    /**
     * true fills the id list with every stranger's id in list order, and false leaves it empty.
     */
    public void setSelectUserIds(boolean flag) {
        userids.clear();
        if (flag) {
            for (Stranger mStranger : strangers) {
                userids.add(mStranger.getUserId());
            }
        }
    }

    @Override
    public RecommendFriendAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recommend_friend_item,viewGroup,false);
        ViewHolder viewHolder=new  ViewHolder(v);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(final RecommendFriendAdapter.ViewHolder holder, final int position) {
        final   Stranger stranger=strangers.get(position);
        // User type 0 gets the plain avatar view and any other type gets the second one. Both
        // visibilities are set on every bind because recycled holders may carry the other state. A
        // failed load shows the default head image.
        if(stranger.getUserType()==0){
            holder.fromavatar_daping.setVisibility(View.GONE);
            holder.fromavatar.setVisibility(View.VISIBLE);
            Glide.with(context).load(stranger.getPic()).error(R.mipmap.def_s_head).into(holder.fromavatar);
        }else{
            Glide.with(context).load(stranger.getPic()).error(R.mipmap.def_s_head).into(holder.fromavatar_daping);
            holder.fromavatar.setVisibility(View.GONE);
            holder.fromavatar_daping.setVisibility(View.VISIBLE);
        }
        holder.friend_name.setText(stranger.getNickName());
        // The box is restored from the model flag on each bind, since a recycled holder may still
        // show an earlier item's state.
        if (stranger.isSelected()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // At this point the click has already toggled the box, so isChecked gives the new state.
        // setOnCheckedChange must be called before any click reaches here.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.checkBox.isChecked()) {
                    strangers.get(position).setSelected(true);
                    userids.add(stranger.getUserId());
                } else {
                    userids.remove(stranger.getUserId());
                    strangers.get(position).setSelected(false);
                }
                // The live id list itself is passed, so the listener sees later changes too.
                onCheckedChange.OnCheckedChangeListener(userids,position,holder.checkBox.isChecked());
            }
        });


    }

    /**
     * Returns the same list the clicks update, not a copy.
     */
    public ArrayList<String> getUserids() {
        return userids;
    }

    /**
     * Replaces the list that later clicks add to and remove from.
     */
    public void setUserids(ArrayList<String> userids) {
        this.userids = userids;
    }
    @Override
    public int getItemCount() {
        return  strangers != null ?  strangers.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RoundRectImageView fromavatar;
        RoundRectImageView fromavatar_daping;
        TextView  friend_name;
        CheckBox checkBox;
        public ViewHolder(final View itemView) {
            super(itemView);
            this.friend_name=(TextView) itemView.findViewById(R.id.friend_name);
            this.checkBox=(CheckBox) itemView.findViewById(R.id.checkBox);
            this.fromavatar=(RoundRectImageView) itemView.findViewById(R.id.fromavatar);
            this.fromavatar_daping=(RoundRectImageView) itemView.findViewById(R.id.fromavatar_daping);
        }
    }
    public interface OnListItemClick {
        // 点击条目触发的方法
        void onItemClick(View view, Stranger item, int postion);
    }

    OnCheckedChange onCheckedChange;
    public void setOnCheckedChange(OnCheckedChange onCheckedChange1) {
        this.onCheckedChange = onCheckedChange1;
    }
    /**
     * Fired after each checkbox click, once the flag and the id list are updated.
     */
    public interface OnCheckedChange {
        // 勾选状态变化时触发的方法
        void OnCheckedChangeListener(ArrayList<String> checkedId, int postion, boolean checked);
    }
}
