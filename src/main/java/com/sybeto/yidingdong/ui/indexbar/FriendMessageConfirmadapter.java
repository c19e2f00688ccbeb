/*
 * Binds InviteInfo entries into rows that show the other party's picture and nickname, the invite
 * message, and an icon for the invitee's account flag. Whether the current RCManager user is the
 * invitee decides which side counts as the other party. The two user types decide which of the two
 * avatar views receives the picture. updateListView replaces the adapter's copy of the list and
 * redraws everything; rows have no click handling.
 */
package com.sybeto.yidingdong.ui.indexbar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.model.InviteInfo;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.view.RoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class FriendMessageConfirmadapter extends RecyclerView.Adapter<FriendMessageConfirmadapter.ViewHolder> {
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




    public FriendMessageConfirmadapter(Context context) {
        this.context = context;
        this.mDatas = new ArrayList<>();
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.friend_message_confirm_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final InviteInfo inviteInfo = mDatas.get(position);
        String invitemsg = inviteInfo.getMsg();
        int invitedIsYidingdongAccount = inviteInfo.getInvitedIsYidingdongAccount();
        int invitedUserType = inviteInfo.getInvitedUserType();
        int inviteUserType = inviteInfo.getInviteUserType();

        // When the signed-in account is the invitee, the row shows the inviter's picture and
        // nickname; otherwise it shows the invitee's.
        if (TextUtils.equals(inviteInfo.getInvitedAccount(), RCManager.getInstance().getUser().getAccount())) {
      // If either user type is 1 or 2, the picture goes into fromavatar_daping, otherwise into
      // fromavatar; both visibilities are set each time because holders are recycled, and a view
      // hidden for one row must come back for another.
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
            // With an empty invitee picture, both avatar views' images are cleared and the round
            // avatar is shown, as in a freshly inflated row.
            if (!TextUtils.isEmpty(inviteInfo.getInvitedPic())) {
                // Same avatar choice as the branch above, applied to the invitee's picture.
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
                // Clearing both views cancels any request still loading into the recycled holder,
                // so an earlier row's picture does not arrive later.
                Glide.with(context).clear(holder.fromavatar);
                Glide.with(context).clear(holder.fromavatar_daping);
            }
            holder.friend_name.setText(inviteInfo.getInvitedNickName());
        }
        holder.friend_from.setText(invitemsg);

        // The int flag is turned into a string and compared with "0" and "1", which matches
        // comparing the number itself; any other value leaves the icon view untouched.
        if (TextUtils.equals("0",""+invitedIsYidingdongAccount)){

            holder.friend_staute.setImageResource(R.mipmap.not_dd_count);
        }
        else if (TextUtils.equals("1",""+invitedIsYidingdongAccount))
        {
            Glide.with( holder.friend_staute).load(R.mipmap.dd_count).into( holder.friend_staute);
        }






    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }


    /**
     * Looks up the row's views once per inflation; the bind code shows one of the two avatar views
     * and hides the other.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView friend_name;
        TextView friend_from;
        ImageView friend_staute;
        RoundRectImageView fromavatar,fromavatar_daping;

        public ViewHolder(View itemView) {
            super(itemView);
            friend_name = (TextView) itemView.findViewById(R.id.friend_name);
            friend_from = (TextView) itemView.findViewById(R.id.friend_from);
            friend_staute = (ImageView) itemView.findViewById(R.id.friend_staute);
            fromavatar = (RoundRectImageView) itemView.findViewById(R.id.fromavatar);
            fromavatar_daping=(RoundRectImageView) itemView.findViewById(R.id.fromavatar_daping);
        }

    }




}
