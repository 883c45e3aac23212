/*
 * Binds a list of service-centre reviews to rows showing customer name, date, title, message and
 * star rating, and passes a tapped row's review to the fragment's interaction listener. Each
 * holder finds its views once, then onBindViewHolder refills them with the review at the bound
 * position.
 */
package com.gallazo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gallazo.data.ServiceCentreReviewsDataModel;
import com.gallazo.navicaranausers.ServiceCentreReviewFragment;
import com.gallazo.navicarnausers.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class ServiceCentreReviewRecyclerViewAdapter extends RecyclerView.Adapter<ServiceCentreReviewRecyclerViewAdapter.ViewHolder> {

    private final List<ServiceCentreReviewsDataModel> mValues;
    private final ServiceCentreReviewFragment.OnListFragmentInteractionListener mListener;
    /**
     * Static, so each new adapter replaces the one formatter that all instances share; the pattern
     * gives day, short month name and four-digit year in the default locale.
     */
    public static SimpleDateFormat sdfUserDate;

    public ServiceCentreReviewRecyclerViewAdapter(List<ServiceCentreReviewsDataModel> items, ServiceCentreReviewFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        sdfUserDate = new SimpleDateFormat("dd MMM yyyy");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_service_centre_reviews_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.txtCustName.setText(String.valueOf(mValues.get(position).getCustomerName()));
        // SimpleDateFormat.format accepts a Date or a Number here; any other type throws
        // IllegalArgumentException.
        holder.txtDate.setText(sdfUserDate.format(mValues.get(position).getDate()));
        holder.txtTitle.setText(mValues.get(position).getTitle());
        holder.txtMessage.setText(mValues.get(position).getMessage());
        holder.ratingBar.setRating(mValues.get(position).getRating());

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener means taps are ignored. The review passed on is holder.mItem,
                // the one bound to this holder most recently.
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView txtCustName, txtDate, txtTitle, txtMessage;
        public final RatingBar ratingBar;
        public ServiceCentreReviewsDataModel mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            txtCustName = (TextView) view.findViewById(R.id.txt_row_reviews_cust_name);
            txtDate = (TextView) view.findViewById(R.id.txt_row_reviews_date);
            txtTitle = (TextView) view.findViewById(R.id.txt_row_reviews_title);
            txtMessage = (TextView) view.findViewById(R.id.txt_row_reviews_message);
            ratingBar = (RatingBar) view.findViewById(R.id.rating_row_reviews);
        }

        @Override
        public String toString() {
            // Appends the customer name in quotes to the default holder description, which helps
            // when logging holders.
            return super.toString() + " '" + txtCustName.getText() + "'";
        }
    }
}
