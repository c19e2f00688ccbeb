/*
 * Binds a grid of image and video models, each with a numbered selection badge. selectPath is the
 * ordered selection and the list handed to the listener after every toggle. selectView maps a key
 * in selection order to the badge TextView currently showing that pick, so badges on screen can be
 * renumbered when one is removed. Binding rebuilds badge, mask and number from selectPath because
 * holders are recycled. MAXCOUNT caps the selection: at 9 or above extra picks are refused with a
 * toast, and below 9 a new pick replaces the whole selection.
 */
package com.yl.filemodule.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.yl.filemodule.R;
import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.video.VideoModel;

import java.io.File;
import java.util.ArrayList;

class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.RecyclerHolder> {
    Context context;
    ArrayList<ABSModel> path;
    ArrayList<ABSModel> selectPath;
    SparseArray<TextView> selectView;

    OnImageItemClick onImageItemClick;

    public ImageAdapter(Context context, ArrayList<ABSModel> path,int MAXCOUNT) {
        this.context = context;
        this.path = path;
        // Capacity 9 is only an initial size; the limit is MAXCOUNT.
        selectView = new SparseArray<>(9);
        selectPath = new ArrayList<>(9);
        this.MAXCOUNT = MAXCOUNT;
    }

    public interface OnImageItemClick {
        void onImageItemClick(ArrayList<ABSModel> list);
        void onImageItemClick(ABSModel model);
    }

    public void setOnImageItemClick(OnImageItemClick onImageItemClick) {
        this.onImageItemClick = onImageItemClick;
    }

    @NonNull
    @Override
    public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerHolder(LayoutInflater.from(context).inflate(R.layout.item_image, null));
    }

    /**
     * Selection limit passed in from the activity.
     */
    private int MAXCOUNT;

    @Override
    public void onBindViewHolder(@NonNull RecyclerHolder holder, int position) {
        ABSModel model = path.get(position);
        // Video models also show their duration in the info strip; other models hide it.
        if (model instanceof VideoModel) {
            holder.videoInfo.setVisibility(View.VISIBLE);
            holder.duration.setText("" + ((VideoModel) model).getDuration());
        } else {
            holder.videoInfo.setVisibility(View.GONE);
        }
        Glide.with(context).load(new File(model.getPath())).centerCrop().into(holder.content);
        // A recycled holder may still be registered for the row it showed before; dropping it
        // keeps renumbering from touching this badge.
        int stale = selectView.indexOfValue(holder.num);
        if (stale > -1) {
            selectView.removeAt(stale);
        }
        if (!selectPath.contains(model)) {
            holder.num.setSelected(false);
            holder.num.setText("");
            holder.mask.setVisibility(View.GONE);
        } else {
            holder.num.setSelected(true);
            if (selectPath.contains(model)) {
                // Re-registers the badge under its selection index and labels it index + 1, e.g.
                // the third pick shows 3.
                selectView.put(selectPath.indexOf(model), holder.num);
                holder.num.setText(selectPath.indexOf(model) + 1 + "");
            }
            holder.mask.setVisibility(View.VISIBLE);
            holder.mask.setAlpha(0.6f);
        }
        holder.numHolder.setOnClickListener(v -> {
            //已达上限时：上限不小于9则提示，否则替换掉已有的选择
            if (!holder.num.isSelected()&&selectPath.size() >= MAXCOUNT){
                if (MAXCOUNT>=9){
                    Toast.makeText(context,"最多选择个数为"+MAXCOUNT,Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    // Rebinding is deferred, so the picked rows redraw after the clear and
                    // show as unselected. With MAXCOUNT 1, picking A then B clears A and B shows
                    // "1".
                    for (ABSModel picked : selectPath) {
                        notifyItemChanged(path.indexOf(picked));
                    }
                    selectPath.clear();
                    selectView.clear();
                }

            }
            // Toggles first, so the branch below runs for the new state.
            holder.num.setSelected(!holder.num.isSelected());
            if (holder.num.isSelected()) {
                // The new key is one past the largest key, or 0 when empty, so keys keep selection
                // order; with keys 0 and 1 present, the next pick gets key 2 and label 3.
                int last = selectView.size() - 1;
                selectView.put(last < 0 ? 0 : selectView.keyAt(last) + 1, holder.num);
                selectPath.add(model);
                holder.num.setText(selectPath.size() + "");
                Log.i("fx_num",holder.num.getText().toString()+ "-----selectView.size()-->" + selectView.size());

                holder.mask.setVisibility(View.VISIBLE);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.mask, "alpha", 0f, 0.6f);
                objectAnimator.setDuration(500);
                objectAnimator.start();
            } else {
                Log.d("fx", holder.num.toString() + "index-->" + selectView.indexOfValue(holder.num));
                Log.d("fx_before_remove", "selectPath.size()-->" + selectPath.size() + "-----selectView.size()-->" + selectView.size());

                // May be -1 when no entry holds this badge, hence the range check.
                int index = selectView.indexOfValue(holder.num);
                if (index>-1&&index<selectView.size()){
                    selectView.removeAt(index);
                }
                selectPath.remove(model);
                // Renumbers the remaining badges 1..n in key order; with picks labelled 1, 2, 3,
                // removing 2 leaves keys 0 and 2, labelled 1 and 2.
                for (int i = 0; i < selectView.size(); i++) {
                    selectView.get(selectView.keyAt(i)).setText((i + 1) + "");
                    Log.d("fx", i + "-->" + selectView.get(selectView.keyAt(i)));
                }
                Log.d("fx_after_remove", "selectPath.size()-->" + selectPath.size() + "-----selectView.size()-->" + selectView.size());

                holder.num.setText("");
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.mask, "alpha", 0.6f, 0f);
                // The mask is hidden only after the fade-out ends, so the animation stays visible.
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
            // Passes the adapter's own selectPath list, not a copy, after every toggle.
            if (onImageItemClick != null)
                onImageItemClick.onImageItemClick(selectPath);
        });
        // Tapping the picture instead of the badge reports just that model.
        holder.content.setOnClickListener(v -> {
            if (onImageItemClick != null) {
                onImageItemClick.onImageItemClick(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return path == null ? 0 : path.size();
    }

    /**
     * Holder views; numHolder is the tap area around the badge num.
     */
    class RecyclerHolder extends RecyclerView.ViewHolder {
        TextView num;
        View mask;
        ImageView content;
        LinearLayout videoInfo;
        TextView duration;
        FrameLayout numHolder;

        private RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            num = itemView.findViewById(R.id.num);
            mask = itemView.findViewById(R.id.mask);
            videoInfo = itemView.findViewById(R.id.videoInfo);
            duration = itemView.findViewById(R.id.duration);
            numHolder = itemView.findViewById(R.id.numHolder);
        }
    }
}
