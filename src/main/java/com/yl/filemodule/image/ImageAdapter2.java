/*
 * Grid adapter for ImageModel items whose selection lives on each model's isSelected flag, so it
 * survives scrolling and rebinding. selectView is keyed by adapter position, and SparseArray keeps
 * keys sorted, so a badge's number is its rank among the selected positions it holds. Each toggle
 * updates the flag and selectView and renumbers visible badges; there is no count limit and no
 * click listener.
 */
package com.yl.filemodule.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.yl.filemodule.R;

import java.io.File;
import java.util.ArrayList;

class ImageAdapter2 extends RecyclerView.Adapter<ImageAdapter2.RecyclerHolder> {
    Context context;
    ArrayList<ImageModel> path;
    SparseArray<TextView> selectView;

    public ImageAdapter2(Context context, ArrayList<ImageModel> path) {
        this.context = context;
        this.path = path;
        // Keyed by adapter position; a null value marks a selected row whose holder now shows
        // another row.
        selectView = new SparseArray<>(9);
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerHolder(LayoutInflater.from(context).inflate(R.layout.item_image, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position) {
        ImageModel model = path.get(position);

        Glide.with(context).load(new File(model.getPath())).centerCrop().into(holder.content);
        // Holders are recycled: the badge this holder showed for another row stays counted but
        // leaves selectView, and badge, mask and number are rebuilt from model.isSelected.
        int stale = selectView.indexOfValue(holder.num);
        if (stale > -1) {
            selectView.setValueAt(stale, null);
        }
        // The badge's selected state mirrors the flag on every bind.
        holder.num.setSelected(model.isSelected);
        if (model.isSelected) {
            selectView.put(position, holder.num);
            // The label is the rank of this position among the keys, e.g. keys 3, 7, 12 give
            // position 7 the label 2.
            holder.num.setText(selectView.indexOfKey(position) + 1 + "");
            holder.mask.setVisibility(View.VISIBLE);
            holder.mask.setAlpha(0.6f);
        } else {
            holder.num.setText("");
            holder.mask.setVisibility(View.GONE);
        }

        holder.num.setOnClickListener(v -> {
            // Flips the view state and the model flag together so a later bind restores the same
            // state.
            holder.num.setSelected(!holder.num.isSelected());
            model.isSelected = !model.isSelected;
            if (holder.num.isSelected()) {
                // The new badge is labelled with the entry count after insertion; with two entries
                // present it shows 3.
                selectView.put(position, holder.num);
                holder.num.setText(selectView.size() + "");
                holder.mask.setVisibility(View.VISIBLE);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.mask, "alpha", 0f, 0.6f);
                objectAnimator.setDuration(500);
                objectAnimator.start();
            } else {
                // Drops this row's entry by the position captured when the row was bound.
                selectView.remove(position);
                // Relabels the remaining badges 1..n in key order; rows off screen have no badge.
                for (int i = 0; i < selectView.size(); i++) {
                    if (selectView.valueAt(i) != null) {
                        selectView.valueAt(i).setText((i + 1) + "");
                    }
                }
                holder.num.setText("");
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.mask, "alpha", 0.6f, 0f);
                // Hides the mask only after the fade-out, so the animation is seen.
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        holder.mask.setVisibility(View.GONE);
                    }
                });
                objectAnimator.setDuration(500);
                objectAnimator.start();
            }
        });
    }

    @Override
    public int getItemCount() {
        return path == null ? 0 : path.size();
    }

    class RecyclerHolder extends RecyclerView.ViewHolder {
        TextView num;
        View mask;
        ImageView content;

        private RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            num = itemView.findViewById(R.id.num);
            mask = itemView.findViewById(R.id.mask);

        }
    }
}
