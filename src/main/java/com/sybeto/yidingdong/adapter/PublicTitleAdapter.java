/*
 * Shows category titles in a RecyclerView, with the selected title in red and all others in black.
 * The selected index lives in the static group_public_position, so every instance shares it and it
 * survives replaceAll. A row tap stores its position there and forwards it to the OnItemClick
 * listener, which must be set beforehand. The tap itself triggers no redraw, so the highlight
 * moves only when rows are rebound.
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

import com.sybeto.rclib.model.YLCategory;
import com.sybeto.yidingdong.R;

import java.util.ArrayList;

public class PublicTitleAdapter extends RecyclerView.Adapter<PublicTitleAdapter.ViewHolder> {


    private ArrayList<YLCategory> ylCategories;
    private Activity context;
    private GroupPublicAdapter.OnItemSelected onItemSelected;
    private GroupPublicAdapter.OnItemClick onItemClick;
    /**
     * Starts at 0, so the first title is highlighted until a tap changes it. replaceAll does not
     * reset it, even for a shorter list.
     */
    public static int group_public_position;

    public PublicTitleAdapter(Activity context, ArrayList<YLCategory> orders) {
        this.ylCategories = orders;
        this.context = context;
    }

    public void setOnItemSelected(GroupPublicAdapter.OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    public void setOnItemClick(GroupPublicAdapter.OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.title_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final YLCategory category = ylCategories.get(position);
        holder.name.setText(category.getName());
        if (position == group_public_position) {
            holder.name.setTextColor(Color.RED);
        } else {
            holder.name.setTextColor(Color.BLACK);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // This is the position captured at bind time, so it can be stale if rows shift
                    // without being rebound.
                    group_public_position = position;
                    onItemClick.onCallItemClick(position);
                    Log.i("wqm","PublicTitleAdapter.group_public_position111="+group_public_position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ylCategories.size();
    }

    public void replaceAll(ArrayList<YLCategory> ylCategories) {
        this.ylCategories = ylCategories;
        notifyDataSetChanged();
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(final View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
