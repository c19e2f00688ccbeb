/*
 * Shows a list of cloud items, one text row each with the batch name and, if there is one, the
 * remark in brackets. replaceAll swaps in a new list and redraws. The click and long-click
 * listeners can be set through their setters, and the nested interfaces give the callback shapes
 * that go with them.
 */
package com.sybeto.yidingdong.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.rclib.model.YBCompany;
import com.sybeto.yidingdong.R;

import java.util.ArrayList;

public class YunBangAdapter extends RecyclerView.Adapter<YunBangAdapter.ViewHolder> {

    private ArrayList<YBCompany.YBItem> ylConversations;
    public static int group_position = 0;

    private OnItemClick onItemClick;
    private OnItemLongClick onItemLongClick;
    private Activity context;

    public YunBangAdapter(Activity activity, ArrayList<YBCompany.YBItem> ylConversations) {
        this.ylConversations = ylConversations;
        this.context = activity;
    }

    /**
     * The listener is only stored, and onBindViewHolder attaches no click handler to rows.
     */
    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setOnItemLongClick(OnItemLongClick onItemLongClick) {
        this.onItemLongClick = onItemLongClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_yb_item, parent, false);
        //得到 holder
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final YBCompany.YBItem ybItem = ylConversations.get(position);
        // An empty remark shows the batch alone. Any other remark, for example "x" with batch "b",
        // shows "b(x)".
        if (ybItem.remark.equals("")) {
            holder.tvName.setText(ybItem.batch);
        } else {
            holder.tvName.setText(ybItem.batch + "(" + ybItem.remark + ")");
        }

    }

    @Override
    public int getItemCount() {
        return ylConversations.size();
    }

    public void replaceAll(ArrayList<YBCompany.YBItem> ylConversations) {
        // The list is held by reference, not copied, and every row is rebound after the swap.
        this.ylConversations = ylConversations;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public interface OnItemSelected {
        void onCallItemSelected(int position);
    }

    public interface OnItemClick {

        void onCallItemClick(int groupPosition);
    }


    public interface OnCallReloadGroupData {
        void onCallReloadData(boolean canReload);
    }

    public interface OnItemLongClick {

        void onCallItemLongClick(int groupPosition, boolean isBtn, String name, int id);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.YB_name);
        }
    }
}
