/*
 * Binds a list of new-car variants to rows showing the variant name, a formatted price and the
 * fuel type. Tapping a row opens the specification screen for that variant. The enquiry button
 * first checks the stored mobile number. If one is stored, a confirmation dialog leads to
 * EnquiryAPICall, which posts JSON through the adapter's single Volley queue and reports the
 * result in a dialog or toast. If none is stored, the user is sent to change the number or asked
 * to add one. Click handlers cast the context to Activity, so the adapter must be built with an
 * Activity.
 */
package com.gallazo.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.NewCarDetailDataModel;
import com.gallazo.data.RawData;
import com.gallazo.navicaranausers.ChangeMobileNumberActivity;
import com.gallazo.navicaranausers.MyProfileActivity;
import com.gallazo.navicaranausers.NewCarSpecificationActivity;
import com.gallazo.navicarnausers.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCarDetailAdapter extends RecyclerView.Adapter<NewCarDetailAdapter.MyViewHolder> {

  /**
   * The adapter keeps the caller's list reference and reads it by position, so the caller must
   * call a notify method after changing it.
   */
  List<NewCarDetailDataModel> newCarDetailDataModelList;
  Context context;
  /**
   * Created once per adapter, so every enquiry from this list goes through the same queue.
   */
  RequestQueue queue;
  /**
   * A single dialog reused for every enquiry; EnquiryAPICall shows it, and both the success and
   * error listeners dismiss it.
   */
  ProgressDialog progress;
  AppPreferenceData appPreferenceData;

  public NewCarDetailAdapter(List<NewCarDetailDataModel> newCarDetailDataModelList, Context context) {
    this.newCarDetailDataModelList = newCarDetailDataModelList;
    this.context = context;
    queue = Volley.newRequestQueue(context);
    progress = new ProgressDialog(context);
    appPreferenceData = new AppPreferenceData(context);
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new_car_variants, parent, false);
    return new MyViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(final MyViewHolder holder, int position) {
    holder.newCarDetailDataModel = newCarDetailDataModelList.get(position);

    holder.newCarName.setText(holder.newCarDetailDataModel.getVariant());
    // A price that is not numeric throws NumberFormatException here, and a null price throws
    // NullPointerException, before any view is bound.
    double carPrice = Double.parseDouble(holder.newCarDetailDataModel.getPrice());
    // DecimalFormat groups by the last interval in the pattern, which is three digits, and keeps
    // at most two decimals without trailing zeros: 1234567.5 gives "1,234,567.5" and 500000.0
    // gives "500,000".
    DecimalFormat decimalFormat = new DecimalFormat("#,##,##,###.##");
    holder.newCarPrice.setText(context.getString(R.string.rs) + " " + decimalFormat.format(carPrice));
    holder.newCarFuel.setText(holder.newCarDetailDataModel.getFuelType());

    holder.btnEnquiry.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A non-empty stored number means the user can enquire straight away, after confirming the
        // dialog below.
        if (!appPreferenceData.getStoredValue(AppPreferenceData.UserMobileNumber).equalsIgnoreCase("")) {
          AlertDialog.Builder builder = new AlertDialog.Builder(context);
          builder.setCancelable(false);
          builder.setMessage("You will receive calls from Gallazo and/or it's partners for requested service.");
          builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // The model is read from the holder when the button is clicked, so after recycling
              // it is the item last bound to this row, not the one from an earlier bind.
              EnquiryAPICall(holder.newCarDetailDataModel);
            }
          });
          // A null listener on "No" just closes the dialog without sending anything.
          builder.setNegativeButton("No", null);
          builder.create().show();
        } else {
          // With no stored number, any verified flag other than exactly 1 sends the user to change
          // the number, and 1 shows the add-number prompt.
          if (appPreferenceData.getStoredLongValue(AppPreferenceData.MobileNoVerified) != 1) {
            Intent intent = new Intent(context, ChangeMobileNumberActivity.class);
            // This throws ClassCastException if the adapter was built with a non-Activity context.
            Activity activity = (Activity) context;
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
          }else {
            mobileNoAlertBox();
          }
        }
      }
    });

    holder.cardView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(context, NewCarSpecificationActivity.class);
        // Only the variant ID is passed, under the key "variantID".
        intent.putExtra("variantID", holder.newCarDetailDataModel.getVariantID());
        Activity activity = (Activity) context;
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
      }
    });

  }

  @Override
  public int getItemCount() {
    return newCarDetailDataModelList.size();
  }

  public class MyViewHolder extends RecyclerView.ViewHolder {
    TextView newCarName, newCarPrice, newCarFuel;
    Button btnEnquiry;
    View cardView;
    NewCarDetailDataModel newCarDetailDataModel;

    public MyViewHolder(View itemView) {
      super(itemView);
      cardView = itemView;
      newCarName = (TextView) itemView.findViewById(R.id.txtv_similar_new_car_name);
      newCarPrice = (TextView) itemView.findViewById(R.id.txtv_similar_new_car_price);
      newCarFuel = (TextView) itemView.findViewById(R.id.txtv_similar_new_car_fuel);
      btnEnquiry = (Button) itemView.findViewById(R.id.btn_row_simmilar_car_enquire);
    }
  }

  /**
   * Posts an enquiry for this variant as JSON to CarModelEnquiry.
   */
  private void EnquiryAPICall(NewCarDetailDataModel newCarDetailDataModel) {
    // Not cancelable, so the user cannot close it by hand; only a response or an error listener
    // dismisses it.
    progress.setCancelable(false);
    progress.setMessage("Wait while loading...");
    progress.show();

    JSONObject jsonObject = new JSONObject();
    // If any put fails, only a stack trace is printed and the request still goes out with the
    // fields added so far.
    try {
      jsonObject.put("apiKey", "YOUR_API_KEY");
      jsonObject.put("varientID", newCarDetailDataModel.getVariantID());
      jsonObject.put("userid", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
      // Latitude and longitude are read from preferences as floats and sent as numbers.
      jsonObject.put("latitude", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude));
      jsonObject.put("longitude", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude));
      jsonObject.put("message", "");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // The body is serialised once and held in a final local so the anonymous request below can
    // return it from getBody.
    final String mRequestBody = jsonObject.toString();

    StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "CarModelEnquiry", new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        progress.dismiss();
        try {
          JSONObject jsonObject = new JSONObject(response);
          // Only a status equal to RawData.SUCCESS counts as accepted; any other status shows the
          // generic error toast. If the response is not valid JSON or has no status, only a stack
          // trace is printed and the user sees nothing beyond the dismissed progress dialog.
          if (jsonObject.getInt("status") == RawData.SUCCESS) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Your request is received.\nYou will receive a call soon...");
            builder.setPositiveButton("Ok", null);
            builder.create().show();
          } else {
            Toast.makeText(context, context.getString(R.string.oops_something_wrong), Toast.LENGTH_SHORT).show();
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // This runs for any Volley failure, including a timeout once the retry policy gives up.
        progress.dismiss();
        Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
      }
    }) {
      @Override
      public byte[] getBody() throws AuthFailureError {
        // String.getBytes() uses the platform default charset.
        return mRequestBody.getBytes();
      }

      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        // These headers and getBodyContentType both declare the body as JSON.
        Map<String, String> params = new HashMap<String, String>();
        params.put("Content-Type", "application/json");
        return params;
      }

      @Override
      public String getBodyContentType() {
        return "application/json";
      }
    };

    // The retry policy is shared from RawData, so the timeout and retry count match the other
    // requests that use it.
    stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
    queue.add(stringRequest);
  }

  /**
   * Reached only when no number is stored and the verified flag equals 1. "Add" opens the profile
   * screen and "Cancel" just closes the dialog.
   */
  private void mobileNoAlertBox() {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
    alertDialog.setMessage("Please add your mobile no.");
    alertDialog.setNegativeButton("Cancel", null);
    alertDialog.setPositiveButton("Add", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(context, MyProfileActivity.class);
        Activity activity = (Activity) context;
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
      }
    });
    alertDialog.create().show();
  }

}
