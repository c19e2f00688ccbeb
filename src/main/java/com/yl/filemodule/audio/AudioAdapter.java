/*
 * Renders the audio list as heading rows and checkable file rows, and tracks which files are
 * selected. notifyDataChanged rebuilds the row list from the files it is given, putting a heading
 * before each group of files that share an extension; view types come from each model's type.
 * Tapping a row toggles its selection within the limit and reports the whole selection, while
 * tapping the name reports just that model for preview.
 */
package com.yl.filemodule.audio;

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

class AudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<ABSModel> path;
    Context context;
    /**
     * Selected files in tap order; passed by reference to the listener, so the receiver sees later
     * changes.
     */
    ArrayList<ABSModel> selectPath;
    Map<String, List<ABSModel>> map;
    Object[] keySets;
    private int MAXCOUNT;

    public void setOnImageItemClick(OnImageItemClick onImageItemClick) {
        this.onImageItemClick = onImageItemClick;
    }

    OnImageItemClick onImageItemClick;
    boolean isSetSizeLimit;

    public AudioAdapter(Context context, ArrayList<ABSModel> path, int MAXCOUNT, boolean isSetSizeLimit) {
        this.context = context;
        this.path = path;
        selectPath = new ArrayList<>(9);
        map = Stream.of(path).collect(Collectors.groupingBy(ABSModel::getFileExtension));
        keySets = map.keySet().toArray();
        this.MAXCOUNT = MAXCOUNT;
        this.isSetSizeLimit = isSetSizeLimit;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Heading rows are the models typed TITLE; every other type gets a file row.
        if (viewType == BaseModel.TYPE.TITLE.ordinal()) {
            return new RecyclerHolderTitle(LayoutInflater.from(context).inflate(R.layout.item_title, parent, false));
        }
        return new RecyclerHolder(LayoutInflater.from(context).inflate(R.layout.item_file, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return path.get(position).getType().ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ABSModel model = path.get(position);
        if (holder instanceof AudioAdapter.RecyclerHolder) {
            RecyclerHolder holder1 = (RecyclerHolder) holder;
            TextTools.displayTextAccordingToViewSize(holder1.name, model.getName(), 900F);
            // Rows are recycled, so the check state is reset from selectPath on every bind;
            // contains relies on the models' equals, which for audio compares paths.
            if (!selectPath.contains(model)) {
                holder1.box.setChecked(false);
            } else {
                holder1.box.setChecked(true);
            }
            holder1.itemView.setOnClickListener(view -> {
                // With the size flag on, files over 100 * 1024 * 1024 = 104,857,600 bytes can't be
                // selected.
                if (isSetSizeLimit && model.getSize() > 100 * 1024 * 1024) {
                    Toast.makeText(context, "不能发送超出100M的视频", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only a new check is limited; unchecking always goes through.
                if (!holder1.box.isChecked()) {
                    if (selectPath.size() >= MAXCOUNT) {
                        // With a limit of 9 or more, a full selection refuses the tap. Below 9 the
                        // old selection is dropped instead: with limit 1 and file A selected,
                        // tapping B rebinds A's row as unchecked and leaves B as the only
                        // selection.
                        if (MAXCOUNT >= 9) {
                            Toast.makeText(context, "最多选择个数为" + MAXCOUNT, Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // The row refresh is only scheduled, so by the time it rebinds,
                            // selectPath is already cleared.
                            notifyItemChanged(path.indexOf(selectPath.get(0)));
                            selectPath.clear();
                        }
                    }
                }
                // The box is flipped first, and the list follows its new state.
                holder1.box.setChecked(!holder1.box.isChecked());
                if (holder1.box.isChecked()) {
                    selectPath.add(model);
                } else {
                    selectPath.remove(model);
                }
                if (onImageItemClick != null) {
                    onImageItemClick.onFileItemClick(selectPath);
                }
            });
            holder1.name.setOnClickListener(view -> {
                if (onImageItemClick != null) {
                    onImageItemClick.onFileItemClick(model);
                }
            });
        } else if (holder instanceof AudioAdapter.RecyclerHolderTitle) {
            RecyclerHolderTitle titleHolder = (RecyclerHolderTitle) holder;
            titleHolder.name.setText(model.getName());
        }
    }

    @Override
    public int getItemCount() {
        return path == null ? 0 : path.size();
    }

    public void notifyDataChanged(ArrayList<ABSModel> path) {
        // The grouping must run before this.path is cleared, because the activity passes the same
        // list object this adapter holds.
        map = Stream.of(path).collect(Collectors.groupingBy(ABSModel::getFileExtension));
        this.path.clear();
        // Each group becomes a TITLE model named after the extension, followed by that group's
        // files.
        Stream.of(map).forEach(entry -> {
            ABSModel model = new ABSModel("");
            model.setType(BaseModel.TYPE.TITLE);
            model.setName(entry.getKey());
            this.path.add(model);
            this.path.addAll(entry.getValue());
        });
        super.notifyDataSetChanged();
    }

    class RecyclerHolder extends RecyclerView.ViewHolder {

        CheckBox box;
        TextView name;

        private RecyclerHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            box = itemView.findViewById(R.id.checkbox);
        }
    }

    class RecyclerHolderTitle extends RecyclerView.ViewHolder {

        TextView name;

        private RecyclerHolderTitle(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
        }
    }

    public interface OnImageItemClick {
        void onFileItemClick(ArrayList<ABSModel> selectPath);

        void onFileItemClick(ABSModel model);
    }

}
