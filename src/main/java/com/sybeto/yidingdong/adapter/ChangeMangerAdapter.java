/*
 * Binds a list of contacts, each with avatar, name and check box, and lets the user pick one. The
 * list object is the caller's own, not a copy, so a tap changes the check flags the caller sees,
 * and getSelectInfos reads the current choice back out of those flags.
 */
package com.sybeto.yidingdong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.model.ContactInfo;

import java.util.ArrayList;

/**
 * Single-choice member list. It shows the caller's list itself, so the caller refills it and
 * notifies; a tap checks that row and unchecks the others.
 */
public class ChangeMangerAdapter extends RecyclerView.Adapter<ChangeMangerAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<ContactInfo> infos;

    public ChangeMangerAdapter(Context context, ArrayList<ContactInfo> infos) {
        this.context = context;
        this.infos = infos;
    }

    /**
     * Builds a new list of the rows whose check flag is set; after any tap it holds exactly one
     * entry, while before a tap it reflects whatever flags the caller set.
     */
    public ArrayList<ContactInfo> getSelectInfos() {
        ArrayList<ContactInfo> selected = new ArrayList<>();
        for (ContactInfo info : infos) {
            if (info.isCheck()) {
                selected.add(info);
            }
        }
        return selected;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_change_manger, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ContactInfo info = infos.get(position);
        // getFriend() is dereferenced here, so every row given to this adapter needs a friend set;
        // a failed image load falls back to the default head.
        Glide.with(context).load(info.getFriend().getPic()).error(R.mipmap.def_s_head).into(holder.fromavatar);
        holder.name.setText(info.getContactName());
        holder.checkBox.setChecked(info.isCheck());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares by reference, so only the tapped object is checked even if two entries
                // hold equal data; every other row is unchecked, then all rows rebind to show it.
                for (ContactInfo other : infos) {
                    other.setCheck(other == info);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView fromavatar;
        TextView name;
        CheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
            fromavatar = itemView.findViewById(R.id.fromavatar);
            name = itemView.findViewById(R.id.name);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }
}
