/*
 * Turns each Firebase Cloud Messaging data message into a system notification and, for chat
 * messages, into a stored chat row. onMessageReceived passes the data map to sendNotification.
 * sendNotification parses the JSON held under the "message" key and switches on its integer
 * "activity" code to pick a title, a body and a target screen. Chat messages (code 1) are
 * de-duplicated by message ID, written through DatabaseOperations and announced with an
 * "updateChat" broadcast. Codes 10 and 13 also send an "orderConfirmation" broadcast. Every notice
 * opens through a PendingIntent whose back stack starts at SplashScreenActivity.
 */
package com.gallazo.connection;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.ChatDataModel;
import com.gallazo.data.DatabaseOperations;
import com.gallazo.data.RawData;
import com.gallazo.navicaranausers.ChatActivity;
import com.gallazo.navicaranausers.ChatThreadActivity;
import com.gallazo.navicaranausers.SplashScreenActivity;
import com.gallazo.navicarnausers.R;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Both helpers are rebuilt from the application context on every message in sendNotification,
     * so nothing carries over between messages through these fields.
     */
    DatabaseOperations databaseOperations;
    AppPreferenceData appPreferenceData;

    /**
     * Called when a message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // A JSONException from a missing key or malformed JSON anywhere in sendNotification is
            // caught here and only printed, so that message produces no notification at all.
            try {
                sendNotification(remoteMessage.getData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Notification payloads are only logged; the notice the user sees comes only from the
            // data payload path above.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Builds and shows a notification for the "message" JSON in the FCM data,
     * depending on its "activity" code.
     *
     * @param data FCM message data.
     */
    private void sendNotification(Map<String,String> data) throws JSONException {
        // The payload is a JSON string nested under the "message" key of the data map, not a set
        // of flat data keys.
        String json = data.get("message");
        JSONObject object = new JSONObject(json);
        String Title = "";
        String Description = "";
        // This intent is the root of every tap's back stack; NEW_TASK with CLEAR_TASK makes the
        // tap start a fresh task with the splash screen at the bottom, discarding whatever task
        // the app had open.
        Intent splashIntent = new Intent(getApplicationContext(), SplashScreenActivity.class);
        splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // This intent stays without a component unless the chat case replaces it; the
        // PendingIntent step below checks getComponent() to decide whether a second screen is
        // stacked on the splash screen.
        Intent intent = new Intent();
        // Chat notices are kept one per car, so a chat about another car does not replace them.
        int notificationID = 0;

        appPreferenceData = new AppPreferenceData(getApplicationContext());
        databaseOperations = new DatabaseOperations(getApplicationContext());
        // Codes not listed fall out of the switch with an empty title and body, and a notice is
        // still posted with ID 0 and only the splash screen as its target. Non-chat codes all keep
        // ID 0, so each new order or wallet notice replaces the previous one.
        switch(object.getInt("activity"))
        {
            case 1:
                // initializes the static service links
                new WebConnections();
                Title = object.getString("usedCarName");
                // The car ID doubles as the notification ID and the PendingIntent request code, so
                // a newer message about the same car replaces that car's notice and its tap
                // target.
                notificationID = object.getInt("usedCarID");
                Description = object.getString("senderName") + " has sent you a new chat message. Respond now.";
                //save to chat db
                int isFrom = object.getInt("isFrom");  //1: message from the buyer, otherwise from the owner
                // The thread is looked up by buyer, owner and car IDs; the result is stored with
                // the row and passed to ChatActivity as ThreadID.
                int thread_id = databaseOperations.checkThreadExist(object.getInt("buyerID"),object.getInt("ownerID"),object.getInt("usedCarID"));
                Log.i("thread__",thread_id+"--");
                // De-duplicates on messageID: a redelivered message is neither stored twice nor
                // notified twice.
                if(!databaseOperations.isMessagePresent(object.getInt("messageID")))
                {
                    ChatDataModel chatDataModel = new ChatDataModel();
                    chatDataModel.setThreadID(thread_id);
                    chatDataModel.setBuyerID(object.getInt("buyerID"));
                    chatDataModel.setBuyerType(object.getInt("buyerType"));
                    // The local user fills whichever side did not send. For isFrom 1 the sender is
                    // the buyer and the stored user name goes to the owner; for any other value
                    // the roles swap.
                    if(isFrom == 1) {
                        chatDataModel.setBuyerName(object.getString("senderName"));
                        chatDataModel.setOwnerName(appPreferenceData.getStoredValue(AppPreferenceData.UserName));
                    }
                    else {
                        chatDataModel.setBuyerName(appPreferenceData.getStoredValue(AppPreferenceData.UserName));
                        chatDataModel.setOwnerName(object.getString("senderName"));
                    }
                    chatDataModel.setOwnerID(object.getInt("ownerID"));
                    chatDataModel.setOwnerType(object.getInt("ownerType"));
                    chatDataModel.setMessageID(object.getInt("messageID"));
                    chatDataModel.setMessage(object.getString("message"));
                    // Stamped with the device's receive time in milliseconds, not a time taken
                    // from the payload.
                    chatDataModel.setDateTime(Calendar.getInstance().getTimeInMillis());
                    chatDataModel.setStatus(0);
                    chatDataModel.setIsFrom(object.getInt("isFrom"));
                    chatDataModel.setUsedCarID(object.getInt("usedCarID"));
                    chatDataModel.setCarName(object.getString("usedCarName"));
                    RawData.setSelectedChatDataModel(chatDataModel);
                    boolean status = databaseOperations.insertChatMessage(chatDataModel);

                    // An empty stored USER_ID sends the tap to the splash screen only. Otherwise
                    // the stored ID is compared against ownerID: a match means the local user owns
                    // the car and gets that car's thread list; a mismatch opens the single chat
                    // thread with isOwner false.
                    if (!appPreferenceData.getStoredValue(AppPreferenceData.USER_ID).equalsIgnoreCase("")) {
                        if (Integer.parseInt(appPreferenceData.getStoredValue(AppPreferenceData.USER_ID)) == object.getInt("ownerID")) {
                            //open chat thread activity
                            intent = new Intent(this, ChatThreadActivity.class);
                            intent.putExtra("UsedCarID", object.getInt("usedCarID"));
                        } else {
                            //open Chat activty
                            intent = new Intent(this, ChatActivity.class);
                            intent.putExtra("isOwner", false);
                            intent.putExtra("UsedCarID", object.getInt("usedCarID"));
                            intent.putExtra("ThreadID", thread_id);
                            intent.putExtra("senderName", object.getString("senderName"));

                        }
                    } else {
                        intent = new Intent(this, SplashScreenActivity.class);
                    }
                    // The broadcast goes out after the insert, so a listening chat screen that
                    // reloads from the database already sees this message.
                    updateChatActivity(getApplicationContext());
                    Log.i("msg", "inserted--" + status);
                }
                else {
                    Log.i("msg","not inserted");
                    // Already stored and notified: a second notice would replace the first with
                    // one whose tap opens no chat.
                    return;
                }
                break;
            case 4:
                Title = "Motorly Order Status";
                // Vendor names arrive Base64-encoded; the decoded bytes are turned into text with
                // the platform default charset before being placed in the body.
                byte[] bytes__ = Base64.decode(object.getString("vendor"), Base64.DEFAULT);
                Description = "Hi! Your car " + object.getString("carName") +" has been picked up by "+new String(bytes__)+" representative with your permission for Order Id: "+object.getString("orderCode");
                break;
            case 5:
                Title = "Motorly Order Status";
                byte[] bytes__1 = Base64.decode(object.getString("vendor"), Base64.DEFAULT);
                Description = "Dear " + appPreferenceData.getStoredValue(AppPreferenceData.UserName) + ", "+new String(bytes__1)+" has finished working on your order ("+object.getString("orderCode")+"). Your Car is ready to pick up.";
                break;
            case 6:
                Title = "Motorly Order Status";
                byte[] bytes__2 = Base64.decode(object.getString("vendor"), Base64.DEFAULT);
                Description = "Dear " + appPreferenceData.getStoredValue(AppPreferenceData.UserName) + ", "+ new String(bytes__2)+" has finished working on your order ("+object.getString("orderCode")+") Your Car is Out For delivery & will reach you soon.";
                break;
            case 10:
                Title = "Motorly Order Status";
               byte[] bytes__3 = Base64.decode(object.getString("vendor"), Base64.DEFAULT);
                Description = "Hello! Your order with order ID "+object.getString("orderCode") + " is accepted by "+ new String(bytes__3);
                // Acceptance (10) and refusal (13) also broadcast the order code, the decoded
                // vendor name and the activity code, so an open screen can react while the notice
                // is posted.
                updateMyActivity(getApplicationContext(),object.getString("orderCode"), new String(bytes__3), object.getInt("activity"));
                break;
            case 11:
                Title = "Motorly Order Status";
                Description = "Please provide following OTP to our partner representative as your consent for confirmation of car inspection & permission to pick up car (if requested)";
                break;
            case 12:
                Title = "Motorly Order Status";
                byte[] bytes__4 = Base64.decode(object.getString("vendor"), Base64.DEFAULT);
                Description = "Dear " + appPreferenceData.getStoredValue(AppPreferenceData.UserName) + ", "+new String(bytes__4)+" is working on your order. Your car will be ready soon." + "\n" + "Order id: " + object.getString("orderCode");
                break;
            case 13:
                Title = "Motorly Order Status";
                byte[] bytes__5 = Base64.decode(object.getString("vendor"), Base64.DEFAULT);
                Description = "Dear " + appPreferenceData.getStoredValue(AppPreferenceData.UserName) + " Unfortunately " + new String(bytes__5)+" is unable to accept your order. You will receive a request from nearby service centres for your order in few minutes.";
                updateMyActivity(getApplicationContext(),object.getString("orderCode"), new String(bytes__5), object.getInt("activity"));
                break;
            case 14:
                Title = "Motorly Order Status";
                Description = "Dear " + appPreferenceData.getStoredValue(AppPreferenceData.UserName) + ", Your Motorly order id " +object.getString("orderCode")+" is completed.\nThank you for using Motorly.";
                break;
            case 15:
                Title = "Motorly Order Status";
                Description = "Dear " + appPreferenceData.getStoredValue(AppPreferenceData.UserName) + ", Your car has been picked up and is in transit. Order id: " + object.getString("orderCode");
                break;
            case 17:
                Title = "Motorly Order Status";
                Description = "Dear "+ appPreferenceData.getStoredValue(AppPreferenceData.UserName)+", Nearby service centres have accepted your order. Please choose from available service centres for your order "+object.getString("orderCode")+" of car "+object.getString("carName")+".";
                break;
            case 19:
                Title = "Your car is now live for Sale";
                Description = object.getString("message")+".";
                break;
            case 20:
                Title = "Your car is discarded.";
                Description = object.getString("message");
                break;
            case 21:
                Title = "Motorly Order Status";
                // This case reads the vendor from "vendorName" rather than "vendor"; a payload
                // without that key throws JSONException and no notice is shown.
                byte[] bytes__6 = Base64.decode(object.getString("vendorName"), Base64.DEFAULT);
                Description = "Hello! Your order with order ID "+object.getString("orderCode") + " is sent to"+ new String(bytes__6)+". Waiting for them to confirm the order.";
                break;
            case 22:
                Title = "Dear customer book your AMC";
                Base64.decode(object.getString("vendor"), Base64.DEFAULT);
                Description = "Dear "+ appPreferenceData.getStoredValue(AppPreferenceData.UserName) +", Please book your "+ object.getString("carName") + "Motorly service now TnC";
                break;
            case 23:
                Title = "Amount added to wallet";
                Base64.decode(object.getString("vendor"), Base64.DEFAULT);
                Description = "Dear "+ appPreferenceData.getStoredValue(AppPreferenceData.UserName) +", Motorly has added -- points in your Motorly wallet for your transaction at Motorly. Updated Balance: ";
                break;
            case 24:
                Title = "Amount deducted from wallet";
                Base64.decode(object.getString("vendor"), Base64.DEFAULT);
                Description = "Dear "+ appPreferenceData.getStoredValue(AppPreferenceData.UserName) +", Motorly has deducted -- points from your Motorly wallet for your transaction at Motorly. Updated Balance: ";
                break;

        }


        // The splash screen is stacked under the chat screen when one was chosen; otherwise the
        // splash screen is launched alone. ONE_SHOT lets a tap fire it once, and UPDATE_CURRENT
        // replaces the extras of an existing pending intent with the same request code, so the
        // latest message for a car wins.
        PendingIntent pendingIntent = PendingIntent.getActivities(this, notificationID , intent.getComponent() == null ? new Intent[]{splashIntent} : new Intent[]{splashIntent, intent},PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // BigTextStyle lets a long body expand past one line. The builder gets its channel only
        // through setChannelId below on Android O and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(Title)
                .setContentText(Description)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setTicker("Motorly")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(Description))
                .setLights(Color.GREEN, 1000, 5000)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher));


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channel "10001" is created on every notice. Creating a channel that already exists keeps
        // its importance and light settings from the first creation, so changes here do not reach
        // existing installs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_ID = "10001";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // A notice with the same ID as an earlier one replaces it in place: there is one notice
        // per car for chat, and ID 0 for everything else.
        notificationManager.notify(notificationID /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Sends an implicit broadcast with action "orderConfirmation"; only receivers registered for
     * that action get the order code, vendor name and activity code extras.
     */
    static void updateMyActivity(Context context, String OrderCode, String VendorName, int activityType) {

        Intent intent = new Intent("orderConfirmation");
        intent.putExtra("orderCode", OrderCode);
        intent.putExtra("vendorName", VendorName);
        intent.putExtra("activity", activityType);
        context.sendBroadcast(intent);
    }

    /**
     * Carries no extras: receivers learn only that chat data changed and must reload to see what
     * changed.
     */
    static void updateChatActivity(Context context) {
        Intent intent = new Intent("updateChat");
        context.sendBroadcast(intent);
    }

}
