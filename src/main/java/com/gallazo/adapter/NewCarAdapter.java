/*
 * Builds a mixed RecyclerView feed from a list of plain objects: new-car models become tappable
 * cards, the two kinds of native ad become ad rows, and any other entry, null included, becomes a
 * spinning progress row. getItemViewType picks the row kind from each entry's runtime type,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts the same
 * entry back and fills that holder. Ad holders register their child views with the ad view once,
 * at creation, so the populate methods can reach them later through the ad view's getters. The
 * context must be an Activity, because card clicks start an activity from it.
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
import com.gallazo.data.CarModelDataModel;
import com.gallazo.data.RawData;
import com.gallazo.navicaranausers.NewCarDetailActivity;
import com.gallazo.navicarnausers.R;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * recycler view adapter showing new car cards mixed with native ads and a load more progress bar
 */
public class NewCarAdapter extends RecyclerView.Adapter<NewCarAdapter.MyViewHolder> {

    /**
     * These four row-kind codes must stay distinct, because RecyclerView pools holders by this
     * number.
     */
    static final int LOAD_MORE_VIEW = 0;
    static final int CARD_VIEW = 1;
    private final int VIEW_ADD = 2;
    private final int VIEW_CONTENT_ADD = 3;

    /**
     * The entries have mixed types, and each position's class decides its view type, so car
     * models, native ads and null placeholders can sit side by side.
     */
    List<Object> objectList;
    Context context;

    public NewCarAdapter(List<Object> objectList, Context context) {
        this.objectList = objectList;
        this.context = context;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * identifies the view type (car card, install ad, content ad or progressbar)
     * from the type of the item at the given position
     */
    @Override
    public int getItemViewType(int position) {

        // The checks run in this order; an entry that matches none of the three types, null
        // included, falls through to LOAD_MORE_VIEW.
        Object recyclerViewItem = objectList.get(position);
        if (recyclerViewItem instanceof NativeAppInstallAd) {
            return VIEW_ADD;
        }
        else if (recyclerViewItem instanceof CarModelDataModel) {
            return CARD_VIEW;
        }
        else if (recyclerViewItem instanceof NativeContentAd) {
            return VIEW_CONTENT_ADD;
        }
        return LOAD_MORE_VIEW;
    }

    /**
     * selects the item layout according to the identified view type
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder viewHolder;
        View v;
        if( CARD_VIEW== viewType) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_car_card, parent, false);
            viewHolder = new NewCarCard(v);

        }
        else if(viewType == VIEW_ADD){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_add_view_install, parent, false);
            viewHolder = new ViewAdd(v);

        }
        else if(viewType == VIEW_CONTENT_ADD){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_add_view_content, parent, false);
            viewHolder = new ViewContentAd(v);

        }
        else {
             // Any unrecognised type gets the progress layout, which matches the fallback in
             // getItemViewType.
             v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_progressbar, parent, false);

            viewHolder = new ProgressViewHolder(v);
        }
        return viewHolder;
    }

    /**
     * sets data from the list to card views, ad views and progress bar
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        if(holder instanceof NewCarCard) {
        final NewCarCard cardHolder = (NewCarCard) holder;
        // The cast holds because getItemViewType returned CARD_VIEW for this same entry; if the
        // list is changed between the two calls without notifying the adapter, the entry may no
        // longer match.
        cardHolder.carModelDataModel = (CarModelDataModel) objectList.get(position);

        // set new car name
        holder.carName.setText(cardHolder.carModelDataModel.getCarMake() +" "+ cardHolder.carModelDataModel.getModelName());

        // set new car price range
        holder.carPrice.setText(cardHolder.carModelDataModel.getCarPriceRange());

        // set new car image
        try {
            // Only the image file name is encoded, not the base link, so the slashes and colon in
            // WebConnections.new_car_images_link stay as they are.
            String modeEncodedName = URLEncoder.encode(cardHolder.carModelDataModel.getModelImage(), "UTF-8");
            // Turns form-encoded spaces into path-style "%20". For example, "Swift Dzire.png"
            // becomes "Swift+Dzire.png" and then "Swift%20Dzire.png".
            String imageLink = (WebConnections.new_car_images_link + modeEncodedName).replace("+", "%20");
            // Picasso shows the car logo placeholder until the download finishes, and on a
            // recycled view it cancels any earlier request still pending for the same image view.
            Picasso.with(context).load(imageLink).placeholder(R.drawable.ic_car_logo_87).into(holder.imgvNewCar);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so this branch is not expected to
            // run; if it did, the image view would keep its previous content.
            e.printStackTrace();
        }

        // set on card view click listner
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The detail screen gets the car through RawData; this intent carries no extras.
                RawData.setNewCarModelDataModel(cardHolder.carModelDataModel);
                Intent intentNewCar = new Intent(context, NewCarDetailActivity.class);
                // This cast throws ClassCastException at click time if the context is not an
                // Activity.
                Activity activity = (Activity) context;
                activity.startActivity(intentNewCar);
                activity.overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
            }
        });
        }else if(holder instanceof ViewAdd){
            // The holder's itemView is the ad view itself, as the ViewAdd constructor requires.
            populateAppInstallAdView((NativeAppInstallAd) objectList.get(position), (NativeAppInstallAdView)holder.itemView);
        }
        else if(holder instanceof ViewContentAd){
            populateContentAdView((NativeContentAd) objectList.get(position), (NativeContentAdView) holder.itemView);

        }
        else {
            // Only ProgressViewHolder reaches this branch, and progressBar is the only field it
            // sets.
            holder.progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemCount() {
        return objectList.size();
    }

    /**
     * Card and progress fields share this base class. NewCarCard sets cardView, carName, carPrice
     * and imgvNewCar, ProgressViewHolder sets only progressBar, and the ad holders set none of
     * them, working through itemView instead.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        View cardView;
        TextView carName;
        TextView carPrice;
        ImageView imgvNewCar;
        ProgressBar progressBar;

        public MyViewHolder(View itemView) {
            super(itemView);
        }

    }

    public class NewCarCard extends MyViewHolder {
        CarModelDataModel carModelDataModel;


        public NewCarCard(View itemView) {
            super(itemView);

            cardView = itemView;

            // car name field
            carName = (TextView) itemView.findViewById(R.id.txtv_new_car_name);

            // car price field
            carPrice = (TextView) itemView.findViewById(R.id.new_car_price);

            // car image field
            imgvNewCar = (ImageView) itemView.findViewById(R.id.imgv_new_car_image);
        }
    }

    public class ProgressViewHolder extends MyViewHolder {

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar_search);
        }

    }


    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Public slot filled by setOnLoadMoreListener; it stays null until a listener is registered.
     */
    public OnLoadMoreListener onLoadMoreListener;

    // install add unified
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        // INVISIBLE rather than GONE keeps the slot's space, so the layout is the same whether or
        // not a price is present.
        if (nativeAppInstallAd.getPrice() == null) {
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

        // getStarRating returns a Double, which is converted to float for the RatingBar.
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Called after every asset view is filled, this ties the ad to the view so the Mobile Ads
        // SDK can track impressions and clicks on the registered asset views.
        adView.setNativeAd(nativeAppInstallAd);

    }

    // content ad
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        List<NativeAd.Image> images = nativeContentAd.getImages();

        // Only the first image is shown; if the list is empty, the image view is left as it was.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Some aren't using a logo and thats ok
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        // A null logo hides the logo slot but keeps its space.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeContentAd);
    }

    // install ad unified view holder class
    public class ViewAdd extends MyViewHolder{

        public ViewAdd(View itemView) {
            super(itemView);

            // The layout's root must be a NativeAppInstallAdView, or this cast throws
            // ClassCastException when the holder is created.
            NativeAppInstallAdView installAdView = (NativeAppInstallAdView) itemView;

            // Each child is registered once per holder, so populateAppInstallAdView can fetch it
            // on every bind through the ad view's getters instead of looking it up by ID.
            installAdView.setMediaView((MediaView) installAdView.findViewById(R.id.appinstall_media));
            installAdView.setHeadlineView(installAdView.findViewById(R.id.appinstall_headline));
            installAdView.setBodyView(installAdView.findViewById(R.id.appinstall_body));
            installAdView.setCallToActionView(installAdView.findViewById(R.id.appinstall_call_to_action));
            installAdView.setIconView(installAdView.findViewById(R.id.appinstall_app_icon));
            installAdView.setPriceView(installAdView.findViewById(R.id.appinstall_price));
            installAdView.setStarRatingView(installAdView.findViewById(R.id.appinstall_stars));
            installAdView.setStoreView(installAdView.findViewById(R.id.appinstall_store));
        }
    }

    // content ad
    public class ViewContentAd extends MyViewHolder{

        public ViewContentAd(View itemView) {
            super(itemView);
            // The root must be a NativeContentAdView, and the child views registered here are the
            // ones populateContentAdView later fills through the ad view's getters.
            NativeContentAdView contentAdView = (NativeContentAdView) itemView;

            contentAdView.setHeadlineView(contentAdView.findViewById(R.id.contentad_headline));
            contentAdView.setImageView(contentAdView.findViewById(R.id.contentad_image));
            contentAdView.setBodyView(contentAdView.findViewById(R.id.contentad_body));
            contentAdView.setCallToActionView(contentAdView.findViewById(R.id.contentad_call_to_action));
            contentAdView.setLogoView(contentAdView.findViewById(R.id.contentad_logo));
            contentAdView.setAdvertiserView(contentAdView.findViewById(R.id.contentad_advertiser));
        }
    }
}
