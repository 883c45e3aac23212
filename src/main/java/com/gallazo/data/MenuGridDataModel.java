/*
 * Describes one home-screen grid tile as a string resource ID, an image resource ID and an
 * optional Intent. It also supplies the fixed tile list and a RecyclerView adapter that displays
 * it. Given a Context, the adapter fills its list from getMenus. Each bind stores the tile in its
 * holder, and a tap starts the tile's Intent, or shows a short toast when the Intent is null.
 */
package com.gallazo.data;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallazo.navicarnausers.R;

import java.util.ArrayList;
import java.util.List;

public class MenuGridDataModel {
    /**
     * A string resource ID, not text; TextView.setText(int) looks it up.
     */
    int stringTitle;
    int resID;
    /**
     * Null means the tile has no destination, and a tap shows the toast instead.
     */
    Intent intent;

    /**
     * All six tiles get the same icon, the same title and a null Intent, so tapping any of them
     * shows the toast. To add a destination, set an Intent on the matching tile here.
     */
    public static List<MenuGridDataModel> getMenus(Context context){
        List<MenuGridDataModel> list=new ArrayList<>();
        MenuGridDataModel gridDataModel=new MenuGridDataModel();
        gridDataModel.setResID(R.mipmap.ic_launcher);
        gridDataModel.setStringTitle(R.string.title_activity_home);
        gridDataModel.setIntent(null);
        list.add(gridDataModel);

        MenuGridDataModel gridDataModel1=new MenuGridDataModel();
        gridDataModel1.setIntent(null);
        gridDataModel1.setResID(R.mipmap.ic_launcher);
        gridDataModel1.setStringTitle(R.string.title_activity_home);
        list.add(gridDataModel1);

        MenuGridDataModel gridDataModel2=new MenuGridDataModel();
        gridDataModel2.setIntent(null);
        gridDataModel2.setResID(R.mipmap.ic_launcher);
        gridDataModel2.setStringTitle(R.string.title_activity_home);
        list.add(gridDataModel2);

        MenuGridDataModel gridDataModel3=new MenuGridDataModel();
        gridDataModel3.setIntent(null);
        gridDataModel3.setResID(R.mipmap.ic_launcher);
        gridDataModel3.setStringTitle(R.string.title_activity_home);
        list.add(gridDataModel3);

        MenuGridDataModel gridDataModel4=new MenuGridDataModel();
        gridDataModel4.setIntent(null);
        gridDataModel4.setResID(R.mipmap.ic_launcher);
        gridDataModel4.setStringTitle(R.string.title_activity_home);
        list.add(gridDataModel4);

        MenuGridDataModel gridDataModel5=new MenuGridDataModel();
        gridDataModel5.setIntent(null);
        gridDataModel5.setResID(R.mipmap.ic_launcher);
        gridDataModel5.setStringTitle(R.string.title_activity_home);
        list.add(gridDataModel5);
        return list;
    }

    public int getStringTitle() {
        return stringTitle;
    }

    public void setStringTitle(int stringTitle) {
        this.stringTitle = stringTitle;
    }

    public int getResID() {
        return resID;
    }

    public void setResID(int resID) {
        this.resID = resID;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public static class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder>{
        List<MenuGridDataModel> list;
        Context context;

        /**
         * Leaves both list and context null. getItemCount and the click handler need them, so only
         * the Context constructor gives a usable adapter.
         */
        public MenuAdapter() {
        }

        public MenuAdapter(Context context) {
            this.context = context;
            // The list is built once here and is never replaced afterwards.
            this.list = MenuGridDataModel.getMenus(this.context);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public MenuGridDataModel getItem(int position){
            return list.get(position);
        }

        @Override
        public MenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_grid_menu, parent, false);
            return new MenuAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MenuAdapter.ViewHolder holder, int position) {
            // The holder keeps the bound model because its click listener, set once in the
            // constructor, reads dataModel at tap time. A recycled holder therefore acts on
            // whichever tile it was last bound to.
            holder.dataModel = getItem(position);
            holder.title.setText(getItem(position).getStringTitle());
            holder.img.setImageResource(getItem(position).getResID());
        }


        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView){
            super.onAttachedToRecyclerView(recyclerView);
        }

        /**
         * An inner, non-static class, so the click listener can reach the adapter's context to
         * start activities and show toasts.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            MenuGridDataModel dataModel;
            TextView title;
            ImageView img;

            public ViewHolder(final View itemView) {
                super(itemView);
                title=(TextView)itemView.findViewById(R.id.txt_home_grid_row);
                img=(ImageView)itemView.findViewById(R.id.img_home_grid_row);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(dataModel.getIntent()!=null){
                            context.startActivity(dataModel.getIntent());
                        }else{
                            Toast.makeText(context, "In progress..!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        }
    }
}
