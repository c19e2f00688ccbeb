/*
 * Binds a list of RecordsInfo.Info entries to rows of six text fields each, one row per entry.
 * RecordsInfoAdapter creates one of these for each expanded card and sets the height of the list,
 * so this adapter only fills in the text.
 */
package com.sybeto.yidingdong.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.model.RecordsInfo;

import java.util.ArrayList;

public class RecordsInfoDetailAdapter extends RecyclerView.Adapter<RecordsInfoDetailAdapter.ViewHolder> {

    /**
     * This is the same list that the parent record returns, so the row count follows its current
     * size.
     */
    private ArrayList<RecordsInfo.Info> recordsInfos;
    private Activity context;

    public RecordsInfoDetailAdapter(Activity context, ArrayList<RecordsInfo.Info> ylCategories) {
        this.recordsInfos = ylCategories;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.records_detail, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * Each of the six getters fills the text view with the same number, and the row has no logic
     * for hiding a line.
     */
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        RecordsInfo.Info info = recordsInfos.get(position);
        holder.line1.setText(info.getLine1());
        holder.line2.setText(info.getLine2());
        holder.line3.setText(info.getLine3());
        holder.line4.setText(info.getLine4());
        holder.line5.setText(info.getLine5());
        holder.line6.setText(info.getLine6());
    }

    @Override
    public int getItemCount() {
        // When the list is empty no rows appear, and the parent then sets the height to 135dp
        // times zero.
        return recordsInfos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView line1;
        TextView line2;
        TextView line3;
        TextView line4;
        TextView line5;
        TextView line6;

        /**
         * The six views are looked up once here, so binding a row only sets their text.
         */
        ViewHolder(@NonNull final View itemView) {
            super(itemView);
            line1 = itemView.findViewById(R.id.line1);
            line2 = itemView.findViewById(R.id.line2);
            line3 = itemView.findViewById(R.id.line3);
            line4 = itemView.findViewById(R.id.line4);
            line5 = itemView.findViewById(R.id.line5);
            line6 = itemView.findViewById(R.id.line6);
        }
    }
}
