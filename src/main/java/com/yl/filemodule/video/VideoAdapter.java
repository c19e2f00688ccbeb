/*
 * Grid adapter that binds each video's thumbnail, duration and numbered selection badge over the
 * shared path list. Two structures are kept in step: selectPath holds the picked models in pick
 * order, and selectView maps ordered keys to the badge views that currently show those numbers, so
 * badges can be renumbered after a removal. A badge click updates both structures, animates the
 * mask and reports the whole selection; a thumbnail tap reports only that model.
 */
package com.yl.filemodule.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.yl.filemodule.R;
import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.utils.BitmapUtil;
import com.yl.filemodule.utils.TimeTools;

import java.io.File;
import java.util.ArrayList;

class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.RecyclerHolder> {
    Context context;
    ArrayList<ABSModel> path;
    /**
     * Badges of picked items that are currently bound. A recycled holder drops its entry, so this
     * can hold fewer entries than selectPath.
     */
    SparseArray<TextView> selectView;
    ArrayList<ABSModel> selectPath;
    /**
     * At 9 or more, a full selection blocks new picks; below 9, a new pick replaces the existing
     * selection.
     */
    int MAXCOUNT;
    OnImageItemClick onImageItemClick;
    boolean isSetSizeLimit;

    public void setOnImageItemClick(OnImageItemClick onImageItemClick) {
        this.onImageItemClick = onImageItemClick;
    }

    public VideoAdapter(Context context, ArrayList<ABSModel> path, int MAXCOUNT,boolean isSetSizeLimit) {
        this.context = context;
        this.path = path;
        selectView = new SparseArray<>(9);
        selectPath = new ArrayList<>(9);
        this.MAXCOUNT = MAXCOUNT;
        this.isSetSizeLimit = isSetSizeLimit;
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new RecyclerHolder(LayoutInflater.from(context).inflate(R.layout.item_image, null));
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position) {
        final ABSModel model = path.get(position);
        //loadVideoThumbnails
        if (model instanceof VideoModel) {
            holder.videoInfo.setVisibility(View.VISIBLE);
            // The duration is divided by 1000 to whole seconds before formatting; 65500 becomes 65
            // and shows as 1:05.
            holder.duration.setText(TimeTools.secondToTime(((VideoModel) model).getDuration() / 1000));
            // A stored thumbnail file is used when it exists; otherwise BitmapUtil fills the image
            // view for this model.
            if (((VideoModel) model).getVideoThumbnail() != null && new File(((VideoModel) model).getVideoThumbnail()).exists()) {
                Glide.with(context).load(((VideoModel) model).getVideoThumbnail()).centerCrop().into(holder.content);
            } else {
                BitmapUtil.getVideoThumbnail(context, (VideoModel) model, holder.content);
            }
        } else {
            holder.videoInfo.setVisibility(View.GONE);
        }
        // Holders are recycled, so the badge, number and mask must be reset for unpicked items
        // too. A badge left in selectView from this holder's previous item is dropped first.
        int stale = selectView.indexOfValue(holder.num);
        if (stale > -1)
            selectView.removeAt(stale);
        if (!selectPath.contains(model)) {
            holder.num.setSelected(false);
            holder.num.setText("");
            holder.mask.setVisibility(View.GONE);
        } else {
            holder.num.setSelected(true);
            if (selectPath.contains(model)) {
                // The badge is keyed by, and numbered from, the model's position in selectPath;
                // the model at index 2 shows 3.
                selectView.put(selectPath.indexOf(model), holder.num);
                holder.num.setText("" + (selectPath.indexOf(model) + 1));
            }
            holder.mask.setVisibility(View.VISIBLE);
            holder.mask.setAlpha(0.6f);
        }
        holder.num.setOnClickListener(view -> {
            // With the limit on, any click on the badge of a file over 104857600 bytes only shows
            // a toast.
            if (isSetSizeLimit&&model.getSize() > 1024 * 1024 * 100) {
                Toast.makeText(context, "不能发送超出100M的视频", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only a new pick is capped; unpicking is never blocked here.
            if (!holder.num.isSelected() && selectPath.size() >= MAXCOUNT) {
                if(MAXCOUNT>=9) {
                    Toast.makeText(context, "最多选择个数为" + MAXCOUNT, Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    // Below 9, the rows of earlier picks are redrawn and both structures are
                    // cleared, so only the new pick remains; with maxCount 1, a second pick
                    // replaces the first.
                    for (ABSModel old : selectPath)
                        notifyItemChanged(path.indexOf(old));
                    selectView.clear();
                    selectPath.clear();
                }

            }
            holder.num.setSelected(!holder.num.isSelected());
            if (holder.num.isSelected()) {
                // The new badge is keyed after the largest existing key.
                selectView.put(selectView.size() == 0 ? 0 : selectView.keyAt(selectView.size() - 1) + 1, holder.num);
                selectPath.add(model);
                // The number shown is the new size of selectPath, which is the position of the
                // pick just made.
                holder.num.setText("" + selectPath.size());
                Log.i("fx_num", holder.num.getText().toString() + "-----selectView.size()-->" + selectView.size());
                holder.mask.setVisibility(View.VISIBLE);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.mask, "alpha", 0, 0.6f);
                objectAnimator.setDuration(500);
                objectAnimator.start();
            } else {
                Log.d("fx", holder.num.toString() + "index-->" + selectView.indexOfValue(holder.num));
                Log.d("fx_before_remove", "selectPath.size()-->" + selectPath.size() + "-----selectView.size()-->" + selectView.size());
                // The badge is found by value; its index is also its rank in ascending key order.
                int index = selectView.indexOfValue(holder.num);
                if (index > -1 && index < selectView.size())
                    selectView.removeAt(index);
                selectPath.remove(model);
                // The remaining bound badges are renumbered 1 to n in key order; after removing
                // the second of three picks, the other two read 1 and 2.
                for (int i = 0; i < selectView.size(); i++) {
                    selectView.get(selectView.keyAt(i)).setText(i + 1 + "");
                    Log.d("fx", i + "-->" + selectView.get(selectView.keyAt(i)));
                }
                Log.d("fx_after_remove", "selectPath.size()-->" + selectPath.size() + "-----selectView.size()-->" + selectView.size());
                holder.num.setText("");
                // The mask fades out and is hidden only when the fade ends, so it stays visible
                // during the animation.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(holder.mask, "alpha", 0.6f, 0);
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
            // The same selectPath object is passed on every call, so a receiver that stores it
            // sees the changes made by later clicks.
            if (onImageItemClick != null)
                onImageItemClick.onImageItemClick(selectPath);
        });
        holder.content.setOnClickListener(view -> {
            if (onImageItemClick != null)
                onImageItemClick.onImageItemClick(model);
        });
    }

    @Override
    public int getItemCount() {
        return path == null ? 0 : path.size();
    }

    class RecyclerHolder extends RecyclerView.ViewHolder {
        ImageView content;
        TextView num;
        View mask;
        LinearLayout videoInfo;
        TextView duration;

        private RecyclerHolder(View v) {
            super(v);
            content = v.findViewById(R.id.content);
            num = v.findViewById(R.id.num);
            mask = v.findViewById(R.id.mask);
            videoInfo = v.findViewById(R.id.videoInfo);
            duration = v.findViewById(R.id.duration);
        }
    }

    /**
     * The list form is called after every badge toggle, and the model form on a thumbnail tap.
     */
    public interface OnImageItemClick {
        void onImageItemClick(ArrayList<ABSModel> selectPath);

        void onImageItemClick(ABSModel model);
    }

}
