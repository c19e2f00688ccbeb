/*
 * Feeds a nine-slot RecyclerView grid of call members. updateListView replaces the member list and
 * posts a refresh. getItemViewType marks each slot as member or empty by whether the list holds a
 * non-null entry at that index, and the create and bind methods build and fill the matching
 * holder. A member holder reports changes through a callback that writes the new member back into
 * the list.
 */
package com.sybeto.yidingdong.ui.indexbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.ui.chat.agora.EmptyViewHolder;
import com.sybeto.yidingdong.ui.chat.agora.MemberViewHolder;
import com.sybeto.yidingdong.ui.chat.agora.OnListItemClick;
import com.galtedex.libs.agora.model.AgoraMemeber;

import java.util.ArrayList;

public class AgoraGroupCallListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private final LayoutInflater mInflater;
    Handler handler = new Handler(Looper.getMainLooper());
    private final Context mContext;

    public ArrayList<AgoraMemeber> getDatas() {
        return mDatas;
    }

    /**
     * Backing list, also returned as-is by getDatas; entries past index 8 are never shown because
     * the count is fixed at nine.
     */
    private final ArrayList<AgoraMemeber> mDatas = new ArrayList<>(9);

    public void setOnListItemClick(OnListItemClick onListItemClick) {
        this.onListItemClick = onListItemClick;
    }

    OnListItemClick onListItemClick;

    public AgoraGroupCallListAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void updateListView(ArrayList<AgoraMemeber> data) {
        Log.i("fx_updateListView","updateListView "+data.size());
        mDatas.clear();
        mDatas.addAll(data);
        // The list is replaced at once, but the refresh is posted to the main-thread handler, so
        // this method can be called from threads other than the main one.
        handler.post(()->notifyDataSetChanged());

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == 0){
            return new EmptyViewHolder(mInflater.inflate(R.layout.video_call_empty_member, parent, false));
        }
        return new MemberViewHolder(mInflater.inflate(R.layout.video_call_member, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof EmptyViewHolder){
            return;
        }
        AgoraMemeber s = mDatas.get(position);
        MemberViewHolder tViewHolder  = (MemberViewHolder) holder;
        tViewHolder.refresh(mContext,s, onListItemClick, new MemberViewHolder.OnItemChangePosition() {
            @Override
            public void onAfterChangePosition(AgoraMemeber m) {
                // Stores the changed member in the slot bound at this position, so the next bind
                // of that slot shows it.
                mDatas.set(position, m);
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // An index past the list end throws and falls through to 0; e.g. with 3 members, slots 0–2
        // get type 1 and slots 3–8 get type 0, as do null entries.
        try {
            if(mDatas.get(position) != null) return 1;
        } catch (Exception ex){

        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // Always nine slots whatever the list size, so short lists are padded with empty holders.
        return 9;
    }

}
