/*
 * Binds a list of car models to card rows that show manufacturer plus name, an "On Sale" tag for
 * cars being sold, and a car image loaded with Picasso. A tap does one of three things, chosen by
 * fromActivity: it opens the details screen, it hands the car back to the calling screen, or it
 * makes the car the default. Changing the default may take two chained Volley requests. When a
 * temp order is stored, the user confirms, then deleteTempCart clears the cart and on success
 * calls setDefaultCarAPICall. That call records the new default position and finishes the
 * activity. Both requests share one queue and one progress dialog, and they pass car data through
 * the static RawData holder.
 */
package com.gallazo.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gallazo.connection.WebConnections;
import com.gallazo.navicaranausers.MyCarDetailsActivity;
import com.gallazo.navicaranausers.UserProfileActivity;
import com.gallazo.navicarnausers.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves data for list of cars in layout.
 *
 */

public class MyCarsAdapter extends RecyclerView.Adapter<MyCarsAdapter.MyViewHolder>{

	/**
	 * Backing list; each position indexes into it, and getItemCount reads its size, so callers
	 * must notify the adapter after changing it.
	 */
	List<MyCarsDataModel> myCarsDataModelList ;
	Context context;
	/**
	 * Compared with UserProfileActivity.FROM_USER_PROFILE_ACTIVITY and with 2; any other value
	 * makes a tap change the default car.
	 */
	int fromActivity;
	/**
	 * One dialog serves the whole default-car chain; it is shown before deleteTempCart and
	 * dismissed by whichever callback ends the chain.
	 */
	ProgressDialog progress;
	/**
	 * Created from the context, so each adapter instance owns its own queue.
	 */
	RequestQueue queue ;
	AppPreferenceData appPreferenceData;
	
	/**
	 * Keeps the bound model so the click listener acts on the car currently shown in this row.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder
	{
		View cardView;
		MyCarsDataModel myCarsDataModel;
		TextView txtvmyCarName, txtvCarPrice;
		ImageView imgvMyCars;
		
		public MyViewHolder(View view) 
		{
			super(view);
			cardView	=	view;
			txtvmyCarName	=	(TextView) view.findViewById(R.id.txtv_row_sell_car_name);
			txtvCarPrice	=	(TextView) view.findViewById(R.id.txtv_my_car_price);
			imgvMyCars	=	(ImageView) view.findViewById(R.id.imgv_row_sell_my_car);
		}
	}
	
	/**
	 * The context must be an Activity, because click handling and the SetDefaultCar reply cast it
	 * to start or finish screens.
	 */
	public MyCarsAdapter(List<MyCarsDataModel> myCarsDataModelList, Context context, int fromActivity) {
		this.myCarsDataModelList = myCarsDataModelList;
		this.context	=	context;
		this.fromActivity	=	fromActivity;
		queue = Volley.newRequestQueue(context);
		progress = new ProgressDialog(context);
		appPreferenceData = new AppPreferenceData(context);
	}
	
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		   View itemView = LayoutInflater.from(parent.getContext())
				   .inflate(R.layout.row_sell_car, parent, false);  
	     return new MyViewHolder(itemView);
	}
	
	/**
	 * Throws IndexOutOfBoundsException for a position outside the list.
	 */
	public MyCarsDataModel getItem(int position) {
		return myCarsDataModelList.get(position);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		holder.myCarsDataModel	=	myCarsDataModelList.get(position);
		holder.txtvmyCarName.setText(holder.myCarsDataModel.getMyCarManufacturer()+" "+holder.myCarsDataModel.getMyCarName());
		
		
		// Rows are recycled, so the else branch must hide the tag; without it a row reused from a
		// selling car would still read "On Sale".
		if(holder.myCarsDataModel.isSelling()){
			holder.txtvCarPrice.setVisibility(View.VISIBLE);
			holder.txtvCarPrice.setText("On Sale");
			holder.txtvCarPrice.setTextColor(ContextCompat.getColor(context, R.color.googlebutton));
		}else{
			holder.txtvCarPrice.setVisibility(View.GONE);
		}
		
		// A new listener is set on every bind, replacing the one from the row's previous car.
		holder.cardView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Throws ClassCastException if the adapter was built with a non-Activity context.
				Activity activity	=	(Activity) MyCarsAdapter.this.context;
				if(fromActivity	==	UserProfileActivity.FROM_USER_PROFILE_ACTIVITY){
					// The details screen gets the car through RawData; only the position travels
					// in the intent.
					RawData.setMyCarsDetailDataModel(holder.myCarsDataModel);
					Intent	intent	=	new Intent(MyCarsAdapter.this.context, MyCarDetailsActivity.class);
					intent.putExtra("carPosition", position);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
				}else if(fromActivity	==	2){
					RawData.setMyCarsDetailDataModel(holder.myCarsDataModel);
					// The calling screen reads the chosen car from RawData after this RESULT_OK.
					activity.setResult(Activity.RESULT_OK, new Intent());
					activity.finish();
					activity.overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
				}else{
					// Otherwise the tap changes the default car. Tapping the current default just
					// closes the screen with no request.
					if(RawData.getMyCarsDataModelList().get(RawData.getMyDefaultCarPosition()).getUserCarID()
							== holder.myCarsDataModel.getUserCarID()){
						activity.finish();
						activity.overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
					}else{
						// A stored temp order ID of 0 means no cart, so the default is changed at
						// once with no confirmation and without showing the progress dialog.
						if(appPreferenceData.getStoredLongValue(AppPreferenceData.TempOrderID) == 0){
							setDefaultCarAPICall(holder.myCarsDataModel.getUserCarID(), position);
						}else{
							AlertDialog.Builder	builder	=	new AlertDialog.Builder(MyCarsAdapter.this.context);
							// Not cancelable, so the user must pick Proceed or cancel.
							builder.setCancelable(false);
							builder.setMessage("If you select another car your cart will be cleared.");
							builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									progress.setCancelable(false);
									progress.setMessage("Wait while loading...");
									progress.show();
									// The cart is cleared first; the default-car request runs only
									// after that succeeds.
									deleteTempCart(holder.myCarsDataModel.getUserCarID(), position);
								}
							});
							// A null listener means cancel just closes the dialog and leaves the
							// default and the cart unchanged.
							builder.setNegativeButton("cancel", null);
							builder.create().show();
						}
					}
				}
			}
		});
		
		
		// An empty image name falls back to the model name plus "1.png".
		String	imageUrl;
		// The image name must not be null here, since equalsIgnoreCase is called on it.
		if(!holder.myCarsDataModel.getMyCarImage().equalsIgnoreCase(""))
			imageUrl	=	WebConnections.api_get_used_car_image+""+holder.myCarsDataModel.getMyCarImage();
		else
			imageUrl	=	WebConnections.api_get_used_car_image+""+holder.myCarsDataModel.getMyCarName()+"1.png";
		// The placeholder shows while loading, and into() replaces any image left from the row's
		// earlier car.
		Picasso.with(context).load(imageUrl).placeholder(R.drawable.ic_car_logo_87).into(holder.imgvMyCars);
	}

	@Override
	public int getItemCount() {
		return myCarsDataModelList.size();
	}
	
	/**
	 * Posts UpdateTempCart with action 0 and empty id lists for the stored temp order. Only status
	 * 1 continues to the default-car request; any other reply closes the progress dialog with a
	 * message.
	 */
	private void deleteTempCart(final int userCarID, final int position){
		// The cart being cleared is the temp order ID stored in preferences.
		final	JSONObject	requestJsonObject	=	new JSONObject();
		try {
			requestJsonObject.put("apiKey", "YOUR_API_KEY");
			requestJsonObject.put("tempOrderID", appPreferenceData.getStoredLongValue(AppPreferenceData.TempOrderID));
			requestJsonObject.put("addressID", 0);
			requestJsonObject.put("serviceIDs", "");
			requestJsonObject.put("partIDs", "");
			requestJsonObject.put("addonIDs", "");
			requestJsonObject.put("action", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Built once and captured by the anonymous request, so getBody returns the same bytes on
		// every retry.
		final	String	mRequestBody = requestJsonObject.toString();

		StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "UpdateTempCart",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						
						try {
							JSONObject	jObj	=	new JSONObject(response);
							
							if(jObj.getInt("status")	==	RawData.SUCCESS){
								RawData.setTempCartDataModel(null);
								// Zeroing the stored IDs makes later taps skip the confirmation,
								// because TempOrderID then reads 0.
								appPreferenceData.storeIt(AppPreferenceData.TempOrderID, (long) 0);
								appPreferenceData.storeIt(AppPreferenceData.CartItemCount, (long) 0);
								// The progress dialog stays up; setDefaultCarAPICall's callbacks
								// dismiss it.
								setDefaultCarAPICall(userCarID, position);
							}else{
								progress.dismiss();
								Toast.makeText(context, context.getString(R.string.oops_something_wrong), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							progress.dismiss();
							Toast.makeText(context, context.getString(R.string.oops_something_wrong), Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
					}
				}) {

			@Override
			public String getBodyContentType() {
				return "application/json";
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				// getBytes() uses the platform default charset.
				return mRequestBody.getBytes();
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("Content-Type", "application/json");
				return params;
			}
		};

		stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
		// Sent asynchronously; Volley runs the listeners on the main thread, so they may touch
		// views and the activity.
		queue.add(stringRequest);
	}
	
	/**
	 * Posts SetDefaultCar with the car ID and the stored user ID. On success it records the
	 * position and finishes the activity with RESULT_OK. On a failure status it only shows a toast
	 * and the screen stays open.
	 */
	private void setDefaultCarAPICall(final int userCarID, final int position){
		final	JSONObject	requestJsonObject	=	new JSONObject();
		try {
			requestJsonObject.put("apiKey", "YOUR_API_KEY");
			requestJsonObject.put("carID", userCarID);
			requestJsonObject.put("customerID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		final	String	mRequestBody = requestJsonObject.toString();

		StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "SetDefaultCar",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Dismissed first so every reply path closes the dialog.
						progress.dismiss();
						try {
							JSONObject	jObj	=	new JSONObject(response);
							
							if(jObj.getInt("status")	==	RawData.SUCCESS){
								Toast.makeText(context, "Your default car has been change.", Toast.LENGTH_SHORT).show();
								// This is an adapter position, so it marks the right default only
								// if this adapter's list has the same order as RawData's car list.
								RawData.MY_DEFAULT_CAR_POSITION	=	position;
								Activity	activity	=	(Activity) MyCarsAdapter.this.context;
								activity.setResult(Activity.RESULT_OK,new Intent());
								activity.finish();
								activity.overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
							}else{
								Toast.makeText(context, context.getString(R.string.oops_something_wrong), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A malformed reply is only logged; the dialog is already gone and the
							// screen stays open.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
					}
				}) {

			@Override
			public String getBodyContentType() {
				return "application/json";
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				return mRequestBody.getBytes();
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("Content-Type", "application/json");
				return params;
			}
		};

		stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
		queue.add(stringRequest);
	}
	
}
