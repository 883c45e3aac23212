/*
 * Adapts a list of new-car detail models to color cards, inflating one card_new_car_color layout
 * per list entry. Each holder finds the color and color-name text views and gives the color view
 * the Material Icons font. Binding reads the entry for its position but writes nothing into these
 * views.
 */
package com.gallazo.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallazo.data.NewCarDetailDataModel;
import com.gallazo.navicarnausers.R;

import java.util.List;

/**
 * adapter class showing the color cards of a new car
 */
public class NewCarColorAdapter extends RecyclerView.Adapter<NewCarColorAdapter.MyViewHolder> {

    List<NewCarDetailDataModel> newCarDetailDataModelList;
    /**
     * The field is static, so all instances share it; each new holder reloads the font from assets
     * and overwrites it.
     */
    static Typeface typeface;

    public NewCarColorAdapter (List<NewCarDetailDataModel> modelList) {
        newCarDetailDataModelList = modelList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_new_car_color, parent, false);
        return new MyViewHolder(v);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NewCarDetailDataModel newCarDetailDataModel = newCarDetailDataModelList.get(position);
    }

    @Override
    public int getItemCount() {
        return newCarDetailDataModelList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtvnewCarColor;
        TextView txtvNewCarColorName;

        public MyViewHolder(View itemView) {
            super(itemView);
            // The Material Icons font makes this text view draw icon glyphs instead of letters.
            typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/MaterialIcons-Regular.ttf");
            ((TextView)itemView.findViewById(R.id.txtv_new_car_card_color_show)).setTypeface(typeface);
            txtvnewCarColor = (TextView) itemView.findViewById(R.id.txtv_new_car_card_color_show);
            txtvNewCarColorName = (TextView) itemView.findViewById(R.id.txtv_new_car_card_color_name);
        }
    }
}
