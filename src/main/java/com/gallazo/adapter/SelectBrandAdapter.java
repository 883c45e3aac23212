/*
 * Shows car brands from a starting list in which a null entry marks a "more" card. Tapping that
 * card replaces the displayed list with the full brand list and redraws everything.
 * getItemViewType picks the row type with a null check, onCreateViewHolder inflates the matching
 * layout into one of two MyViewHolder subclasses, and onBindViewHolder binds only brand cards.
 * Tapping a brand marks the entry at the same position in SelectBrandActivity's static selection
 * list and opens NewCarActivity with the brand ID.
 */
package com.gallazo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallazo.connection.WebConnections;
import com.gallazo.data.BrandDataModel;
import com.gallazo.navicaranausers.NewCarActivity;
import com.gallazo.navicaranausers.SelectBrandActivity;
import com.gallazo.navicarnausers.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SelectBrandAdapter extends RecyclerView.Adapter<SelectBrandAdapter.MyViewHolder> {

    /**
     * View type for the null "more" entry.
     */
    static final int LOAD_MORE_VIEW = 0;
    static final int CARD_VIEW = 1;
    Context context;
    /**
     * The first list is the one currently displayed, which may contain a null "more" entry. The
     * second is the full list swapped in when "more" is tapped, and the "more" card stays gone
     * unless that list also holds a null.
     */
    List<BrandDataModel> makeSequenceBrandDataModelList,brandDataModelList;

    // A null entry stands for the "more" card that expands the list
    @Override
    public int getItemViewType(int position) {
        return makeSequenceBrandDataModelList.get(position) == null ? LOAD_MORE_VIEW : CARD_VIEW;
    }

    public SelectBrandAdapter(List<BrandDataModel> makeSequenceBrandDataModelList, Context context,List<BrandDataModel> brandDataModelList) {
        this.makeSequenceBrandDataModelList = makeSequenceBrandDataModelList;
        this.context = context;
        this.brandDataModelList = brandDataModelList;
    }

    /**
     * Returns null at the position of the "more" card.
     */
    public BrandDataModel getItem(int position) {
        return makeSequenceBrandDataModelList.get(position);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       MyViewHolder myViewHolder;
        if (CARD_VIEW == viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_car_brand, parent, false);
            myViewHolder = new CardViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_more, parent, false);
            myViewHolder = new MoreViewHolder(itemView);
        }
        return myViewHolder;
    }

    /**
     * Fields are shared by both subclasses, but each subclass sets only its own: brandName,
     * logoImage and carManufacturerView stay null on a "more" card.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView brandName;
        ImageView logoImage;
        BrandDataModel brandDataModel;
        View carManufacturerView,moreCarView;

        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class CardViewHolder extends MyViewHolder {

        CardViewHolder(View view) {
            super(view);
            carManufacturerView = view;
            logoImage = (ImageView) view.findViewById(R.id.imgv_car_logo);
            brandName = (TextView) view.findViewById(R.id.txtv_brand_name);
        }
    }

    public class MoreViewHolder extends MyViewHolder{

        public MoreViewHolder(View view)
        {
            super(view);
            moreCarView = view;
            // The font is loaded from assets each time a "more" holder is created, so the icon
            // text renders with the MaterialIcons font.
            Typeface material_font = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/MaterialIcons-Regular.ttf");
            TextView txtvMore = (TextView) view.findViewById(R.id.card_view_more_icon);
            txtvMore.setTypeface(material_font);
            moreCarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Assigns the full list by reference. notifyDataSetChanged is needed because
                    // the item count and view types both change.
                    makeSequenceBrandDataModelList = brandDataModelList;
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
          // "More" cards need no binding here, because their click listener is set once in the
          // constructor.
          if(holder instanceof CardViewHolder){
        holder.brandDataModel = getItem(position);

        BrandDataModel brandDataModel = makeSequenceBrandDataModelList.get(position);
        holder.brandName.setText(brandDataModel.getBrandName());

        holder.carManufacturerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured at bind time is used to index SelectBrandActivity's static
                // list, so that list must line up with the displayed one.
                SelectBrandActivity.makeSelectionDataModelList.get(position).setSelection(true);

                Intent intent = new Intent(context, NewCarActivity.class);
                // The brand ID is passed under the key "CarMakeID".
                intent.putExtra("CarMakeID", holder.brandDataModel.getBrandID());
                Activity activity = (Activity) context;
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
            }
        });

        // Only spaces are escaped here, so "Land Rover.png" becomes "Land%20Rover.png" and other
        // characters are left as they are.
        String imageUrl = WebConnections.car_make_logos + getItem(position).getBrandPhoto().replaceAll(" ", "%20");
        Picasso.with(context).load(imageUrl).placeholder(R.drawable.ic_car_logo_58).into(holder.logoImage);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only calls the superclass and adds no behaviour.
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // The count includes the null "more" entry while the starting list is shown.
        return makeSequenceBrandDataModelList.size();
    }

}
