/*
 * Shows a list of name/value items in a RecyclerView in one of two forms chosen by the section
 * number. Section 0 gives a vertical list of spec rows, and any other number gives a three-column
 * grid of colour swatches whose fill comes from each item's id. newInstance copies the list into
 * the arguments Bundle; onCreateView reads it back and picks the layout manager and adapter, which
 * both take the same list.
 */
package com.gallazo.fragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallazo.data.NameValueDataModel;
import com.gallazo.navicarnausers.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NewCarOverviewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewCarOverviewFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_LIST = "list";
    /**
     * Read back from the arguments in onCreateView and handed to whichever adapter is chosen.
     */
    List<NameValueDataModel> overViewList;
    RecyclerView recyclerView;
    View rootView;




    public NewCarOverviewFragment() {
        // Required empty public constructor
    }


    public static NewCarOverviewFragment newInstance(int sectionNumber,List<NameValueDataModel> nameValueDataModelList) {
        NewCarOverviewFragment fragment = new NewCarOverviewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        // putSerializable takes a Serializable, which ArrayList is and the List interface is not,
        // hence the copy.
        args.putSerializable(ARG_LIST, new ArrayList<>(nameValueDataModelList));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_new_car_specification, container, false);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_overview);
        // getArguments is filled only by newInstance, so the fragment must be created through it;
        // the cast assumes the list newInstance wrote.
        overViewList = (List<NameValueDataModel>) getArguments().getSerializable(ARG_LIST);

        // Example: newInstance(0, list) gives vertical spec rows, while newInstance(1, list), or
        // any other nonzero number, gives the three-column colour grid.
        if(getArguments().getInt(ARG_SECTION_NUMBER) == 0){
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            NewCarOverviewAdapter mAdapter = new NewCarOverviewAdapter(overViewList,getContext());
            recyclerView.setAdapter(mAdapter);
        }else{
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(),3);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            NewCarColorAdapter mAdapter = new NewCarColorAdapter(overViewList,getContext());
            recyclerView.setAdapter(mAdapter);
            // Only the colour grid gets this background; the spec list keeps the one from the
            // layout.
            recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.background_car_color));
        }
        return rootView;
    }

    public class NewCarOverviewAdapter extends RecyclerView.Adapter<NewCarOverviewAdapter.MyViewHolder>{

        List<NameValueDataModel> nameValueDataModelList;
       Context context;

        public NewCarOverviewAdapter(List<NameValueDataModel> nameValueDataModelList,Context context){
            this.context = context;
            this.nameValueDataModelList = nameValueDataModelList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_car_specification,parent,false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The holder keeps the bound item so the row can reach it later without a lookup by
            // position.
            holder.nameValueDataModel = nameValueDataModelList.get(position);
            holder.txtvSpecHeader.setText(holder.nameValueDataModel.getName());
            holder.txtvSpecValue.setText(holder.nameValueDataModel.getValue());
        }

        @Override
        public int getItemCount() {
            return nameValueDataModelList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder{

            TextView txtvSpecHeader, txtvSpecValue;
            NameValueDataModel nameValueDataModel;

            /**
             * Margins are set once when the holder is built, not on each bind; setMargins takes
             * pixels, so the heading is indented 16 px on the left and the value 16 px on the
             * right.
             */
            public MyViewHolder(View itemView) {
                super(itemView);
                txtvSpecHeader = (TextView)itemView.findViewById(R.id.txtv_row_spec_heading);
                txtvSpecValue = (TextView)itemView.findViewById(R.id.txtv_row_spec);
                LinearLayout.LayoutParams layoutParamsHeader = (LinearLayout.LayoutParams)txtvSpecHeader.getLayoutParams();
                layoutParamsHeader.setMargins(16,0,0,0);
                txtvSpecHeader.setLayoutParams(layoutParamsHeader);
                LinearLayout.LayoutParams layoutParamsChild = (LinearLayout.LayoutParams)txtvSpecValue.getLayoutParams();
                layoutParamsChild.setMargins(0,0,16,0);
                txtvSpecValue.setLayoutParams(layoutParamsChild);
            }
        }
    }


    public class NewCarColorAdapter extends RecyclerView.Adapter<NewCarColorAdapter.MyViewHolder>{

        List<NameValueDataModel> nameValueDataModelList;
        Context context;

        public NewCarColorAdapter(List<NameValueDataModel> nameValueDataModelList,Context context){
            this.context = context;
            this.nameValueDataModelList = nameValueDataModelList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_car_color,parent,false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.nameValueDataModel = nameValueDataModelList.get(position);
            // Setting the resource on each bind puts the circle back before its colour is changed.
            // The cast requires shape_circle to inflate as a GradientDrawable, and the item's id
            // is read as a packed ARGB colour, so 0xFFFF0000 fills opaque red.
            holder.viewColor.setBackgroundResource(R.drawable.shape_circle);
            ((GradientDrawable)holder.viewColor.getBackground()).setColor(holder.nameValueDataModel.getId());
            holder.txtvColorName.setText(holder.nameValueDataModel.getName());
        }

        @Override
        public int getItemCount() {
            return nameValueDataModelList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder{

            /**
             * A plain View used only as the swatch whose background carries the colour.
             */
            View viewColor;
            TextView txtvColorName;
            NameValueDataModel nameValueDataModel;

            public MyViewHolder(View itemView) {
                super(itemView);
                viewColor = itemView.findViewById(R.id.view_car_color);
                txtvColorName = (TextView)itemView.findViewById(R.id.txtv_new_car_card_color_name);
            }
        }
    }

}
