/*
 * Shows service centres in a RecyclerView as three kinds of row, chosen per position from the list
 * entry: a null entry becomes a loading spinner, an entry whose service centre ID is -1 becomes a
 * banner ad, and any other entry becomes a detail card. getItemViewType picks the kind,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills it.
 * Tapping a card stores the chosen centre in RawData and opens either the centre's details screen
 * or, when no cars are saved, the add-car screen. The adapter keeps a reference to the caller's
 * list, not a copy.
 */
package com.gallazo.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.RawData;
import com.gallazo.data.ServiceCentreDataModel;
import com.gallazo.navicaranausers.AddCarActivity;
import com.gallazo.navicaranausers.ServiceCentreDetailsActivity;
import com.gallazo.navicarnausers.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ServiceCentreAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder treats any value other than
     * VIEW_ITEM and VIEW_ADD as the progress row.
     */
    private final int VIEW_PROG = 0;
    private final int VIEW_ITEM = 1;
    private final int VIEW_ADD = 2;

    List<ServiceCentreDataModel> serviceCentreDataModelsList;
    Context context;
    RequestQueue queue ;
    /**
     * Sent as the "AddCarActivity" extra when a tapped card leads to the add-car screen, so that
     * screen receives 1 from here.
     */
    public static int FromServiceCenterActivity = 1;
    ProgressDialog progress;
    AppPreferenceData appPreferenceData;

    public OnLoadMoreListener onLoadMoreListener;

    /**
     * The context is later cast to Activity when a card is tapped, so it must be an Activity or
     * the cast throws ClassCastException.
     */
    public ServiceCentreAdapter(List<ServiceCentreDataModel> serviceCentreDataModelsList, Context context) {
        this.serviceCentreDataModelsList = serviceCentreDataModelsList;
        this.context = context;
        queue = Volley.newRequestQueue(context);
        progress = new ProgressDialog(context);
        appPreferenceData = new AppPreferenceData(context);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The null check comes first so getServiceCenterID is never called on a null entry. For
        // example, a list holding a centre with ID 5, then null, then a centre with ID -1 gives
        // VIEW_ITEM, VIEW_PROG and VIEW_ADD in that order.
        return serviceCentreDataModelsList.get(position) == null? VIEW_PROG :  serviceCentreDataModelsList.get(position).getServiceCenterID() == -1 ? VIEW_ADD : VIEW_ITEM ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        View v;

        // Each layout is inflated with attachToRoot false because the RecyclerView adds the row to
        // itself.
        if(viewType == VIEW_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_center_deatail_card, parent, false);
            viewHolder = new RecyclerViewHolders(v);
        } else if (viewType == VIEW_ADD) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_add_view, parent, false);
            viewHolder = new ViewAdd(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_progressbar, parent, false);
            viewHolder = new ProgressViewHolder(v);
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatches on the holder's class rather than the view type. The card holder stores the
        // bound model, so the click listener uses the entry bound last rather than the one present
        // when the holder was created. The rating string goes through Float.parseFloat, so a
        // non-numeric rating throws NumberFormatException here.
        if(holder instanceof RecyclerViewHolders) {
            ((RecyclerViewHolders) holder).serviceCentreDataModel = serviceCentreDataModelsList.get(position);
            ((RecyclerViewHolders) holder).name.setText(((RecyclerViewHolders) holder).serviceCentreDataModel.getName());
            ((RecyclerViewHolders) holder).address.setText(((RecyclerViewHolders) holder).serviceCentreDataModel.getAddress());
            // A phone of "null" falls back to the mobile number, as the search rows do.
            ((RecyclerViewHolders) holder).phone.setText(((RecyclerViewHolders) holder).serviceCentreDataModel.getPhone().equalsIgnoreCase("null")
                    ? ((RecyclerViewHolders) holder).serviceCentreDataModel.getMobileNo() : ((RecyclerViewHolders) holder).serviceCentreDataModel.getPhone());
            ((RecyclerViewHolders) holder).rating.setRating(Float.parseFloat(((RecyclerViewHolders) holder).serviceCentreDataModel.getRating()));

            // Only status 1 gets the primary colour, and every other value shows as offline.
            if (((RecyclerViewHolders) holder).serviceCentreDataModel.getServiceCenterStatus() == 1) {
                ((GradientDrawable) ((RecyclerViewHolders) holder).serviceCenterStatus.getBackground()).setColor(ContextCompat.getColor(this.context, com.jaygoo.widget.R.color.colorPrimary));
            } else {
                ((GradientDrawable) ((RecyclerViewHolders) holder).serviceCenterStatus.getBackground()).setColor(ContextCompat.getColor(this.context, R.color.serviceCenterOffline));
            }
            ((RecyclerViewHolders) holder).cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent carries no centre data; the selection is handed on only through
                    // RawData, so it is set before either screen starts.
                    RawData.setSelectedServiceCenterDataModel(((RecyclerViewHolders) holder).serviceCentreDataModel);
                    // With an empty car list the user is sent to the add-car screen and shown a
                    // toast asking for at least one car; otherwise the details screen opens with
                    // InitServicePartList set to true.
                    if (RawData.getMyCarsDataModelList().size() > 0) {
                        Intent intent = new Intent(context, ServiceCentreDetailsActivity.class);
                        intent.putExtra("InitServicePartList", true);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                    } else {
                        Intent intent = new Intent(context, AddCarActivity.class);
                        intent.putExtra("AddCarActivity", FromServiceCenterActivity);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                        Toast.makeText(context, context.getString(R.string.please_add_at_least_one_car), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The image name is appended to the vendor_docs prefix; Picasso shows the car logo
            // placeholder until the image arrives.
            String imageUrl = WebConnections.vendor_docs + ((RecyclerViewHolders) holder).serviceCentreDataModel.getServiceCenterImage();
            Picasso.with(context).load(imageUrl).placeholder(R.drawable.ic_car_logo_87).into(((RecyclerViewHolders) holder).imgvServiceCenter);
        }
        else if (holder instanceof ViewAdd) {
            ViewAdd viewAdd = (ViewAdd) holder;

            // A fresh ad request is built and loaded on every bind, including when a recycled ad
            // holder is bound again.
            AdRequest adRequest = new AdRequest.Builder().build();
            viewAdd.adView.loadAd(adRequest);
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Holds the card's views plus the model last bound to it, which the row's click listener reads
     * when tapped.
     */
    public class RecyclerViewHolders extends RecyclerView.ViewHolder {

        View cardView;
        public TextView name;
        public RatingBar rating;
        public TextView address;
        public TextView phone;
        ImageView imgvServiceCenter;
        View serviceCenterStatus;
        ServiceCentreDataModel serviceCentreDataModel;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            // The whole row view is kept as the click target.
            cardView = itemView;
            name = (TextView) itemView.findViewById(R.id.txte_service_card_name);
            rating = (RatingBar) itemView.findViewById(R.id.row_service_center_rating);
            address = (TextView) itemView.findViewById(R.id.row_service_center_address);
            phone = (TextView) itemView.findViewById(R.id.service_card_phone);
            imgvServiceCenter = (ImageView) itemView.findViewById(R.id.imgv_row_service_center);
            serviceCenterStatus = itemView.findViewById(R.id.view_service_center_status);
            // The icon font is read from assets each time a card holder is created. It is applied
            // to the phone and location labels.
            Typeface typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/MaterialIcons-Regular.ttf");
            ((TextView) itemView.findViewById(R.id.service_card_txt_phone_icon)).setTypeface(typeface);
            ((TextView) itemView.findViewById(R.id.row_service_center_location)).setTypeface(typeface);
        }
    }

    @Override
    public int getItemCount() {
        return serviceCentreDataModelsList.size();
    }

    /**
     * The position serves as the item ID, so an item's ID changes whenever entries before it are
     * added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Callback with no arguments, stored through setOnLoadMoreListener.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Row for null entries; binding only sets its bar to indeterminate.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar_search);
        }
    }

    public class ViewAdd extends RecyclerView.ViewHolder {
        AdView adView;

        public ViewAdd(View v) {
            super(v);
            // MobileAds.initialize runs with the app ID string every time an ad holder is created;
            // ViewAdd is an inner class so it can use the adapter's context here.
            MobileAds.initialize(context, context.getString(R.string.AppID));
            adView = (AdView) v.findViewById(R.id.adView);
        }
    }
}
