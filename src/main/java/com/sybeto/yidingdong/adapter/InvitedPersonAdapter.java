/*
 * Shows invited people in a RecyclerView with a name and an avatar, and a row tap toggles that
 * person's selection. The view type is the person's userType: 0 inflates invited_person_item and
 * any other value inflates invited_tv_item, and the same ViewHolder binds both. Selections collect
 * in selectedList. replaceAll swaps the data, sets whether the selection marker is displayed and
 * clears the selections, and getSelectedList returns the live list.
 */
package com.sybeto.yidingdong.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.rclib.model.InviteMsgInfo;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.view.RoundRectImageView;

import java.util.ArrayList;

public class InvitedPersonAdapter extends RecyclerView.Adapter<InvitedPersonAdapter.ViewHolder> {

    private ArrayList<InviteMsgInfo.InvitedPerson> ylCategories;
    private Activity context;
    /**
     * Matching in contains and remove uses InviteMsgInfo.InvitedPerson's equals, so that decides
     * whether two entries count as the same person.
     */
    private ArrayList<InviteMsgInfo.InvitedPerson> selectedList;

    public InvitedPersonAdapter(Activity context, ArrayList<InviteMsgInfo.InvitedPerson> ylCategories) {
        this.ylCategories = ylCategories;
        this.context = context;
        selectedList = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invited_person_item, parent, false);
            return new ViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invited_tv_item, parent, false);
        return new ViewHolder(view);
    }
    /**
     * Controls whether the num selection marker is visible. It is false until replaceAll sets it.
     */
    boolean isSelectedStateDisplay;
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final InviteMsgInfo.InvitedPerson InvitedPerson = ylCategories.get(position);
        holder.name.setText(InvitedPerson.nickName);
        Glide.with(context).load(InvitedPerson.pic).into(holder.head);
        // Selection is re-applied from selectedList on every bind, because a recycled holder would
        // otherwise keep another person's state.
        if (selectedList.contains(InvitedPerson)) {
            holder.num.setSelected(true);
        }else {
            holder.num.setSelected(false);
        }
        if (isSelectedStateDisplay){
            holder.num.setVisibility(View.VISIBLE);
        }else {
            holder.num.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view state is flipped first and then read back to decide between add and
                // remove, which keeps the marker and selectedList in step. Taps toggle selection
                // even while the marker is hidden.
                holder.num.setSelected(!holder.num.isSelected());
                if (holder.num.isSelected()) {
                    selectedList.add(InvitedPerson);
                } else {
                    selectedList.remove(InvitedPerson);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return ylCategories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // userType doubles as the view type, so onCreateViewHolder chooses the layout from it.
        return ylCategories.get(position).userType;
    }

    public void replaceAll(ArrayList<InviteMsgInfo.InvitedPerson> ylCategories, boolean isSelectedStateDisplay) {
        this.ylCategories = ylCategories;
        notifyDataSetChanged();
        // The flag and the cleared selections are set after notifyDataSetChanged. This still
        // affects the redraw, because rows rebind in a later layout pass rather than inside that
        // call.
        this.isSelectedStateDisplay = isSelectedStateDisplay;
        selectedList.clear();
    }

    public ArrayList<InviteMsgInfo.InvitedPerson> getSelectedList() {
        return selectedList;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        RoundRectImageView head;
        TextView name, num;
        ViewHolder(final View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            head = (RoundRectImageView) itemView.findViewById(R.id.head);
            num = (TextView) itemView.findViewById(R.id.num);
        }
    }

    class TVViewHolder extends ViewHolder {
        RoundRectImageView head;
        TextView name, num;

        TVViewHolder(final View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            head = (RoundRectImageView) itemView.findViewById(R.id.head);
            num = (TextView) itemView.findViewById(R.id.num);
        }
    }
}
