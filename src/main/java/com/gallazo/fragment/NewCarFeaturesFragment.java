/*
 * Shows car features as an expandable list whose header rows each open onto name/value rows, with
 * the click listener keeping one group open at a time. newInstance flattens the header-to-children
 * map into a list of child lists in header order and stores both lists in the arguments Bundle.
 * onCreateView reads them back, rebuilds the map on the read-back headers and hands it to the
 * inner adapter, which builds group and child rows from the same row layout. lastExpandedPosition
 * is shared between the click listener and the first expansion of group 0.
 */
package com.gallazo.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallazo.data.NameValueDataModel;
import com.gallazo.navicarnausers.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class NewCarFeaturesFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read in onCreateView; the section number is stored
     * but never read in this class.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_HEADER_LIST = "header_list";
    private static final String ARG_CHILD_LISTS = "child_lists";
    /**
     * Read back from the arguments Bundle, which keeps the child lists in header order. The map is
     * built again on the headers read back, so its lookups hold after the Bundle was parcelled.
     */
    List<NameValueDataModel> headerNameValueList;
    HashMap<NameValueDataModel,List<NameValueDataModel>> childItemNameValueList;
    ExpandableListView expandableListView;
    /**
     * Starts at 0 to match the group onCreateView expands first, so the first click collapses that
     * group; only the click listener changes it.
     */
    int lastExpandedPosition = 0;

    public NewCarFeaturesFragment() {
        // Required empty public constructor
    }


    /**
     * Child lists are gathered by walking headerList, so their order follows the headers and not
     * the map's iteration order.
     */
    public static NewCarFeaturesFragment newInstance(int sectionNumber, List<NameValueDataModel> headerList, HashMap<NameValueDataModel,List<NameValueDataModel>> childList) {
        NewCarFeaturesFragment fragment = new NewCarFeaturesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        ArrayList<List<NameValueDataModel>> childLists = new ArrayList<>();
        for (NameValueDataModel header : headerList) {
            childLists.add(childList.get(header));
        }
        // putSerializable takes a Serializable, which ArrayList is and the List interface is not,
        // hence the copy.
        args.putSerializable(ARG_HEADER_LIST, new ArrayList<>(headerList));
        args.putSerializable(ARG_CHILD_LISTS, childLists);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_new_car_features, container, false);
        expandableListView = (ExpandableListView)view.findViewById(R.id.features_expandable_list);
        // Collapses the group opened last, then expands the clicked one with animation and scrolls
        // it into place. Returning true consumes the click, so the list's own expand/collapse
        // toggle never runs: clicking the group already open collapses and reopens it instead of
        // closing it.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                expandableListView.collapseGroup(lastExpandedPosition);
                expandableListView.expandGroup(groupPosition,true);
                lastExpandedPosition = groupPosition;
                expandableListView.setSelectedGroup(groupPosition);
                return true;
            }
        });

        // getArguments is filled only by newInstance, so the fragment must be created through it;
        // the unchecked casts assume the types newInstance wrote.
        headerNameValueList = (List<NameValueDataModel>) getArguments().getSerializable(ARG_HEADER_LIST);
        List<List<NameValueDataModel>> childLists = (List<List<NameValueDataModel>>) getArguments().getSerializable(ARG_CHILD_LISTS);
        childItemNameValueList = new HashMap<>();
        // Index i pairs each header with the child list saved at the same position, which is why
        // newInstance wrote the child lists in header order.
        for (int i = 0; i < headerNameValueList.size(); i++) {
            childItemNameValueList.put(headerNameValueList.get(i), childLists.get(i));
        }
        ExpandableMenuList expandableMenuList = new ExpandableMenuList(getContext(),headerNameValueList,childItemNameValueList);
        expandableListView.setAdapter(expandableMenuList);
        expandableListView.expandGroup(0);
        return view;

    }

    /**
     * Children are found by looking up the header object in the map, so NameValueDataModel equals
     * and hashCode must match the map keys.
     */
    public class ExpandableMenuList extends BaseExpandableListAdapter{

        List<NameValueDataModel> headerNameValueList;
        HashMap<NameValueDataModel,List<NameValueDataModel>> childNameValueList;
        Context context;

        public ExpandableMenuList(Context context,List<NameValueDataModel> headerList, HashMap<NameValueDataModel,List<NameValueDataModel>> childList){
            this.context = context;
            headerNameValueList = headerList;
            childNameValueList = childList;
        }

        @Override
        public int getGroupCount() {
            return headerNameValueList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A header with no entry in the map gets null here, and the size call then throws
            // NullPointerException.
            return childNameValueList.get(headerNameValueList.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return headerNameValueList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childNameValueList.get(headerNameValueList.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, so child 0 of every group has id 0; hasStableIds returns
            // false to match.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            // Loads the icon font that draws the expand and collapse glyph strings; it is set on
            // the icon view both when the row is built and on each bind.
            Typeface font = Typeface.createFromAsset(context.getAssets(),"fonts/MaterialIcons-Regular.ttf");
            if(convertView == null){
                LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.row_car_specification,parent,false);
                holder.txtvSpecHeader = (TextView)convertView.findViewById(R.id.txtv_row_spec_heading);
                holder.txtvSpecValue = (TextView)convertView.findViewById(R.id.txtv_row_spec);
                holder.txtvExpandIcon = (TextView)convertView.findViewById(R.id.txtv_row_spec_expand_symbol);
                // Group rows reuse the spec-row layout but hide the value view, show the expand
                // icon, and make the heading black and large.
                holder.txtvSpecHeader.setTextColor(ContextCompat.getColor(context,R.color.black));
                holder.txtvSpecHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.font_large));
                holder.txtvSpecValue.setVisibility(View.GONE);
                holder.txtvExpandIcon.setVisibility(View.VISIBLE);
                holder.txtvExpandIcon.setTypeface(font);
                holder.txtvExpandIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.font_2x_large));
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Picks the glyph from the list's expanded state, so the icon follows collapse and
            // expand calls when the row is rebound.
            if(isExpanded){
                holder.txtvExpandIcon.setText(R.string.icon_collpase);
                holder.txtvExpandIcon.setTypeface(font);
            }
            else {
                holder.txtvExpandIcon.setText(R.string.icon_expand);
                holder.txtvExpandIcon.setTypeface(font);
            }

            NameValueDataModel nameValueDataModel = (NameValueDataModel)getGroup(groupPosition);
            holder.txtvSpecHeader.setText(nameValueDataModel.getName());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();

            if(convertView == null){
                LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.row_car_specification,parent,false);
                holder.txtvSpecHeader = (TextView)convertView.findViewById(R.id.txtv_row_spec_heading);
                holder.txtvSpecValue = (TextView)convertView.findViewById(R.id.txtv_row_spec);
                // The casts require both text views to sit directly in a LinearLayout; setMargins
                // takes pixels, so the heading is indented 16 px on the left and the value 16 px
                // on the right.
                LinearLayout.LayoutParams layoutParamsHeader = (LinearLayout.LayoutParams)holder.txtvSpecHeader.getLayoutParams();
                layoutParamsHeader.setMargins(16,0,0,0);
                holder.txtvSpecHeader.setLayoutParams(layoutParamsHeader);
                LinearLayout.LayoutParams layoutParamsChild = (LinearLayout.LayoutParams)holder.txtvSpecValue.getLayoutParams();
                layoutParamsChild.setMargins(0,0,16,0);
                holder.txtvSpecValue.setLayoutParams(layoutParamsChild);
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder) convertView.getTag();
            }
            NameValueDataModel nameValueDataModel = (NameValueDataModel)getChild(groupPosition,childPosition);
            holder.txtvSpecHeader.setText(nameValueDataModel.getName());
            holder.txtvSpecValue.setText(nameValueDataModel.getValue());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Kept as the row's tag so recycled rows skip findViewById; child rows never set
         * txtvExpandIcon, so it stays null in their holders.
         */
        class ViewHolder {
            TextView txtvSpecHeader, txtvSpecValue, txtvExpandIcon;
        }
    }

}
