/*
 * Shows each image folder of the map as a row with its name, item count and a centre-cropped
 * thumbnail of its first entry, and reports a tapped row by its key. Row order comes from keySets,
 * a snapshot of the map's keys that notifyDataChanged rebuilds together with the map. One row at a
 * time shows a check mark: selectPos records that row's position and temp holds its check view, so
 * a later tap can hide it.
 */
package com.yl.filemodule.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.yl.filemodule.R;
import com.yl.filemodule.base.ABSModel;

import java.io.File;
import java.util.List;
import java.util.Map;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.RecyclerHolder> {
    /**
     * Stays -1 until the first bind claims that row.
     */
    int selectPos = -1;
    /**
     * Check view of the row currently marked; null only before the first bind.
     */
    View temp;
    Context context;
    Map<String, List<ABSModel>> map;
    /**
     * Position i shows keySets[i], so this array must change together with map.
     */
    Object[] keySets;

    public CategoryAdapter(Context context, Map<String, List<ABSModel>> map) {
        this.context = context;
        this.map = map;
        keySets = map.keySet().toArray();
    }

    OnCategoryItemClick onCategoryItemClick;

    public void setOnCategoryItemClick(OnCategoryItemClick onCategoryItemClick) {
        this.onCategoryItemClick = onCategoryItemClick;
    }

    public interface OnCategoryItemClick {
        void onCategoryItemClick(String key);
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerHolder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position) {
        //首次绑定的条目默认选中
        if (temp == null) {
            temp = holder.check;
            selectPos = position;
        }
        // Holders are reused, so every bind sets the check visibility from selectPos rather than
        // leaving the old state.
        if (selectPos == position) {
            holder.check.setVisibility(View.VISIBLE);
        } else
            holder.check.setVisibility(View.GONE);
        holder.name.setText((String) keySets[position]);
        // A missing or empty list leaves the count and thumbnail views as they were.
        if (map.get(keySets[position]) != null && map.get(keySets[position]).size() > 0) {
            holder.number.setText(map.get(keySets[position]).size() + "");
            Glide.with(context).load(new File(map.get(keySets[position]).get(0).getPath()))
                    .centerCrop().into(holder.icon);
        }

        holder.itemView.setOnClickListener(v -> {
            //选择完图片关闭
            if (onCategoryItemClick != null) {
                onCategoryItemClick.onCategoryItemClick((String) keySets[position]);
            }
            // Marks the tapped row, then hides the old check unless it is this same view.
            selectPos = position;
            holder.check.setVisibility(View.VISIBLE);
            if (!holder.check.equals(temp)) {
                temp.setVisibility(View.GONE);
            }
            temp = holder.check;

        });

    }

    @Override
    public int getItemCount() {
        return map == null ? 0 : map.size();
    }

    class RecyclerHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView number;
        ImageView check;

        private RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            number = itemView.findViewById(R.id.number);
            check = itemView.findViewById(R.id.check);
        }
    }

    /**
     * Swaps in the new map and its key snapshot before a full refresh; selectPos and temp are
     * kept.
     */
    public void notifyDataChanged(Map<String, List<ABSModel>> imageMap) {
        keySets = imageMap.keySet().toArray();
        this.map = imageMap;
        super.notifyDataSetChanged();
    }
}
