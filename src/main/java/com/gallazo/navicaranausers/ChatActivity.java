/*
 * Runs one chat screen. onCreate reads the local user's role, the thread ID, the car ID and the
 * title from the launching intent. init picks the conversation model out of RawData and wires the
 * views, and displayMessages loads the stored messages into a RecyclerView. Sending adds the new
 * message to the shown list at once, then posts it as JSON through Volley, and writes it to the
 * local database only after the server reports success. An "updateChat" broadcast, registered in
 * onCreate and unregistered in onDestroy, reloads everything from the database, so the screen then
 * shows exactly what the database holds.
 */
package com.gallazo.navicaranausers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.ChatDataModel;
import com.gallazo.data.DatabaseOperations;
import com.gallazo.data.RawData;
import com.gallazo.data.SellingCarsListDataModel;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;
import com.gallazo.view.HideSoftkeyboard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one conversation about one car, loaded from the local database, and posts new messages to
 * the server. The conversation is identified by the car listing from RawData when it is this chat's
 * car (owner type 1 or 2) or, failing that, by the chat picked in ChatThreadActivity.
 */
public class ChatActivity extends AppCompatActivity {

    EditText txteMessage;
    ImageButton btnSendMessage;
    RecyclerView recyclerView;

    SellingCarsListDataModel sellingCarsListDataModel;
    /**
     * Set in RawData by ChatThreadActivity before launch; used only when no listing for this car
     * is held.
     */
    ChatDataModel selectedChatModel;
    /**
     * The same list object the current adapter holds, so adding to it and notifying the adapter
     * shows a new row without a reload; displayMessages always replaces list and adapter together.
     */
    List<ChatDataModel> chatDataModelList;
    ChatMessageAdapter chatMessageAdapter;
    RequestQueue queue;
    AppPreferenceData appPreferenceData;
    Context context;
    DatabaseOperations databaseOperations;
    BroadcastReceiver broadcastReceiver;
    /**
     * Name of the other party from the "senderName" extra; used as the screen title and as the
     * label on that party's messages.
     */
    String screenTitle;
    /**
     * True when launched from ChatThreadActivity; decides the isFrom code of sent messages and
     * which rows the adapter treats as the user's own.
     */
    boolean isOwner;

    /**
     * Both are -1 when the intent lacks the extra. A thread ID of -1 is resolved from the database
     * after the first successful send and kept in this field for later sends.
     */
    int threadID, usedCarID;

    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This replaces the default handler for every thread in the process, not only for this
        // screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        context = this;
        setContentView(R.layout.activity_chat);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        isOwner = getIntent().getBooleanExtra("isOwner", false);
        threadID = getIntent().getIntExtra("ThreadID", -1);
        usedCarID = getIntent().getIntExtra("UsedCarID", -1);
        screenTitle = getIntent().getStringExtra("senderName");

        setTitle(screenTitle);

        chatDataModelList = new ArrayList<>();
        databaseOperations = new DatabaseOperations(context);

        // init must run first, because displayMessages reads the models, preferences and
        // RecyclerView that init sets up.
        init();
        displayMessages();

        // Each "updateChat" broadcast reloads the whole list from the database.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                displayMessages();
            }
        };
        // Registered on the activity context, which onDestroy uses again to unregister the same
        // receiver.
        context.registerReceiver(broadcastReceiver, new IntentFilter("updateChat"));
    }

    private void init() {
        queue = Volley.newRequestQueue(context);
        appPreferenceData = new AppPreferenceData(context);
        sellingCarsListDataModel = RawData.getSellingCarsListDataModel();
        // A listing browsed earlier for another car does not stand for this chat's parties.
        if (sellingCarsListDataModel != null && sellingCarsListDataModel.getUsedCarID() != usedCarID) {
            sellingCarsListDataModel = null;
        }
        selectedChatModel = RawData.getSelectedChatDataModel();

        txteMessage = (EditText) findViewById(R.id.txte_send_message);
        btnSendMessage = (ImageButton) findViewById(R.id.btn_send_message);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_chat_message);

        LinearLayoutManager chatMsgRecyclerLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // Stacking from the end keeps the last items, the newest messages, in view when the list
        // is first loaded.
        chatMsgRecyclerLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(chatMsgRecyclerLayoutManager);

        // Hide the message input when the car's status is 2
        if (sellingCarsListDataModel != null && sellingCarsListDataModel.getUsedCarStatus() == 2) {
            findViewById(R.id.lay_edit_text_send_message).setVisibility(View.GONE);
        } else {
            findViewById(R.id.lay_edit_text_send_message).setVisibility(View.VISIBLE);
        }

        btnSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blank or whitespace-only input only puts an error on the field; nothing is added
                // to the list or sent.
                if (txteMessage.getText().toString().trim().equalsIgnoreCase("")) {
                    txteMessage.setError(getString(R.string.valid_msg));
                } else {
                    sendTextMessageBuyerAPICall();
                }
            }
        });
    }

    /**
     * The listing model wins over the selected chat when both are set. For a listing, the local
     * user is the buyer, and the other party is the owner (type 1) or the vendor (type 2). If
     * neither model is set, the list keeps its current contents.
     */
    private void displayMessages() {

        if (sellingCarsListDataModel != null && sellingCarsListDataModel.getOwnerType() == 1) {

            Log.i("fire__", "1_" + sellingCarsListDataModel.getUsedCarID() + "--" + appPreferenceData.getStoredValue(AppPreferenceData.USER_ID) + "--" + sellingCarsListDataModel.getOwnerID());

            // The stored user ID must parse as an int, or Integer.parseInt throws
            // NumberFormatException here and in the send path.
            chatDataModelList = databaseOperations.getBuyerChat(sellingCarsListDataModel.getUsedCarID(), Integer.parseInt(appPreferenceData.getStoredValue(AppPreferenceData.USER_ID)), sellingCarsListDataModel.getOwnerID());

        } else if (sellingCarsListDataModel != null && sellingCarsListDataModel.getOwnerType() == 2) {

            Log.i("fire__", "2_");
            chatDataModelList = databaseOperations.getBuyerChat(sellingCarsListDataModel.getUsedCarID(), Integer.parseInt(appPreferenceData.getStoredValue(AppPreferenceData.USER_ID)), sellingCarsListDataModel.getVendorID());
        } else if (selectedChatModel != null) {

            Log.i("fire__", "3_--" + selectedChatModel.getUsedCarID() + "--" + selectedChatModel.getBuyerID() + "--" + selectedChatModel.getOwnerID());
            chatDataModelList = databaseOperations.getBuyerChat(selectedChatModel.getUsedCarID(), selectedChatModel.getBuyerID(), selectedChatModel.getOwnerID());
        }

        // A fresh adapter over the newly loaded list keeps adapter and chatDataModelList on one
        // object, which the send path relies on. If no branch matched on the first call, this
        // wraps the empty list made in onCreate.
        chatMessageAdapter = new ChatMessageAdapter(chatDataModelList, context);
        recyclerView.setAdapter(chatMessageAdapter);
    }

    private void sendTextMessageBuyerAPICall() {

        // Built once per send and captured by the response listener, which later sets the server's
        // message ID and the thread ID on this same object before storing it.
        final ChatDataModel chatDataModel = new ChatDataModel();
        if (sellingCarsListDataModel != null && sellingCarsListDataModel.getOwnerType() == 1) {
            Log.i("if__", "1--" + sellingCarsListDataModel.getOwnerID());
            chatDataModel.setOwnerID(sellingCarsListDataModel.getOwnerID());
            chatDataModel.setOwnerName(sellingCarsListDataModel.getSellCarOwnerName());
            chatDataModel.setOwnerType(1);

            chatDataModel.setBuyerID(Integer.parseInt(appPreferenceData.getStoredValue(AppPreferenceData.USER_ID)));
            chatDataModel.setBuyerName(appPreferenceData.getStoredValue(AppPreferenceData.UserName));
            chatDataModel.setBuyerType(1);
            chatDataModel.setIsFrom(1); //From Buyer

            chatDataModel.setCarName(sellingCarsListDataModel.getSellCarMake() + " " + sellingCarsListDataModel.getSellCarName()
                    + " " + sellingCarsListDataModel.getSellCarVariantName());
        } else if (sellingCarsListDataModel != null && sellingCarsListDataModel.getOwnerType() == 2) { //Vendor

            Log.i("else if__", "2");
            chatDataModel.setOwnerID(sellingCarsListDataModel.getVendorID());
            chatDataModel.setOwnerName(sellingCarsListDataModel.getVendorName());
            chatDataModel.setOwnerType(2);

            chatDataModel.setBuyerID(Integer.parseInt(appPreferenceData.getStoredValue(AppPreferenceData.USER_ID)));
            chatDataModel.setBuyerName(appPreferenceData.getStoredValue(AppPreferenceData.UserName));
            chatDataModel.setBuyerType(1);
            chatDataModel.setIsFrom(1); //From Buyer

            chatDataModel.setCarName(sellingCarsListDataModel.getSellCarMake() + " " + sellingCarsListDataModel.getSellCarName()
                    + " " + sellingCarsListDataModel.getSellCarVariantName());
        } else if (selectedChatModel != null) { //Chat Thread Activity

            Log.i("else if__", "3");
            chatDataModel.setOwnerID(selectedChatModel.getOwnerID());
            chatDataModel.setOwnerName(selectedChatModel.getOwnerName());
            chatDataModel.setOwnerType(selectedChatModel.getOwnerType());

            chatDataModel.setBuyerID(selectedChatModel.getBuyerID());
            chatDataModel.setBuyerName(selectedChatModel.getBuyerName());
            chatDataModel.setBuyerType(selectedChatModel.getBuyerType());

            chatDataModel.setCarName(selectedChatModel.getCarName());

            // isFrom 2 marks a message from the owner and 1 one from the buyer; the adapter
            // compares against the same codes.
            if (isOwner) { //From Owner
                chatDataModel.setIsFrom(2);
            } else { //From Buyer
                chatDataModel.setIsFrom(1);
            }
        }

        // escapeJava turns, for example, a typed line break into the two characters backslash and
        // n, so the list, the database and the request all hold the escaped form; both adapters
        // call unescapeJava before display.
        chatDataModel.setMessage(StringEscapeUtils.escapeJava(txteMessage.getText().toString().trim()));
        chatDataModel.setUsedCarID(usedCarID);
        chatDataModel.setDateTime(Calendar.getInstance().getTimeInMillis());
        // Still -1 for a conversation without a known thread; the response listener replaces it
        // before the row is stored.
        chatDataModel.setThreadID(threadID);
        chatDataModel.setStatus(1);

        // Shown before the server answers. If the request fails or the reply is not a success, the
        // row stays on screen but is never written to the database, so the next full reload drops
        // it.
        chatDataModelList.add(chatDataModel);

        txteMessage.setText("");
        chatMessageAdapter.notifyDataSetChanged();
        // The new row is the last one, so with 5 rows it scrolls to position 4.
        recyclerView.scrollToPosition(chatDataModelList.size() - 1);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apiKey", "YOUR_API_KEY");
            jsonObject.put("buyerID", chatDataModel.getBuyerID());
            jsonObject.put("buyerType", chatDataModel.getBuyerType());
            jsonObject.put("ownerID", chatDataModel.getOwnerID());
            jsonObject.put("ownerType", chatDataModel.getOwnerType());
            jsonObject.put("usedCarID", chatDataModel.getUsedCarID());
            jsonObject.put("usedCarName", chatDataModel.getCarName());
            jsonObject.put("message", chatDataModel.getMessage());
            jsonObject.put("isFrom", chatDataModel.getIsFrom());
            jsonObject.put("senderName", appPreferenceData.getStoredValue(AppPreferenceData.UserName));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Serialized once here; getBody returns these same bytes on every attempt, including
        // retries under the retry policy.
        final String mRequestBody = jsonObject.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "SendChatMessage", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.i("response_SendMess", response);

                try {
                    JSONObject result = new JSONObject(response);
                    // Any other status, or a reply without these JSON keys, leaves the message out
                    // of the database.
                    if (result.getInt("status") == RawData.SUCCESS) {

                        chatDataModel.setMessageID(result.getInt("messageID"));

                        // Looks up the thread for this buyer, owner and car, and stores it in the
                        // field so that later sends in this screen skip the lookup.
                        if (threadID == -1) {
                            threadID = databaseOperations.checkThreadExist(chatDataModel.getBuyerID(), chatDataModel.getOwnerID(),
                                    chatDataModel.getUsedCarID());
                            chatDataModel.setThreadID(threadID);
                        }

                        Log.i("threadID", "## " + threadID + " ##");

                        databaseOperations.insertChatMessage(chatDataModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors only show a toast; the message already added to the
                // list is left in place.
                Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
        }) {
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

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Ads are initialized and a new ad is requested on every resume, not only on first
        // creation.
        MobileAds.initialize(context, getString(R.string.AppID));
        mAdView = (AdView) findViewById(R.id.adView_chat);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mAdView != null) {
            mAdView.destroy();
        }

        // Pairs with the registration in onCreate; a receiver left registered would keep this
        // finished activity reachable.
        context.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            HideSoftkeyboard.hideSoftKeyboard(context, btnSendMessage);
            finish();
            // Called right after finish so these animations replace the default exit transition.
            overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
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
     * Inner, non-static adapter: it reads the activity's isOwner and screenTitle fields, so it
     * needs a ChatActivity instance.
     */
    public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.MyViewHolder> {

        List<ChatDataModel> chatDataModelList;
        Context context;

        public ChatMessageAdapter(List<ChatDataModel> chatDataModelList, Context context) {
            this.chatDataModelList = chatDataModelList;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_message, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.chatDataModel = chatDataModelList.get(position);

            holder.txtvMessage.setText(StringEscapeUtils.unescapeJava(holder.chatDataModel.getMessage()));
            Date date = new Date(holder.chatDataModel.getDateTime());
            // A new formatter on each bind, using the default locale and time zone; hh with a
            // gives a 12-hour clock, so 14:05 shows as 02:05 PM in an English locale.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            holder.txtvTime.setText(dateFormatter.format(date));

            // A row is the user's own when its isFrom matches the local role, 2 for an owner and 1
            // for a buyer. For example, an owner sees a row with isFrom 1 as a white card on the
            // left labeled with screenTitle, while a buyer sees the same row as a colored card on
            // the right labeled You.
            if (isOwner) { //From Owner
                if (holder.chatDataModel.getIsFrom() == 2) { //From Owner
                    holder.msgCardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.chat_message));
                    holder.txtvName.setText("You");
                    holder.layMain.setGravity(Gravity.RIGHT);
                    holder.layCard.setGravity(Gravity.RIGHT);
                } else { //From Buyer
                    holder.msgCardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    holder.txtvName.setText(screenTitle);
                    holder.layMain.setGravity(Gravity.LEFT);
                    holder.layCard.setGravity(Gravity.LEFT);
                }
            } else {
                if (holder.chatDataModel.getIsFrom() == 1) { //From Buyer
                    holder.msgCardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.chat_message));
                    holder.txtvName.setText("You");
                    holder.layMain.setGravity(Gravity.RIGHT);
                    holder.layCard.setGravity(Gravity.RIGHT);
                } else { //From Owner
                    holder.msgCardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    holder.txtvName.setText(screenTitle);
                    holder.layMain.setGravity(Gravity.LEFT);
                    holder.layCard.setGravity(Gravity.LEFT);
                }
            }
        }

        @Override
        public int getItemCount() {
            return chatDataModelList.size();
        }

        /**
         * Finds the row's views once, when the row is created, so each bind only sets their
         * contents.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView txtvName, txtvMessage, txtvTime;
            LinearLayout layMain, layCard;
            CardView msgCardView;

            ChatDataModel chatDataModel;

            public MyViewHolder(View itemView) {
                super(itemView);

                txtvName = (TextView) itemView.findViewById(R.id.txtv_chat_name);
                txtvMessage = (TextView) itemView.findViewById(R.id.txtv_chat_message);
                txtvTime = (TextView) itemView.findViewById(R.id.txtv_chat_message_time);
                layMain = (LinearLayout) itemView.findViewById(R.id.lay_chat_main);
                layCard = (LinearLayout) itemView.findViewById(R.id.lay_chat_card);
                msgCardView = (CardView) itemView.findViewById(R.id.lay_card_chat_message);
            }
        }
    }
}
