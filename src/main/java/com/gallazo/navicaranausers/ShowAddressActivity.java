/*
 * Shows the saved addresses held in RawData as a vertical list and hands the user's choice back
 * through RawData. Tapping a row stores its address in RawData and closes the screen. Tapping its
 * edit label stores the address too, then opens AddressActivity with the row's position. The add
 * button opens AddressActivity with position -1. Both routes into AddressActivity close this list.
 * A disclaimer line below the list links to PrivacyPolicyActivity.
 */
package com.gallazo.navicaranausers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.MyAddressDataModel;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

import java.util.List;

public class ShowAddressActivity extends AppCompatActivity {

    Context context;
    Button btnAddAddress;
    RecyclerView recyclerViewAddress;
    ShowMyAddressAdapter showMyAddressAdapter;
    RequestQueue queue;
    AppPreferenceData appPreferenceData;
    ProgressDialog progress;
    TextView txtvDisclaimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default handler for uncaught exceptions with one bound to this screen; it
        // is set before any view work, so failures during setup reach it too.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(ShowAddressActivity.this));
        context=this;
        setContentView(R.layout.activity_address_show);
        // Shows the up arrow, whose press arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // init has to run first, because showAllAddressAPICall sets its adapter on the
        // RecyclerView that init looks up.
        init();
        showAllAddressAPICall();
    }

    private void init() {
        btnAddAddress=findViewById(R.id.btn_add_new_address);
        txtvDisclaimer=findViewById(R.id.txtv_address_disclaimer);
        recyclerViewAddress=findViewById(R.id.recycler_view_address);
        // Vertical and not reversed, so the first address in the list is drawn at the top.
        LinearLayoutManager layoutManager=new LinearLayoutManager(context,LinearLayoutManager.VERTICAL, false);
        recyclerViewAddress.setLayoutManager(layoutManager);
        btnAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,AddressActivity.class);
                // -1 asks for a new address; edits pass a row position from 0 upward instead.
                intent.putExtra("EditPosition",-1);
                startActivity(intent);
                // The list closes, so any later visit needs a new instance, whose onCreate reads
                // RawData's list again.
                finish();
                // Called after startActivity and finish so the slide animation applies to this
                // transition.
                overridePendingTransition(R.anim.animation_right,R.anim.animation_left);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // API level 24 or later takes an explicit HTML mode
            txtvDisclaimer.setText(Html.fromHtml("* Disclaimer: Service center may update timing slot.<br/><u><font color=\"blue\">Terms & Condition</font></u>", Html.FROM_HTML_MODE_COMPACT));
        }else {
            // Before API level 24 only the one-argument form exists.
            txtvDisclaimer.setText(Html.fromHtml("* Disclaimer: Service center may update timing slot.<br/><u><font color=\"blue\">Terms & Condition</font></u>"));
        }

        txtvDisclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,PrivacyPolicyActivity.class);
                // Passes the same toActivity value of 1 that the sign-up screen sends.
                intent.putExtra("toActivity", 1);
                startActivity(intent);
                overridePendingTransition( R.anim.animation_right, R.anim.animation_left );
            }
        });
    }

    /**
     * Reads whatever list RawData returns at this moment; nothing here waits on a request.
     */
    private void showAllAddressAPICall() {
        showMyAddressAdapter =new ShowMyAddressAdapter(RawData.getMyAllAddressDataModelList(),context);
        recyclerViewAddress.setAdapter(showMyAddressAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            overridePendingTransition( R.anim.animation_back_right,R.anim.animation_back_left );
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);

    }

    /**
     * Binds each MyAddressDataModel to one row and wires the row's two tap targets.
     */
    public class ShowMyAddressAdapter extends RecyclerView.Adapter<ShowMyAddressAdapter.MyViewHolder> {

        Context context;
        List<MyAddressDataModel> myAddressDataModelList;
        /**
         * One builder string shared by every bind; each bind starts it again with an assignment,
         * so no text carries over between rows.
         */
        String message="";
        public ShowMyAddressAdapter(List<MyAddressDataModel> myAddressDataModelList, Context context){
            this.context=context;
            this.myAddressDataModelList=myAddressDataModelList;
        }

        @Override
        public ShowMyAddressAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_address_show, parent, false);

            return new ShowMyAddressAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ShowMyAddressAdapter.MyViewHolder holder, final int position) {
            // The holder keeps its row's model so the click listeners below act on the address
            // currently shown, not one captured earlier.
            holder.myAddressDataModel=myAddressDataModelList.get(position);
            holder.myName.setText(holder.myAddressDataModel.getMyName());
            message=holder.myAddressDataModel.getMyAddressLine1();
            message+=holder.myAddressDataModel.getMyLandMark().equalsIgnoreCase("")?"": ", "+holder.myAddressDataModel.getMyLandMark();
            message+=", "+holder.myAddressDataModel.getMyCity();
            holder.myAddressLine1.setText(message);
            holder.myPinCode.setText(holder.myAddressDataModel.getMyPinCode());
            // Both numbers share one view on separate lines; an empty alternate number leaves only
            // a trailing line break.
            holder.myMobileNo.setText(holder.myAddressDataModel.getMyMobileNo()+"\n"+holder.myAddressDataModel.getMyAlternateMobileNo());

            holder.txtvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the row's model in RawData before leaving, alongside the position
                    // sent in the intent.
                    RawData.setMyAddressDataModel(holder.myAddressDataModel);
                    Intent intent=new Intent(context,AddressActivity.class);
                    // The position is the one fixed when this row was bound.
                    intent.putExtra("EditPosition",position);
                    startActivity(intent);
                    finish();
                    overridePendingTransition( R.anim.animation_right,R.anim.animation_left );
                }
            });

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the whole row selects it: the choice stays in RawData and the
                    // screen beneath regains focus.
                    RawData.setMyAddressDataModel(holder.myAddressDataModel);
                    finish();
                    overridePendingTransition( R.anim.animation_back_right,R.anim.animation_back_left );

                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows the list's size, but this adapter is never notified of later
            // changes to it.
            return myAddressDataModelList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            /**
             * The row's root view, which takes the select tap.
             */
            View cardView;
            MyAddressDataModel myAddressDataModel;
            TextView myName,myAddressLine1,myPinCode,myMobileNo,txtvEdit;


            public MyViewHolder(View itemView) {
                super(itemView);
                cardView = itemView;
                myName = (TextView) itemView.findViewById(R.id.txtv_row_address_user_name);
                myAddressLine1 = (TextView) itemView.findViewById(R.id.txtv_row_address_user_address_line_1);
                myPinCode = (TextView) itemView.findViewById(R.id.txtv_row_address_user_pin_code);
                myMobileNo = (TextView) itemView.findViewById(R.id.txtv_row_address_user_mobile_no);
                txtvEdit= itemView.findViewById(R.id.txtv_row_address_edit_option);
            }
        }
    }
}
