/*
 * Lists the stored chat threads for one car and opens a chosen thread in ChatActivity as the
 * owner. onCreate takes the car ID from the intent, and init sets up the RecyclerView. onResume
 * loads the threads from the local database, switches between the list and the no-chat text, and
 * attaches a new adapter. Tapping a row passes its model to ChatActivity through RawData and
 * passes its IDs and buyer name as intent extras.
 */
package com.gallazo.navicaranausers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.gallazo.data.ChatDataModel;
import com.gallazo.data.DatabaseOperations;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class ChatThreadActivity extends AppCompatActivity {

    RecyclerView recyclerView;

    List<ChatDataModel> chatDataModelList;
    ChatThreadAdapter chatThreadAdapter;


    Context context;
    DatabaseOperations databaseOperations;
    TextView txtvNoChat;

    /**
     * -1 when the launching intent has no "UsedCarID" extra; passed unchanged to
     * getBuyerThreadList.
     */
    int usedCarID;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        context = this;
        setContentView(R.layout.activity_chat_thread);

        setTitle(getString(R.string.chats));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        usedCarID = getIntent().getIntExtra("UsedCarID", -1);

        init();
    }

    private void init() {
        databaseOperations = new DatabaseOperations(context);

        txtvNoChat = (TextView) findViewById(R.id.txtv_no_chat);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_chat_list);

        RecyclerView.LayoutManager chatRecyclerLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(chatRecyclerLayoutManager);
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
            overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume so that returning from a chat shows the latest threads.
        chatDataModelList = databaseOperations.getBuyerThreadList(usedCarID);

        // An empty result hides the list and shows the no-chat text instead.
        if (chatDataModelList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            txtvNoChat.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            txtvNoChat.setVisibility(View.VISIBLE);
        }
        chatThreadAdapter = new ChatThreadAdapter(chatDataModelList, context);
        recyclerView.setAdapter(chatThreadAdapter);

        // Ads are initialized and reloaded on each resume, along with the list.
        MobileAds.initialize(context, getString(R.string.AppID));
        mAdView = (AdView) findViewById(R.id.adView_chat_thread);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }

    public class ChatThreadAdapter extends RecyclerView.Adapter<ChatThreadAdapter.MyViewHolder> {

        /**
         * Holds the list loaded in onResume; each resume replaces this adapter with a new one
         * instead of updating it.
         */
        List<ChatDataModel> chatDataModelList;
        Context context;

        public ChatThreadAdapter(List<ChatDataModel> chatDataModelList, Context context) {
            this.chatDataModelList = chatDataModelList;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_thread, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            holder.chatDataModel = chatDataModelList.get(position);

            // Each row shows the buyer's name, and the same name becomes ChatActivity's title and
            // the label on the buyer's messages.
            holder.txtvSenderName.setText(holder.chatDataModel.getBuyerName());
            holder.txtvSenderMessage.setText(StringEscapeUtils.unescapeJava(holder.chatDataModel.getMessage()));

            Date date = new Date(holder.chatDataModel.getDateTime());
            // Only the time is shown, on a 12-hour clock in the default locale and time zone, so
            // rows from different days look alike.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("hh:mm a");
            holder.txtvTime.setText(dateFormatter.format(date));

            // The listener is set again on each bind and reads holder.chatDataModel only when
            // tapped, so a recycled row opens the thread it currently shows.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChatActivity.class);

                    // ChatActivity reads this from RawData in init, so it must be set before
                    // startActivity.
                    RawData.setSelectedChatDataModel(holder.chatDataModel);
                    // isOwner true makes ChatActivity send with isFrom 2 and draw messages with
                    // isFrom 2 as the user's own.
                    intent.putExtra("isOwner", true);
                    intent.putExtra("ThreadID", holder.chatDataModel.getThreadID());
                    intent.putExtra("UsedCarID", holder.chatDataModel.getUsedCarID());
                    intent.putExtra("senderName", holder.chatDataModel.getBuyerName());
                    startActivity(intent);
                    // These forward animations mirror the back animations that ChatActivity
                    // applies when it closes.
                    overridePendingTransition(R.anim.animation_right,R.anim.animation_left);
                }
            });
        }

        @Override
        public int getItemCount() {
            return chatDataModelList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView txtvSenderName, txtvSenderMessage, txtvTime;
            View cardView;

            ChatDataModel chatDataModel;

            public MyViewHolder(View itemView) {
                super(itemView);
                // The whole row view is the tap target.
                cardView = itemView;

                txtvSenderName = (TextView) itemView.findViewById(R.id.txtv_row_chat_thread_name);
                txtvSenderMessage = (TextView) itemView.findViewById(R.id.txtv_row_chat_thread_message);
                txtvTime = (TextView) itemView.findViewById(R.id.txtv_row_chat_thread_time);
            }
        }
    }
}
