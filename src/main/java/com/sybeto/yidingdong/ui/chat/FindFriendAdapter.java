/*
 * Binds Stranger records to checkable rows showing an avatar and nickname, and keeps a parallel
 * list of selected user ids. The constructor and replaceAll both refill that list with every
 * stranger's id, whatever each selected flag says. The checkbox listener then adds or removes ids
 * as rows are toggled and passes the whole list, the position and the new state to the
 * OnCheckedChange callback. setOnCheckedChange has to be called before the first toggle, because
 * the listener calls the callback without checking it.
 */
package com.sybeto.yidingdong.ui.chat;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sybeto.rclib.model.Stranger;
import com.sybeto.yidingdong.R;

import java.util.ArrayList;

public class FindFriendAdapter extends RecyclerView.Adapter<FindFriendAdapter.ViewHolder> {

    /**
     * Row data, held by reference; replaceAll swaps in the caller's list, and selection flags are
     * written into these same objects.
     */
    private ArrayList<Stranger> strangers = new ArrayList<>();
    private Activity context;
    /**
     * Selected ids; getUserids hands out this same list, so the caller sees later toggles without
     * asking again.
     */
    private ArrayList<String> userids = new ArrayList<>();

    OnCheckedChange onCheckedChange;

    public void setOnCheckedChange(OnCheckedChange onCheckedChange) {
        this.onCheckedChange = onCheckedChange;
    }

    /**
     * Seeds the id list from all rows, so three strangers A, B, C give [A, B, C] before any box is
     * touched.
     */
    public FindFriendAdapter(ArrayList<Stranger> strangers, Activity context) {
        this.strangers = strangers;
        this.context = context;
        userids.clear();
        for (Stranger stranger : this.strangers) {
            userids.add(stranger.getUserId());
        }
    }

    /**
     * Rebuilds the id list from the new rows, then redraws every row.
     */
    public void replaceAll(ArrayList<Stranger> strangers) {
        this.strangers = strangers;
        userids.clear();
        for (Stranger stranger : this.strangers) {
            userids.add(stranger.getUserId());
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.find_friend_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Stranger stranger = strangers.get(position);

        // A null or empty picture falls back to the default head image.
        if (!TextUtils.isEmpty(stranger.getPic())) {
            Glide.with(context).load(stranger.getPic()).into(holder.friend_image);
        } else {
            holder.friend_image.setImageResource(R.mipmap.def_s_head);
        }
        holder.friend_name.setText(stranger.getNickName());
        // Detach the listener of a recycled row so setting the state does not fire it
        holder.checkBox.setOnCheckedChangeListener(null);
        if (stranger.isSelected()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // A new listener is attached on every bind, so it always captures this row's stranger and
        // position.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // position is the one captured at bind time. An id already in the list is not
                // added again, and remove drops only the first match.
                if (isChecked) {
                    // The flag is stored on the stranger so that the box shows the same state when
                    // the row is bound again.
                    strangers.get(position).setSelected(true);
                    if (!userids.contains(stranger.getUserId())) {
                        userids.add(stranger.getUserId());
                    }
                } else {
                    userids.remove(stranger.getUserId());
                    strangers.get(position).setSelected(false);
                }


                // Passes the live id list, not a copy.
                onCheckedChange.OnCheckedChangeListener(userids, position, isChecked);
            }
        });
    }

    public ArrayList<String> getUserids() {
        return userids;
    }

    /**
     * Replaces the list reference; a later replaceAll clears and refills whichever list is
     * current.
     */
    public void setUserids(ArrayList<String> userids) {
        this.userids = userids;
    }

    @Override
    public int getItemCount() {
        // A null row list counts as zero rows.
        return strangers == null ? 0 : strangers.size();
    }

    /**
     * Holds the name, image and checkbox views, looked up once when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView friend_name;
        ImageView friend_image;
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            friend_name = (TextView) itemView.findViewById(R.id.friend_name);
            friend_image = (ImageView) itemView.findViewById(R.id.friend_image);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }

    }

    public interface OnListItemClick {
        public void onItemClick(View view, Stranger group, int pos);
    }

    /**
     * Gets the current id list, the toggled row's position and its new checked state.
     */
    public interface OnCheckedChange {
        public void OnCheckedChangeListener(ArrayList<String> userids, int pos, boolean isChecked);
    }
}
