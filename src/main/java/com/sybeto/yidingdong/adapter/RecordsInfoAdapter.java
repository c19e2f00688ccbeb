/*
 * Shows records as a list of collapsible cards, each holding a nested list of its detail rows. The
 * open or closed state lives in the opended map, which is shared by every bound card and the click
 * listeners. A click on a card's toggle icon changes that map and then rebinds the whole list, so
 * that at most one card stays open. The very first bind after construction, or after
 * setNeedInit(true), opens whichever card is bound at that moment.
 */
package com.sybeto.yidingdong.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.common.utils.DensityUtil;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.model.RecordsInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordsInfoAdapter extends RecyclerView.Adapter<RecordsInfoAdapter.ViewHolder> {

    private ArrayList<RecordsInfo> recordsInfos;
    /**
     * Keys are the cards that are currently open, and a card is drawn open only when its record is
     * a key here.
     */
    private HashMap<RecordsInfo, Integer> opended;
    /**
     * While this is true, the next card to be bound is put into opended and the flag is turned
     * off, so only a single card starts out open.
     */
    boolean isNeedInit = true;
    private Activity context;

    public boolean isNeedInit() {
        return isNeedInit;
    }

    /**
     * Passing true makes the next bound card open, without closing the ones already in opended.
     */
    public void setNeedInit(boolean needInit) {
        isNeedInit = needInit;
    }

    public RecordsInfoAdapter(Activity context, ArrayList<RecordsInfo> ylCategories) {
        this.recordsInfos = ylCategories;
        this.context = context;
        opended = new HashMap<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.records_title, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final RecordsInfo info = recordsInfos.get(position);
        if (isNeedInit) {
            opended.put(info, position);
            // Turning the flag off here keeps every later bind from also opening its own card.
            isNeedInit = false;
        }
        holder.title.setText(info.getTitle());
        holder.project.setText(info.getProject());
        holder.expenditure.setText(info.getExpenditure());
        // The holder may be reused for another record, so the layout manager and detail adapter
        // are set again on every bind.
        holder.content.setLayoutManager(new LinearLayoutManager(context));
        // The detail list is stretched to its full height below, so the outer list does the
        // scrolling.
        holder.content.setNestedScrollingEnabled(false);
        holder.content.setAdapter(new RecordsInfoDetailAdapter(context, info.getInfos()));
        // Reused holders already carry a divider, and adding another one on each rebind would
        // stack them.
        if (holder.content.getItemDecorationCount() == 0) {
            holder.content.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        }
        ViewGroup.LayoutParams layoutParams = holder.content.getLayoutParams();
        // Every detail row is given 135dp, so for example a record with 3 infos gets a 405dp tall
        // list, converted to pixels.
        layoutParams.height = DensityUtil.dp2px(135 * info.getInfos().size(), context);
        holder.content.setLayoutParams(layoutParams);
        if (opended.containsKey(info)) {
            holder.content.setVisibility(View.VISIBLE);
            holder.expenditure.setVisibility(View.VISIBLE);
            holder.project.setVisibility(View.VISIBLE);
            holder.closeOrOpen.setImageResource(R.mipmap.history_open);
        } else {
            holder.content.setVisibility(View.GONE);
            holder.expenditure.setVisibility(View.GONE);
            holder.project.setVisibility(View.GONE);
            holder.closeOrOpen.setImageResource(R.mipmap.history_close);
        }

        holder.closeOrOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening a card clears the map first, which closes any other open card.
                if (!opended.containsKey(info)) {
                    opended.clear();
                    opended.put(info, position);
                } else {
                    opended.remove(info);
                }
                // The whole list is rebound, so both the card that was closed and the one just
                // opened are redrawn.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return recordsInfos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView project;
        TextView expenditure;
        ImageView closeOrOpen;
        RecyclerView content;

        ViewHolder(@NonNull final View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            closeOrOpen = itemView.findViewById(R.id.closeOrOpen);
            project = itemView.findViewById(R.id.project);
            expenditure = itemView.findViewById(R.id.expenditure);
            content = itemView.findViewById(R.id.content);
        }
    }
}
