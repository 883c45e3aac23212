/*
 * Shows a list of orders in a RecyclerView, where each non-null entry becomes an order card and
 * each null entry becomes an indeterminate progress row. getItemViewType picks the row kind from
 * the list entry, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * fills the card text and wires a click that opens one of two screens depending on the order's
 * status ID. The list is kept by reference, so changes to it appear after the usual RecyclerView
 * notify calls. The context must be an Activity, because clicks start activities from it.
 */
package com.gallazo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallazo.data.MyOrdersDataModel;
import com.gallazo.data.RawData;
import com.gallazo.navicaranausers.OrderConfirmationActivity;
import com.gallazo.navicaranausers.OrderSummeryDetailsActivity;
import com.gallazo.navicarnausers.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class MyOrdersListAdapter extends RecyclerView.Adapter<MyOrdersListAdapter.MyViewHolder> {

    /**
     * View-type codes returned by getItemViewType: a null list entry maps to LOAD_MORE_VIEW (0)
     * and any other entry maps to CARD_VIEW (1).
     */
    static final int LOAD_MORE_VIEW = 0;
    static final int CARD_VIEW = 1;
    List<MyOrdersDataModel> myOrdersDataModelList;
    Context context;
    /**
     * One formatter is shared by all bindings, and SimpleDateFormat is not thread-safe, so only
     * the thread that binds rows may use it. The pattern gives a two-digit day, a short month name
     * in the default locale and a four-digit year.
     */
    SimpleDateFormat sDFUserFormat;

    public MyOrdersListAdapter(List<MyOrdersDataModel> myOrdersDataModels, Context context) {
        myOrdersDataModelList = myOrdersDataModels;
        this.context = context;

        // SimpleDateformat for User format
        sDFUserFormat = new SimpleDateFormat("dd MMM yyyy");

    }

    @Override
    public int getItemViewType(int position) {
        // A null placeholder at, say, the last position yields LOAD_MORE_VIEW, so the progress row
        // appears there; getItemCount counts it like any order.
        return myOrdersDataModelList.get(position) == null ? LOAD_MORE_VIEW : CARD_VIEW;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than CARD_VIEW, not only LOAD_MORE_VIEW, gets the progress row
        // layout.
        if( CARD_VIEW== viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_order_list, parent, false);
            return new MyOrderCard(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_progressbar, parent, false);

            return new ProgressViewHolder(v);
        }

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        if(holder instanceof MyOrderCard) {
            final MyOrderCard cardHolder = (MyOrderCard) holder;
            // The model is stored on the holder, and the click listener reads it at click time, so
            // a click always uses the order last bound to this holder, even after recycling. The
            // cost shows the R.string.rs text, a space and the total only when appointmentID is 0;
            // any other ID shows the fixed "AMC Order" label. The date is passed as a Long, which
            // SimpleDateFormat.format reads as milliseconds since the epoch in the device time
            // zone.
            cardHolder.myOrdersDataModel = myOrdersDataModelList.get(position);

            // set order id
            holder.txtvOrderID.setText(cardHolder.myOrdersDataModel.getOrderCode());

            // set order status
            holder.txtvOrderStatus.setText(cardHolder.myOrdersDataModel.getOrderStatus());

            // set service center name
            holder.txtvServiceCenterName.setText(cardHolder.myOrdersDataModel.getOrderServiceCenterName());

            // set total service
            holder.txtvTotalServices.setText(String.valueOf(cardHolder.myOrdersDataModel.getOrderTotalService()));

            // set total parts
            holder.txtvTotalParts.setText(String.valueOf(cardHolder.myOrdersDataModel.getOrderTotalParts()));

            // set total addons
            holder.txtvTotalAdOns.setText(String.valueOf(cardHolder.myOrdersDataModel.getOrderTotalAdOns()));

            // set total cost
            if (cardHolder.myOrdersDataModel.getAppointmentID() == 0)
                holder.txtvSubTotal.setText(context.getString(R.string.rs) +" "+
                        cardHolder.myOrdersDataModel.getOrderTotalCost());
            else holder.txtvSubTotal.setText("AMC Order");

            // set order date
            holder.txtvOrderDate.setText(sDFUserFormat.format(Long.valueOf(cardHolder.myOrdersDataModel.getOrderDate())));

            // Each bind replaces the holder's previous listener, so only one click handler is
            // active per row.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Orders whose status ID is anything but 13 open the details screen; status 13
                    // opens the confirmation screen with the order's fields passed as extras.
                    if(cardHolder.myOrdersDataModel.getOrderStatusID() != 13){
                        // The details screen gets the order through RawData; this intent carries
                        // no extras.
                        RawData.setSelectedMyOrdersDataModel(cardHolder.myOrdersDataModel);
                        Intent intentOrderDetailActivity = new Intent(context, OrderSummeryDetailsActivity.class);
                        // This cast throws ClassCastException at click time if the adapter was
                        // built with a context that is not an Activity.
                        Activity activity = (Activity) context;
                        activity.startActivity(intentOrderDetailActivity);
                        // Must follow startActivity so that the right and left slide animations
                        // replace the default transition.
                        activity.overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                    }else {
                        Intent intentorderConfirmation = new Intent(context,
                                OrderConfirmationActivity.class);
                        intentorderConfirmation.putExtra("deleteTempCart", false);
                        // The order ID is sent as a String, while the other extras keep the types
                        // their getters return.
                        intentorderConfirmation.putExtra("orderID", String.valueOf(
                                cardHolder.myOrdersDataModel.getOrderID()
                        ));
                        intentorderConfirmation.putExtra("orderCode",
                                cardHolder.myOrdersDataModel.getOrderCode());
                        intentorderConfirmation.putExtra("serviceCenterName",
                                cardHolder.myOrdersDataModel.getOrderServiceCenterName());
                        intentorderConfirmation.putExtra("appointmentID",
                                cardHolder.myOrdersDataModel.getAppointmentID());
                        // isAMC uses the same appointmentID != 0 test that chose the "AMC Order"
                        // label during binding.
                        intentorderConfirmation.putExtra("isAMC",
                                cardHolder.myOrdersDataModel.getAppointmentID() != 0);
                        intentorderConfirmation.putExtra("serviceCarID",
                                cardHolder.myOrdersDataModel.getUserCarID());
                        Activity activity = (Activity) context;
                        activity.startActivity(intentorderConfirmation);
                        activity.overridePendingTransition(R.anim.animation_right,
                                R.anim.animation_left);
                    }
                }
            });
        }else {
            ((ProgressViewHolder)holder).progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemCount() {
        return myOrdersDataModelList.size();
    }

    /**
     * This holds the fields for both row kinds.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Both row kinds share these fields on the base class. MyOrderCard fills cardView and the
         * text views, ProgressViewHolder fills only progressBar, and the remaining fields stay
         * null for that holder.
         */
        View cardView;
        TextView txtvOrderID;
        TextView txtvOrderDate;
        TextView txtvOrderStatus;
        TextView txtvServiceCenterName;
        TextView txtvTotalServices;
        TextView txtvTotalParts;
        TextView txtvTotalAdOns;
        TextView txtvSubTotal;
        ProgressBar progressBar;

        public MyViewHolder(View itemView) {
            super(itemView);
        }

    }

    public class MyOrderCard extends MyViewHolder {
        MyOrdersDataModel myOrdersDataModel;


        public MyOrderCard(View itemView) {
            super(itemView);

            // The whole row view is the click target.
            cardView = itemView;

            // order id field
            txtvOrderID = (TextView) itemView.findViewById(R.id.txtv_order_id);

            // order date field
            txtvOrderDate = (TextView) itemView.findViewById(R.id.txtv_order_date);

            // order status field
            txtvOrderStatus = (TextView) itemView.findViewById(R.id.txtv_order_status);

            // service center name field
            txtvServiceCenterName = (TextView) itemView.findViewById(R.id.txtv_service_center_name);

            // total service field
            txtvTotalServices = (TextView) itemView.findViewById(R.id.txtv_total_services);

            // total parts field
            txtvTotalParts = (TextView) itemView.findViewById(R.id.txtv_total_parts);

            // total addons field
            txtvTotalAdOns = (TextView) itemView.findViewById(R.id.txtv_total_ad_ons);

            // subtotal field
            txtvSubTotal = (TextView) itemView.findViewById(R.id.txtv_order_total_cost);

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


    public OnLoadMoreListener onLoadMoreListener;

    /**
     * Replaces any earlier listener; null is accepted and simply clears the field.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
}
