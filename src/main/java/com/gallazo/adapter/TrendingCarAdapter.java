/*
 * Lists car models as cards in a RecyclerView, where a null list entry becomes a spinner row
 * instead. Each card shows the make and model, the price range and an image loaded by Picasso.
 * Tapping a card puts its model in RawData and starts NewCarDetailActivity with a slide
 * transition.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallazo.connection.WebConnections;
import com.gallazo.data.CarModelDataModel;
import com.gallazo.data.RawData;
import com.gallazo.navicaranausers.NewCarDetailActivity;
import com.gallazo.navicarnausers.R;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class TrendingCarAdapter extends RecyclerView.Adapter<TrendingCarAdapter.MyViewHolder> {


    /**
     * View-type ids returned by getItemViewType: a non-null entry gives CARD_VIEW and a null entry
     * gives LOAD_MORE_VIEW.
     */
    static final int CARD_VIEW = 1;
    static final int LOAD_MORE_VIEW = 0;
    Context context;
    List<CarModelDataModel> newCarDataModelList;
    public OnLoadMoreListener onLoadMoreListener;

    public TrendingCarAdapter(List<CarModelDataModel> newCarDataModelList, Context context) {
        this.newCarDataModelList = newCarDataModelList;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {

        if (newCarDataModelList.get(position) != null) {
            return CARD_VIEW;
        } else {
            return LOAD_MORE_VIEW;
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every view type other than CARD_VIEW gets the progress layout.
        if (viewType == CARD_VIEW) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.new_car_card, parent, false);

            return new NewCarCard(itemView);
        } else {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_search_progressbar, parent, false);

            return new ProgressViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Branches on the holder's class rather than the view type; onCreateViewHolder builds a
        // NewCarCard only for CARD_VIEW, so the two always agree.
        if (holder instanceof NewCarCard) {


            ((NewCarCard) holder).carModelDataModel = newCarDataModelList.get(position);

            holder.carName.setText((((NewCarCard) holder).carModelDataModel.getCarMake()
                    + " "
                    + ((NewCarCard) holder).carModelDataModel.getModelName()));

            holder.carPrice.setText(((NewCarCard) holder).carModelDataModel.getCarPriceRange());


            try {
                // URLEncoder produces form encoding, which turns a space into "+", and the replace
                // then makes it "%20" for a URL path. For example, "red car.png" becomes
                // "red%20car.png". A literal plus in the name is already encoded as %2B, so the
                // replace leaves it alone.
                String encodedString = URLEncoder.encode(((NewCarCard) holder).carModelDataModel.getModelImage(), "UTF-8");
                String imageLink = (WebConnections.new_car_images_link + encodedString).replace("+", "%20");

                Picasso.with(context)
                        .load(imageLink)
                        .placeholder(R.drawable.ic_car_logo_87)
                        .into(holder.imgvNewCar);
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this catch is not reached in
                // practice.
                e.printStackTrace();
            }


            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The detail screen receives the model through RawData, not through intent
                    // extras.
                    RawData.setNewCarModelDataModel(((NewCarCard) holder).carModelDataModel);

                    Intent intent = new Intent(context, NewCarDetailActivity.class);
                    // The context must be an Activity for this cast to work.
                    Activity activity = ((Activity) context);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                }
            });
        } else {

            // A spinner row has no data to bind; it only needs its bar set to indeterminate.
            holder.progressBar.setIndeterminate(true);
        }


    }

    @Override
    public int getItemCount() {
        return newCarDataModelList.size();
    }


    public class NewCarCard extends MyViewHolder {

        CarModelDataModel carModelDataModel;

        public NewCarCard(View container) {
            super(container);

            cardView = container;
            carName = (TextView) container.findViewById(R.id.txtv_new_car_name);
            carPrice = (TextView) container.findViewById(R.id.new_car_price);
            imgvNewCar = (ImageView) container.findViewById(R.id.imgv_new_car_image);
        }
    }


    public class ProgressViewHolder extends MyViewHolder {

        public ProgressViewHolder(View container) {
            super(container);

            progressBar = (ProgressBar) container.findViewById(R.id.progress_bar_search);
        }
    }

    /**
     * Base holder that declares the fields of both row kinds, so onBindViewHolder can reach them
     * through one type. Each subclass fills only its own fields and leaves the others null.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        View cardView;
        ProgressBar progressBar;
        TextView carName;
        TextView carPrice;
        ImageView imgvNewCar;

        public MyViewHolder(View container) {
            super(container);

        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
