/*
 * Shows car models as rows with the model name, a price range and an image loaded with Picasso.
 * Tapping a row stores that model in RawData and then opens NewCarDetailActivity, so the model is
 * passed through that static holder rather than through an intent extra. The click handler casts
 * the context to Activity to start the screen.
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
import com.gallazo.data.CarModelDataModel;
import com.gallazo.data.RawData;
import com.gallazo.navicaranausers.NewCarDetailActivity;
import com.gallazo.navicarnausers.R;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class NewLaunchTrendingAdapter extends RecyclerView.Adapter<NewLaunchTrendingAdapter.MyViewHolder> {

  /**
   * The list reference is kept as given and read by position in onBindViewHolder and getItemCount.
   */
  List<CarModelDataModel> carModelDataModelList;
  Context context;

  public NewLaunchTrendingAdapter(List<CarModelDataModel> carModelDataModelList, Context context) {
    this.carModelDataModelList = carModelDataModelList;
    this.context = context;
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_more_used_cars, parent, false);
    return new NewLaunchTrendingAdapter.MyViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(final MyViewHolder holder, int position) {
    holder.carModelDataModel = carModelDataModelList.get(position);

    holder.carName.setText(holder.carModelDataModel.getModelName());
    // The price range is shown as the model provides it, after the currency symbol, with no number
    // formatting.
    holder.carPrice.setText(context.getString(R.string.rs) + " " + holder.carModelDataModel.getCarPriceRange());

    holder.cardView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The model is stored before startActivity, since the intent itself carries no data.
        RawData.setNewCarModelDataModel(holder.carModelDataModel);
        Intent intent = new Intent(context, NewCarDetailActivity.class);
        // This throws ClassCastException if the adapter was not given an Activity.
        Activity activity = (Activity) context;
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
      }
    });

    try {
      // URLEncoder does form encoding and turns spaces into '+', so these are swapped for "%20" to
      // fit a URL path: "City ZX.png" becomes "City%20ZX.png". Other reserved characters such as
      // '/' are percent-encoded as well. Java requires UTF-8 support, so the catch below is not
      // expected to run.
      String imageUrl = WebConnections.new_car_images_link + URLEncoder.encode(holder.carModelDataModel.getModelImage(), "UTF-8").replace("+", "%20");
      // The car logo drawable shows until the image has loaded.
      Picasso.with(context).load(imageUrl).placeholder(R.drawable.ic_car_logo_58).into(holder.imgvTrendingCar);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  @Override
  public int getItemCount() {
    return carModelDataModelList.size();
  }

  public class MyViewHolder extends RecyclerView.ViewHolder {
    TextView carName, carPrice;
    ImageView imgvTrendingCar;
    View cardView;
    CarModelDataModel carModelDataModel;

    public MyViewHolder(View itemView) {
      super(itemView);
      cardView = itemView;
      carName = (TextView) itemView.findViewById(R.id.txtv_more_used_car_name);
      carPrice = (TextView) itemView.findViewById(R.id.txtv_more_used_car_price);
      imgvTrendingCar = (ImageView) itemView.findViewById(R.id.imgv_home_trending_cars);
    }
  }

}
