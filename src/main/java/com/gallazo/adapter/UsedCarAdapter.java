/*
 * A RecyclerView adapter over one shared list that mixes used-car listings, two kinds of native
 * ads and load-more rows. getItemViewType maps each element's runtime class to a view type.
 * onCreateViewHolder inflates the matching layout and holder subclass, and onBindViewHolder casts
 * the element back and fills that holder's views. Every holder carries the same set of fields from
 * MyViewHolder, but each subclass sets only the ones its layout has. Tapping a car card stores
 * that car in RawData and then opens the details activity, which reads it from there.
 */
package com.gallazo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.RawData;
import com.gallazo.data.SellingCarsListDataModel;
import com.gallazo.navicaranausers.PrivacyPolicyActivity;
import com.gallazo.navicaranausers.UsedCarDetailsNewActivity;
import com.gallazo.navicarnausers.R;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class UsedCarAdapter extends RecyclerView.Adapter<UsedCarAdapter.MyViewHolder> {

    /**
     * LOAD_MORE_VIEW is the fallback for any element that matches none of the three known classes,
     * and that includes null, since instanceof is false for null.
     */
    static final int LOAD_MORE_VIEW = 0;
    static final int CARD_VIEW = 1;
    private final int VIEW_ADD = 2;
    private final int VIEW_CONTENT_ADD= 3;

    /**
     * The caller's list is kept as passed, not copied, so the caller's later changes to it are
     * what the adapter shows.
     */
    List<Object> objectList;
    public OnLoadMoreListener onLoadMoreListener;
    /**
     * Must be an Activity, because binding a car card casts it to one and fails with
     * ClassCastException otherwise.
     */
    Context context;

    public UsedCarAdapter(List<Object> objectList, Context context) {
        this.objectList = objectList;
        this.context = context;

    }

    public static interface OnLoadMoreListener {
        public void onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener){
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The instanceof checks only look at the element's class, so their order does not change
        // the result for the three known types.
        Object object = objectList.get(position);
        if (object instanceof NativeAppInstallAd)
            return VIEW_ADD;

        else if(object instanceof  SellingCarsListDataModel)
            return CARD_VIEW;

        else if(object instanceof NativeContentAd)
            return VIEW_CONTENT_ADD;

        else
            return LOAD_MORE_VIEW;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Each view type pairs one layout with one holder class, and any unmatched type gets the
        // progress row; onBindViewHolder relies on this pairing when it tests the holder's class.
        if ( CARD_VIEW == viewType) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_used_cars_card, parent, false);
            return new UsedCarCard(itemView);
        }else if (viewType == VIEW_ADD){
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_add_view_install, parent, false);
            return new ViewAdd(itemView);
        }else if(viewType == VIEW_CONTENT_ADD){
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_add_view_content, parent, false);
            return new ViewContentAd(itemView);
        }else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_search_progressbar, parent, false);
            return new ProgressViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The holder's class stands in for the view type, so each branch can safely cast the list
        // element to the model or ad class it expects.
        if(holder instanceof UsedCarCard) {
            ((UsedCarCard) holder).sellingCarsListDataModel = (SellingCarsListDataModel) objectList.get(position);
            holder.carName.setText(((UsedCarCard) holder).sellingCarsListDataModel.getSellCarMake() + " " + ((UsedCarCard) holder).sellingCarsListDataModel.getSellCarName());
            // The price string must parse as a double; a non-numeric value throws
            // NumberFormatException and a null value throws NullPointerException.
            double sellCarPrice = Double.parseDouble(((UsedCarCard) holder).sellingCarsListDataModel.getSellCarPrice());
            // DecimalFormat groups by the interval after the last separator, which is 3, and keeps
            // at most two fraction digits. For example, 450000.456 becomes "450,000.46" and 250000
            // becomes "250,000".
            DecimalFormat formatter = new DecimalFormat("#,##,##,###.##");
            holder.carPrice.setText(context.getString(R.string.rs) + " " + formatter.format(sellCarPrice));
            holder.carDistance.setText(((UsedCarCard) holder).sellingCarsListDataModel.getSellCarKM() + " KMs.");
            holder.carVariant.setText(((UsedCarCard) holder).sellingCarsListDataModel.getSellCarFuelType());
            holder.carYear.setText(((UsedCarCard) holder).sellingCarsListDataModel.getSellCarPurchaseYear());
            // The badge is shown only when the flag equals 1. Both visibilities are set because a
            // recycled row may still carry the previous car's state.
            if (((UsedCarCard) holder).sellingCarsListDataModel.getIsGallazoVerified() == 1)
                holder.imgvVerified.setVisibility(View.VISIBLE);
            else
                holder.imgvVerified.setVisibility(View.GONE);

            // getSellCarImage must not be null, since equalsIgnoreCase is called on it.
            if (!((UsedCarCard) holder).sellingCarsListDataModel.getSellCarImage().equalsIgnoreCase("")) {

                // Only the first of the comma-separated image names is shown.
                String[] imageNameArray = (((UsedCarCard) holder).sellingCarsListDataModel.getSellCarImage()).split(",");
                // A value that starts with a comma gives an empty first name, so the URL is just
                // the base path.
                String imageUrl = WebConnections.api_get_used_car_image + imageNameArray[0];
                // Loading into the ImageView through Picasso's shared instance replaces any
                // earlier request still pending for the same view.
                Picasso.with(context)
                        .load(imageUrl)
                        .placeholder(R.drawable.ic_car_logo_87)
                        .into(holder.imgvUsedCarImage);
            } else {
                // A recycled row drops the photo it showed, or is still loading, for another car.
                Picasso.with(context).cancelRequest(holder.imgvUsedCarImage);
                holder.imgvUsedCarImage.setImageDrawable(null);
            }

            // The listeners are rebuilt on every bind and replace the ones from the row's previous
            // item.
            final Activity activity = (Activity) context;
            holder.imgvVerified.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                    // The details screen receives the extra "toActivity" set to 0.
                    intent.putExtra("toActivity", 0);
                    activity.startActivity(intent);
                    // overridePendingTransition must come right after startActivity to apply to
                    // that transition.
                    activity.overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                }
            });
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The details screen picks the chosen car up from RawData, so it must be
                    // stored before the activity starts.
                    RawData.setSellingCarsListDataModel(((UsedCarCard) holder).sellingCarsListDataModel);
                    Intent intent = new Intent(context, UsedCarDetailsNewActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                }
            });
        }else if(holder instanceof  ViewAdd){
            NativeAppInstallAd appInstallAd = (NativeAppInstallAd) objectList.get(position);
            // The install-ad layout's root view must be a NativeAppInstallAdView; ViewAdd makes
            // the same cast.
            NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) holder.itemView;
            populateAppInstallAdView(appInstallAd, appInstallAdView);

        }else if(holder instanceof ViewContentAd){
            NativeContentAd nativeContentAd = (NativeContentAd) objectList.get(position);
            NativeContentAdView contentAdView = (NativeContentAdView) holder.itemView;
            populateContentAdView(nativeContentAd, contentAdView);
        }
        else {
            // A load-more row only shows a spinning bar and binds no data.
            holder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // The count includes ad and progress rows, not just cars.
        return objectList.size();
    }

    /**
     * Any field a subclass does not assign stays null, so only the branch matching the holder's
     * class may touch it.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView carPrice, carName, carYear, carVariant, carDistance;
        ImageView imgvVerified,imgvUsedCarImage;
        View cardView;
        ProgressBar progressBar;

        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class UsedCarCard extends MyViewHolder {
        /**
         * Set on each bind and read by the card's click listener.
         */
        SellingCarsListDataModel sellingCarsListDataModel;

        public UsedCarCard(View itemView) {
            super(itemView);
            cardView = itemView;
            carPrice = (TextView) itemView.findViewById(R.id.used_car_price);
            carName = (TextView) itemView.findViewById(R.id.txtv_used_car_name);
            carYear = (TextView) itemView.findViewById(R.id.txtv_used_car_year);
            carVariant = (TextView) itemView.findViewById(R.id.txtv_used_car_variant);
            carDistance = (TextView) itemView.findViewById(R.id.txtv_used_car_distance);
            imgvUsedCarImage = (ImageView) itemView.findViewById(R.id.imgv_used_car_image);
            imgvVerified = (ImageView) itemView.findViewById(R.id.imgv_used_car_certified);
        }
    }

    public class ProgressViewHolder extends MyViewHolder {
        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar_search);
        }
    }

    /**
     * The asset views are registered once, when the holder is created. populateAppInstallAdView
     * then gets them back through the ad view's getters instead of looking up ids on every bind.
     */
    public class ViewAdd extends MyViewHolder {
        public ViewAdd(View itemView) {
            super(itemView);
            NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) itemView;
            appInstallAdView.setMediaView((MediaView) appInstallAdView.findViewById(R.id.appinstall_media));
            // Set other ad assets.
            appInstallAdView.setHeadlineView(appInstallAdView.findViewById(R.id.appinstall_headline));
            appInstallAdView.setBodyView(appInstallAdView.findViewById(R.id.appinstall_body));
            appInstallAdView.setCallToActionView(appInstallAdView.findViewById(R.id.appinstall_call_to_action));
            appInstallAdView.setIconView(appInstallAdView.findViewById(R.id.appinstall_app_icon));
            appInstallAdView.setPriceView(appInstallAdView.findViewById(R.id.appinstall_price));
            appInstallAdView.setStarRatingView(appInstallAdView.findViewById(R.id.appinstall_stars));
            appInstallAdView.setStoreView(appInstallAdView.findViewById(R.id.appinstall_store));
        }
    }
    /**
     * This holder registers the content-ad asset views once, in the same way as ViewAdd, for
     * populateContentAdView to read.
     */
    public class ViewContentAd extends MyViewHolder{
        public ViewContentAd(View itemView){
            super(itemView);
            NativeContentAdView contentAdView = (NativeContentAdView) itemView;
            contentAdView.setHeadlineView(contentAdView.findViewById(R.id.contentad_headline));
            contentAdView.setImageView(contentAdView.findViewById(R.id.contentad_image));
            contentAdView.setBodyView(contentAdView.findViewById(R.id.contentad_body));
            contentAdView.setCallToActionView(contentAdView.findViewById(R.id.contentad_call_to_action));
            contentAdView.setLogoView(contentAdView.findViewById(R.id.contentad_logo));
            contentAdView.setAdvertiserView(contentAdView.findViewById(R.id.contentad_advertiser));
        }
    }


    /**
     * Icon, headline, body and call to action are filled without checks, so getIcon must return an
     * image. Price, store and star rating are each shown or hidden on every call, because a
     * recycled ad row may still carry the previous ad's state.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        // Optional assets are hidden when the ad doesn't provide them.
        if (nativeAppInstallAd.getPrice() == null) {
            // INVISIBLE rather than GONE keeps the view's space, so the rest of the layout does
            // not shift.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            // The rating is set before the bar is made visible, so it never shows the previous
            // ad's value.
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Headline, body, call to action and advertiser are set from the ad on every bind. The image
     * and logo depend on what the ad supplies.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());
        List<NativeAd.Image> images = nativeContentAd.getImages();

        // Only the first image is used. An empty list leaves the image view as it is.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo is optional and hidden when missing.
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            // Made visible again, since the same row may have hidden the logo for an earlier ad.
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // The ad is attached only after all its asset views are filled.
        adView.setNativeAd(nativeContentAd);
    }
}
