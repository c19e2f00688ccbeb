/*
 * Shows files as a RecyclerView list where each group sharing an extension is headed by a title
 * row. notifyDataChanged rebuilds the shared path list into that title-then-files layout, and each
 * bind sets the checkbox from selectPath. Taps enforce the size cap and the selection limit,
 * update selectPath and report that same list object to the listener, so the receiver sees later
 * changes. The selection survives list rebuilds, so checks persist across category switches for
 * files still shown.
 */
package com.yl.filemodule.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.yl.filemodule.R;
import com.yl.filemodule.base.ABSModel;
import com.yl.filemodule.base.BaseModel;
import com.yl.filemodule.utils.TextTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Same list object the activity holds; notifyDataChanged rewrites it in place.
     */
    ArrayList<ABSModel> path;
    int MAXCOUNT;
    Object[] keySets;

    Map<String, List<ABSModel>> map;
    /**
     * Kept across data changes; contains and remove use equals, which for FileModel compares
     * paths.
     */
    ArrayList<ABSModel> selectPath;
    OnImageItemClick onImageItemClick;
    boolean isSetSizeLimit;

    public void setOnImageItemClick(OnImageItemClick onImageItemClick) {
        this.onImageItemClick = onImageItemClick;
    }

    public FileAdapter(Context context, ArrayList<ABSModel> path, int MAXCOUNT, boolean isSetSizeLimit) {
        this.context = context;
        this.path = path;
        this.selectPath = new ArrayList<>(9);
        map = Stream.of(path).collect(Collectors.groupingBy(ABSModel::getFileExtension));
        keySets = map.keySet().toArray();
        this.MAXCOUNT = MAXCOUNT;
        this.isSetSizeLimit = isSetSizeLimit;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Title rows get the title layout; every other type, image, video or file, gets the file
        // row with a checkbox.
        if (viewType == BaseModel.TYPE.TITLE.ordinal()) {
            return new RecyclerHolderTitle(LayoutInflater.from(context).inflate(R.layout.item_title, viewGroup, false));
        } else {
            return new RecyclerHolder(LayoutInflater.from(context).inflate(R.layout.item_file, viewGroup, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal doubles as the view type that onCreateViewHolder compares against
        // TITLE.
        return path.get(position).getType().ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder recyclerHolder, int i) {
        ABSModel fileModel = path.get(i);
        if (recyclerHolder instanceof RecyclerHolder) {
            RecyclerHolder holder = (RecyclerHolder) recyclerHolder;
            TextTools.displayTextAccordingToViewSize(holder.name, fileModel.getName(), 900);
            // A recycled holder may still show another row's check, so the state is set from
            // selectPath on every bind.
            if (!selectPath.contains(fileModel)) {
                holder.box.setChecked(false);
            } else {
                holder.box.setChecked(true);
            }
            recyclerHolder.itemView.setOnClickListener(v -> {
                // With the limit flag on, files over 50 MB (52,428,800 bytes) are refused before
                // the selection changes.
                if (isSetSizeLimit && fileModel.getSize() > (50L * 1024L * 1024L)) {
                    Toast.makeText(context, "不能发送超出50M的文件", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Tapping an unchecked row at the limit works differently by limit. Limits of 9 or
                // more reject the tap with a toast. Smaller limits replace the selection: the
                // selected rows are redrawn before clear, while indexOf can still find them.
                // With a limit of 1, a new tap swaps the choice.
                if (!holder.box.isChecked() && selectPath.size() >= MAXCOUNT) {
                    if (MAXCOUNT >= 9) {
                        Toast.makeText(context, "最多选择个数为" + MAXCOUNT, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        for (ABSModel selected : selectPath) {
                            notifyItemChanged(path.indexOf(selected));
                        }
                        selectPath.clear();
                    }
                }
                // The checkbox is toggled first, and its new state decides whether the model is
                // added or removed.
                holder.box.setChecked(!holder.box.isChecked());
                if (holder.box.isChecked()) {
                    selectPath.add(fileModel);
                } else {
                    selectPath.remove(fileModel);
                }
                // Passes selectPath itself, not a copy; the presenter keeps this reference.
                if (onImageItemClick != null) {
                    onImageItemClick.onFileItemClick(selectPath);
                }

            });
        } else if (recyclerHolder instanceof RecyclerHolderTitle) {
            RecyclerHolderTitle holder = (RecyclerHolderTitle) recyclerHolder;
            holder.name.setText(fileModel.getName());
        }
    }


    @Override
    public int getItemCount() {
        return path == null ? 0 : path.size();
    }

    class RecyclerHolder extends RecyclerView.ViewHolder {
        TextView name;
        CheckBox box;

        private RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            box = itemView.findViewById(R.id.checkbox);
        }
    }

    class RecyclerHolderTitle extends RecyclerView.ViewHolder {
        TextView name;

        private RecyclerHolderTitle(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
        }
    }

    /**
     * Example: a.pdf, b.pdf and c.doc form two groups, so path becomes a title row and its two
     * files, then another title row and its one file, in the grouping map's iteration order.
     * Grouping runs before path.clear because paths may be path itself.
     */
    public void notifyDataChanged(ArrayList<ABSModel> paths) {
        map = Stream.of(paths).collect(Collectors.groupingBy(ABSModel::getFileExtension));
        path.clear();
        Stream.of(map).forEach(fileModelEntry -> {
            // Title rows are plain ABSModel instances with an empty path, retyped as TITLE and
            // named after the group key.
            ABSModel model = new ABSModel("");
            model.setType(BaseModel.TYPE.TITLE);
            model.setName(fileModelEntry.getKey());
            path.add(model);
            path.addAll(fileModelEntry.getValue());
        });
        super.notifyDataSetChanged();
    }

    public interface OnImageItemClick {
        void onFileItemClick(ArrayList<ABSModel> path);
    }

}
