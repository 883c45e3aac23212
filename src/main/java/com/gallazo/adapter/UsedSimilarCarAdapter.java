/*
 * A RecyclerView adapter of car cards showing name, formatted price and the first listed image. On
 * a tap, the card's car is stored in RawData and then the details activity opens, which reads it
 * from there. The context must be an Activity, because the click handler casts it to one.
 */
package com.gallazo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallazo.connection.WebConnections;
import com.gallazo.data.RawData;
import com.gallazo.data.SellingCarsListDataModel;
import com.gallazo.navicaranausers.UsedCarDetailsNewActivity;
import com.gallazo.navicarnausers.R;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class UsedSimilarCarAdapter extends RecyclerView.Adapter<UsedSimilarCarAdapter.MyViewHolder>{

    /**
     * The list is kept as passed, not copied.
     */
    List<SellingCarsListDataModel> sellingCarsListDataModelList;
    Context context;

    public UsedSimilarCarAdapter(List<SellingCarsListDataModel> sellingCarsListDataModelList, Context context) {
        this.sellingCarsListDataModelList = sellingCarsListDataModelList;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView carPrice, carName;
        ImageView imgvCar;
        View cardView;
        /**
         * Set on each bind and read by the click listener, so a tap opens whichever car the row
         * shows at that moment.
         */
        SellingCarsListDataModel sellingCarsListDataModel;

        public MyViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            carName = (TextView)itemView.findViewById(R.id.txtv_more_used_car_name);
            carPrice = (TextView)itemView.findViewById(R.id.txtv_more_used_car_price);
            imgvCar = (ImageView) itemView.findViewById(R.id.imgv_home_trending_cars);
            // Selecting the name lets it scroll if the layout gives it marquee ellipsizing.
            carName.setSelected(true);
        }
    }

    @Override
    public UsedSimilarCarAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_more_used_cars, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final UsedSimilarCarAdapter.MyViewHolder holder, final int position) {
        holder.sellingCarsListDataModel = sellingCarsListDataModelList.get(position);
        holder.carName.setText(holder.sellingCarsListDataModel.getSellCarName());
        // The price must parse as a double, or parseDouble throws.
        double sellCarPrice = Double.parseDouble(holder.sellingCarsListDataModel.getSellCarPrice());
        // The interval after the last separator, which is 3, sets the grouping, with at most two
        // decimals. For example, 1234567.5 becomes "1,234,567.5".
        DecimalFormat formatter = new DecimalFormat("#,##,##,###.##");
        holder.carPrice.setText(context.getString(R.string.rs)+" "+formatter.format(sellCarPrice));

        // An empty image string makes no image request, and a null one throws here.
        if(!holder.sellingCarsListDataModel.getSellCarImage().equalsIgnoreCase("")) {

            // Only the first of the comma-separated image names is shown.
            String[] imageNameArray = (holder.sellingCarsListDataModel.getSellCarImage()).split(",");
            // Only the first comma-separated name goes into the URL, so "a.jpg,b.jpg" becomes the
            // base path plus "a.jpg".
            String imageUrl = WebConnections.api_get_used_car_image + imageNameArray[0];
            // centerCrop needs a target size, so the image is scaled to fill 320 by 210 and the
            // overflow is cut from the centre.
            Picasso.with(context)
                    .load(imageUrl)
                    .placeholder(R.drawable.ic_car_logo_58)
                    .resize(320, 210)
                    .centerCrop()
                    .into(holder.imgvCar);
        }

        // The listener is replaced on every bind and reads the holder's current model when
        // clicked.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RawData.setSellingCarsListDataModel(holder.sellingCarsListDataModel);
                Intent intent = new Intent(context, UsedCarDetailsNewActivity.class);
                // The cast happens at click time, so a context that is not an Activity fails only
                // when a card is tapped.
                Activity activity = (Activity) context;
                activity.startActivity(intent);
                // This call must come after startActivity to set that transition's animation.
                activity.overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The size of the stored list.
        return sellingCarsListDataModelList.size();
    }
}
