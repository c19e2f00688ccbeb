/*
 * Binds invitations to rows that show the inviter's avatar, name and remark, the billing mode, and
 * a radio button for a single selection. The adapter holds its own copy of the list, filled by
 * updateListView. It remembers the last tapped invite in selectedInfo, which the activity reads
 * through getSelectedInfo. Tapping a row or its radio button records that invite, rebinds every
 * row so that only it is checked, and then notifies the registered listener.
 */
package com.sybeto.yidingdong.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.rclib.voip.model.MeetingExtraInfo;
import com.sybeto.yidingdong.R;

import java.util.ArrayList;

public class InviterListAdapter extends RecyclerView.Adapter<InviterListAdapter.ViewHolder> {
    private final Context                  mContext;
    private final LayoutInflater           mInflater;
    /**
     * The adapter keeps a copy, so later changes to the caller's list appear only after the next
     * updateListView.
     */
    private final ArrayList<MeetingExtraInfo> mDatas = new ArrayList<>();
    /**
     * updateListView does not reset this, so it can point at an invite that is no longer in
     * mDatas.
     */
    private MeetingExtraInfo selectedInfo;

    public void updateListView(ArrayList<MeetingExtraInfo> mDatas){
        this.mDatas.clear();
        this.mDatas.addAll(mDatas);
        notifyDataSetChanged();
    }

    public InviterListAdapter(Context context) {
        super();
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.inviter_list_item, parent,false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    public MeetingExtraInfo getSelectedInfo(){
      return selectedInfo;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final MeetingExtraInfo info = mDatas.get(position);
        holder.showAvatar(mContext,info.getOwnerMember().userType,info.getInvitorAvatar());
        holder.name.setText(info.getInvitorName());
        holder.description.setText(info.invitorRemark);
        // Only the values 0, 1 and 2 set any text here.
        switch (info.meetingPayMode) {
            case 0:// 付费模式:参会各方按时计费
                holder.pay_mod.setText("付费模式:参会各方按时计费");
                break;
            case 1:// 打赏模式
                // The sign of meetingPrice decides who tips, and Math.abs shows only the size. A
                // price of 1.5 reads as participants tipping 1.5, and -1.5 reads as the initiator
                // tipping 1.5.
                if (info.meetingPrice > 0) {
                    holder.pay_mod.setText("打赏模式:参会方打赏:" + Math.abs(info.meetingPrice) + "元/分、方");
                } else {
                    holder.pay_mod.setText("打赏模式:发起方打赏:" + Math.abs(info.meetingPrice) + "元/分、方");
                }
                break;
            case 2:// 免费模式:发起方承担全部费用
                holder.pay_mod.setText("免费模式:发起方承担全部费用");
                break;
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedInfo = info;
                // Rebinds every row so that the previously checked radio button clears.
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(info);
                }
            }
        };
        // Set on every bind because holders are recycled and would otherwise keep the checked
        // state of an earlier row.
        holder.radioButton.setChecked(selectedInfo!=null&&selectedInfo.equals(info));
        holder.radioButton.setOnClickListener(listener);
        holder.itemView.setOnClickListener(listener);
    }


    @Override
    public int getItemCount() {
        // mDatas is final and initialized, so this always returns its size.
        return (null != mDatas ? mDatas.size() : 0);
    }


    /** 自定义监听事件 */
    public interface OnItemClickListener {
        void onItemClick(MeetingExtraInfo info);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    // 自定义Holder类
    public static class ViewHolder extends RecyclerView.ViewHolder {
        RadioButton        radioButton;
        TextView         name,        pay_mod;
        TextView         description;
        ImageView         fromavatar,daping_fromavatar;

        public ViewHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(R.id.check_btn);
            name = (TextView) itemView.findViewById(R.id.name);
            fromavatar = (ImageView) itemView.findViewById(R.id.fromavatar);
            daping_fromavatar = (ImageView) itemView.findViewById(R.id.daping_fromavatar);
            description = (TextView) itemView.findViewById(R.id.description);
            pay_mod = (TextView) itemView.findViewById(R.id.pay_mod);
        }

        /**
         * A userType of 2 shows the large avatar, with group_logo as its fallback. A userType of 0
         * shows the small avatar, with def_s_head as its fallback. Any other value shows
         * def_s_head without loading the url. Clearing the view with Glide first cancels any load
         * still pending for a recycled view, so that an old image cannot land over the
         * placeholder.
         */
        public void showAvatar(Context mContext, int userType, String url) {
            if (userType == 2) {
                daping_fromavatar.setVisibility(View.VISIBLE);
                fromavatar.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(mContext).load(url).into(daping_fromavatar);
                } else {
                    Glide.with(mContext).clear(daping_fromavatar);
                    daping_fromavatar.setImageResource(R.mipmap.group_logo);
                }
            } else if (userType == 0) {
                daping_fromavatar.setVisibility(View.GONE);
                fromavatar.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(mContext).load(url).into(fromavatar);
                } else {
                    Glide.with(mContext).clear(fromavatar);
                    fromavatar.setImageResource(R.mipmap.def_s_head);
                }

            } else {
                daping_fromavatar.setVisibility(View.GONE);
                fromavatar.setVisibility(View.VISIBLE);
                Glide.with(mContext).clear(fromavatar);
                fromavatar.setImageResource(R.mipmap.def_s_head);
            }
        }
    }
}
