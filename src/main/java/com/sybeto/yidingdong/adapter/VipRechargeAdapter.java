/*
 * Shows each recharge option as a single price line in a list. onBindViewHolder picks which amount
 * to show, first-recharge rate first, then rate money, then the plain recharge money. replaceAll
 * swaps in a new list and redraws every row.
 */
package com.sybeto.yidingdong.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.rclib.model.Recharges;
import com.sybeto.yidingdong.R;

import java.util.ArrayList;

public class VipRechargeAdapter extends RecyclerView.Adapter<VipRechargeAdapter.ViewHolder> {

    private ArrayList<Recharges> recharges;
    public static int group_position = 0;

    private OnCallReloadPrice onCallReloadPrice;
    private Activity context;

    public VipRechargeAdapter(Activity activity, ArrayList<Recharges> recharges) {
        this.recharges = recharges;
        this.context = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recharge_item, parent, false);
        //得到 holder
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * This only stores the callback, and nothing in this class calls it.
     */
    public void setOnCallReloadGroupData(OnCallReloadPrice onCallReloadPrice) {
        this.onCallReloadPrice = onCallReloadPrice;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final Recharges recharge = recharges.get(position);
        // Every row is made focusable when it is bound, including rows whose holder is reused.
        holder.itemView.setFocusable(true);

        String content;
        // When the first-recharge rate is zero or below, the check falls through. For example, a
        // first-recharge rate of 0 with a rate of 30 shows the recharge name followed by 30.
        if (recharge.getRateMoneyFirstRecharge() > 0) {
            content = "续费首月仅"+recharge.getRateMoneyFirstRecharge();
        }else if (recharge.getRateMoney() > 0) {
            content = recharge.getRechargeName()+recharge.getRateMoney();
        }else {
            // When neither rate is above zero, the plain recharge money is shown after the name.
            content = recharge.getRechargeName()+recharge.getRechargerMoney();

        }

        // The same suffix is added in all three cases.
        holder.price.setText(content + "元！");
    }

    @Override
    public int getItemCount() {
        return recharges.size();
    }

    public void replaceAll(ArrayList<Recharges> recharges) {
        // The list is replaced by reference, so later changes to the list the caller passed in
        // show up on the next bind.
        this.recharges = recharges;
        notifyDataSetChanged();
    }



    public interface OnCallReloadPrice {
        void onCallReloadData(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView price;

        ViewHolder(final View itemView) {
            super(itemView);
            price = itemView.findViewById(R.id.pirce);
        }
    }
}
