/*
 * A RecyclerView adapter that lists one used car's parts and their conditions, one row layout per
 * entry. It shades the rows in alternating colours by position.
 */
package com.gallazo.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallazo.data.UsedCarDetailDataModel;
import com.gallazo.navicarnausers.R;

import java.util.List;

public class UsedCarDetailAdapter extends RecyclerView.Adapter<UsedCarDetailAdapter.MyViewHolder>{

    /**
     * The list is kept as passed, not copied.
     */
    List<UsedCarDetailDataModel> usedCarDetailDataModelList;
    Context context;

    public UsedCarDetailAdapter(List<UsedCarDetailDataModel> usedCarDetailDataModelList, Context context) {
        this.usedCarDetailDataModelList = usedCarDetailDataModelList;
        this.context = context;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView carPart, partCondition;
        View cardView;
        public MyViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            carPart = (TextView)itemView.findViewById(R.id.txtv_used_car_detail_row_part);
            partCondition = (TextView)itemView.findViewById(R.id.txtv_used_car_detail_row_part_condition);
        }
    }

    @Override
    public UsedCarDetailAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_used_car_detail, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(UsedCarDetailAdapter.MyViewHolder holder, final int position) {
        UsedCarDetailDataModel usedCarDetailDataModel = usedCarDetailDataModelList.get(position);
        holder.carPart.setText(usedCarDetailDataModel.getCarAC());
        holder.partCondition.setText(usedCarDetailDataModel.getCarCondition());

        // Alternate row background colours.
        if(position%2==1) {
            // Odd positions are white and even ones use alternate_black, so row 0 is dark and row
            // 1 is white. Both branches set a colour because a recycled row keeps its old
            // background.
            holder.cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
        else{
            holder.cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.alternate_black));
        }
    }

    @Override
    public int getItemCount() {
        // The size of the stored list.
        return usedCarDetailDataModelList.size();
    }
}
