/*
 * Binds InviteInfo entries into rows with the other party's picture and nickname, the invite
 * message, and a status label that can also act as an accept button. The picture and name follow
 * whether the current RCManager user is the invitee and what the two user types are. For a pending
 * invite addressed to the current user, tapping the label sends dealInvite with 1. On success, it
 * marks the row as added and calls the hosting activity's onResume. updateListView swaps in a copy
 * of the data and redraws every row.
 */
package com.sybeto.yidingdong.ui.indexbar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.InviteInfo;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.ui.FriendMessageAcitivty;
import com.sybeto.yidingdong.view.RoundRectImageView;
import com.yl.filemodule.dialog.LoadingDialog2;

import java.util.ArrayList;
import java.util.List;

public class FriendMessageadapter extends RecyclerView.Adapter<FriendMessageadapter.ViewHolder> {
    private Context context;
    private final ArrayList<InviteInfo> mDatas;
    private LayoutInflater mInflater;
    private String filterString;




    /**
     * Copies the elements of personList into the adapter's own list; personList must not be null.
     */
    public void updateListView(List<InviteInfo> personList) {
        mDatas.clear();
        mDatas.addAll(personList);
        notifyDataSetChanged();
    }




    public FriendMessageadapter(Context context) {
        this.context = context;
        this.mDatas = new ArrayList<>();
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.friend_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final InviteInfo inviteInfo = mDatas.get(position);
        String invitemsg = inviteInfo.getMsg();
        // The status string is captured as final so that the click handler created below sees the
        // value from this bind.
        final String staute = inviteInfo.getStatue();
        int invitedUserType = inviteInfo.getInvitedUserType();
        int inviteUserType = inviteInfo.getInviteUserType();
        // When the signed-in account is the invitee, the row shows the inviter's picture and
        // nickname; otherwise it shows the invitee's.
        if (TextUtils.equals(inviteInfo.getInvitedAccount(), RCManager.getInstance().getUser().getAccount())) {
            // User type 1 or 2 on either side routes the picture to fromavatar_daping, and any
            // other pair to fromavatar; both visibilities are set on each bind because the holder
            // may have been showing the other view for an earlier row.
            if (invitedUserType==1||invitedUserType==2||inviteUserType==1||inviteUserType==2){
                holder.fromavatar_daping.setVisibility(View.VISIBLE);
                holder.fromavatar.setVisibility(View.GONE);
                Glide.with(context).load(inviteInfo.getInvitePic()).into(holder.fromavatar_daping);
            }
            else{
                holder.fromavatar_daping.setVisibility(View.GONE);
                holder.fromavatar.setVisibility(View.VISIBLE);
                Glide.with(context).load(inviteInfo.getInvitePic()).into(holder.fromavatar);
            }
            holder.friend_name.setText(inviteInfo.getInviteNickName());

        } else {
            if (!TextUtils.isEmpty(inviteInfo.getInvitedPic())) {
                if (invitedUserType==1||invitedUserType==2||inviteUserType==1||inviteUserType==2){
                    holder.fromavatar_daping.setVisibility(View.VISIBLE);
                    holder.fromavatar.setVisibility(View.GONE);
                    Glide.with(context).load(inviteInfo.getInvitedPic()).into(holder.fromavatar_daping);
                }
                else{
                    holder.fromavatar_daping.setVisibility(View.GONE);
                    holder.fromavatar.setVisibility(View.VISIBLE);
                    Glide.with(context).load(inviteInfo.getInvitedPic()).into(holder.fromavatar);
                }
            } else {
                holder.fromavatar_daping.setVisibility(View.GONE);
                holder.fromavatar.setVisibility(View.VISIBLE);
                // Loading a null model into each view cancels whatever the recycled holder was
                // loading, so an earlier row's picture does not show up here.
                Glide.with(context).load((String) null).into(holder.fromavatar);
                Glide.with(context).load((String) null).into(holder.fromavatar_daping);
            }
            holder.friend_name.setText(inviteInfo.getInvitedNickName());
        }
        holder.friend_from.setText(invitemsg);

        // Status "0" is pending: only the invitee gets a clickable accept label on a green
        // background, while the inviter sees a grey waiting label. "1" shows added and "3" shows
        // expired, both grey and not clickable; any other status leaves the label untouched.
        if (TextUtils.equals("0", staute)) {
            if (TextUtils.equals(inviteInfo.getInvitedAccount(), RCManager.getInstance().getUser().getAccount())) {
                holder.friend_staute.setText("同意");
                holder.friend_staute.setClickable(true);
                holder.friend_staute.setTextColor(Color.WHITE);
                holder.friend_staute.setBackgroundResource(R.drawable.green_07c160);
            } else {
                holder.friend_staute.setText("待同意");
                holder.friend_staute.setTextColor(Color.parseColor("#7f7f7f"));
                holder.friend_staute.setClickable(false);
                holder.friend_staute.setBackgroundColor(Color.parseColor("#00000000"));
            }
        } else if (TextUtils.equals("1", staute)) {
            holder.friend_staute.setText("已添加");
            holder.friend_staute.setTextColor(Color.parseColor("#7f7f7f"));
            holder.friend_staute.setClickable(false);
            holder.friend_staute.setBackgroundColor(Color.parseColor("#00000000"));
        } else if (TextUtils.equals("3", staute)) {
            holder.friend_staute.setText("已过期");
            holder.friend_staute.setClickable(false);
            holder.friend_staute.setTextColor(Color.parseColor("#7f7f7f"));
            holder.friend_staute.setBackgroundColor(Color.parseColor("#00000000"));
        }

        // A new listener is attached on every bind, so the handler repeats the pending and invitee
        // checks itself and does nothing for any other row.
        holder.friend_staute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals("0", staute)) {
                if (TextUtils.equals(inviteInfo.getInvitedAccount(), RCManager.getInstance().getUser().getAccount())){
                    // The dialog is dismissed in the callback whatever the outcome; on failure
                    // nothing else changes, and the label stays an accept button.
                    final LoadingDialog2 loadingDialog = LoadingDialog2.show(context, "发送中...");
                    // The invite id and the value 1 are sent, and the answer arrives later in
                    // onCallback.
                    RCManager.getInstance().dealInvite(inviteInfo.getId(), 1, new OnSimpleCallback<String>() {

                        @Override
                        public void onCallback(boolean success, String msg, String data) {
                            loadingDialog.dismiss();
                            if (success) {
                                Log.i("FriendMessage", "添加好友" + inviteInfo.getInviteNickName() + "成功");
                                // The request is asynchronous, so by now the holder may be bound
                                // to another row or the list may have been replaced; the label
                                // changes only when the holder's current position still holds this
                                // same InviteInfo object (an identity check, not equals).
                                int pos = holder.getAdapterPosition();
                                if (pos != RecyclerView.NO_POSITION && pos < mDatas.size() && mDatas.get(pos) == inviteInfo) {
                                    holder.friend_staute.setText("已添加");
                                    holder.friend_staute.setClickable(false);
                                    holder.friend_staute.setTextColor(Color.parseColor("#7f7f7f"));
                                    holder.friend_staute.setBackgroundColor(Color.parseColor("#00000000"));
                                }
                                // onResume is called directly on the hosting activity, so whatever
                                // it does on resume runs again; any other context gets no extra
                                // refresh.
                                if (context instanceof FriendMessageAcitivty) {
                                    ((FriendMessageAcitivty) context).onResume();
                                }
                            }
                        }
                    });
                }
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }


    /**
     * Looks up the row's views once per inflation; friend_staute is a TextView here, serving as
     * both status text and button.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView friend_name;
        TextView friend_from,friend_staute;
        RoundRectImageView fromavatar,fromavatar_daping;

        public ViewHolder(View itemView) {
            super(itemView);
            friend_name = (TextView) itemView.findViewById(R.id.friend_name);
            friend_from = (TextView) itemView.findViewById(R.id.friend_from);
            friend_staute = (TextView) itemView.findViewById(R.id.friend_staute);
            fromavatar = (RoundRectImageView) itemView.findViewById(R.id.fromavatar);
            fromavatar_daping=(RoundRectImageView)itemView.findViewById(R.id.fromavatar_daping);
        }

    }




}
