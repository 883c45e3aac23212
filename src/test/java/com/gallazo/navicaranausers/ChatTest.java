/*
 * Exercises chat about a used car from both sides: the buyer and the owner send messages through
 * ChatActivity, and data pushes are fed straight into the registered messaging service. With the
 * helpers, a test can deliver a message JSON, fetch the notice posted under the car's id, and read
 * the screen that notice's tap opens. chatPush builds that JSON for one message. The assertions
 * check the local database through DatabaseOperations, the open chat's list and the notices.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.gallazo.TestSupport;
import com.gallazo.connection.MyFirebaseMessagingService;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.ChatDataModel;
import com.gallazo.data.DatabaseOperations;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** J37 from Home: a buyer chats with a listing's seller; J38's chat push: stored once, shown one per car, each opening its chat, and the owner answers from the thread list. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** Delivers a data push to the messaging service the manifest registers for MESSAGING_EVENT. */
    static void push(JSONObject message) throws Exception {
        // Resolving the action first confirms that the manifest routes MESSAGING_EVENT in this
        // package to MyFirebaseMessagingService, so a wrong registration fails here.
        Context app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        assertEquals(MyFirebaseMessagingService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        // The service is built by Robolectric and its onMessageReceived is called directly. The
        // message JSON is passed as a string under the data key message.
        Robolectric.buildService(MyFirebaseMessagingService.class, event).create().get()
                .onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("message", message.toString()), null));
        // Idling the main looper lets any work the service posted to the main thread run before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The chat notice about the car usedCarID. */
    static Notification notification(int usedCarID) {
        // Looks the notice up with the used car id as the notification id; a car with no notice
        // gives null.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(usedCarID);
    }

    /** The screen the notice's tap opens (the last of its intents; the splash is under it). */
    static Intent tapTarget(int usedCarID) {
        // getSavedIntents returns the pending intent's stack in order, and the last entry is the
        // screen shown on top. An empty array would make the index below negative and throw.
        Intent[] intents = shadowOf(notification(usedCarID).contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    /**
     * isFrom is 1 for a message written by the buyer and 2 for one written by the owner, as the
     * tests below store them. ownerID is an Object so a caller can pass an int or the id string
     * read from preferences.
     */
    static JSONObject chatPush(int messageID, int isFrom, String sender, int buyerID, Object ownerID, int usedCarID, String text) throws Exception {
        return new JSONObject().put("activity", 1).put("usedCarName", "Bravia Terra Trail 4x4").put("senderName", sender)
                .put("isFrom", isFrom).put("buyerID", buyerID).put("ownerID", ownerID).put("usedCarID", usedCarID)
                .put("messageID", messageID).put("buyerType", 1).put("ownerType", 1).put("message", text);
    }

    /**
     * Sends the way a user does: sets the input text, then taps the send button.
     */
    static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.txte_send_message)).setText(text);
        chat.findViewById(R.id.btn_send_message).performClick();
    }

    @Test
    public void buyerChatsWithTheSellerAndTheReplyPushIsStoredOnce() throws Exception {
        // Opens used car 6 from the drawer's used-car list and taps its chat button, which lands
        // in that car's chat as the logged-in buyer.
        UsedCarActivity used = NewCarsTest.fromDrawer(R.id.nav_used_cars);
        UsedCarsTest.open(used, 6);
        UsedCarDetailsNewActivity car = TestSupport.next(used);
        car.findViewById(R.id.btn_used_car_chat).performClick();
        final ChatActivity chat = TestSupport.next(car);
        final RecyclerView messages = (RecyclerView) chat.findViewById(R.id.recycler_chat_message);
        // The buyer id comes from stored preferences as a string and is parsed. 905 below is the
        // owner id that car 6's chat is stored under.
        final int buyer = Integer.parseInt(new AppPreferenceData(chat).getStoredValue(AppPreferenceData.USER_ID));
        final DatabaseOperations db = new DatabaseOperations(chat);

        // Text made only of spaces counts as no message: the field shows the valid_msg error and
        // nothing is added to the list.
        send(chat, "   ");
        assertEquals(chat.getString(R.string.valid_msg), String.valueOf(((EditText) chat.findViewById(R.id.txte_send_message)).getError()));
        assertEquals(0, messages.getAdapter().getItemCount());

        send(chat, "Is it still for sale?");
        assertEquals(1, messages.getAdapter().getItemCount());
        // The sent message shows at once but is stored asynchronously, so the test waits for one
        // row in the buyer's chat for car 6 with owner 905.
        TestSupport.waitUntil(() -> db.getBuyerChat(6, buyer, 905).size() == 1);
        ChatDataModel sent = db.getBuyerChat(6, buyer, 905).get(0);
        assertEquals("Is it still for sale?", sent.getMessage());
        assertEquals(1, sent.getIsFrom());

        JSONObject reply = chatPush(99001, 2, "Vikram Shetty", buyer, 905, 6, "Yes, come on Sunday.");
        // The same messageID is pushed twice. The store ends up with two rows, the sent message
        // and one reply, and the open chat with two items, so the repeat is dropped.
        push(reply);
        push(reply);
        assertEquals(2, db.getBuyerChat(6, buyer, 905).size());
        assertEquals(2, messages.getAdapter().getItemCount());
        // Scrolling and idling makes the recycler bind the second row, so its holder exists to be
        // read.
        messages.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Vikram Shetty", NewCarsTest.text(messages.findViewHolderForAdapterPosition(1).itemView, R.id.txtv_chat_name).getText().toString());
        assertEquals("Yes, come on Sunday.", NewCarsTest.text(messages.findViewHolderForAdapterPosition(1).itemView, R.id.txtv_chat_message).getText().toString());

        // The notice's title is the car name carried in the push.
        assertEquals("Bravia Terra Trail 4x4", notification(6).extras.getString(Notification.EXTRA_TITLE));
        Intent open = tapTarget(6);
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(6, open.getIntExtra("UsedCarID", -1));
        assertEquals("Vikram Shetty", open.getStringExtra("senderName"));

        // Another seller's chat about another car: its notice opens that chat, and the first notice stays, opening its own.
        push(chatPush(99002, 2, "Suresh Rao", buyer, 901, 1, "It is still for sale."));
        // Car 1 gets its own notice, opening its own sender's chat, while car 6's notice still
        // names the first seller.
        open = tapTarget(1);
        assertEquals(1, open.getIntExtra("UsedCarID", -1));
        assertEquals("Suresh Rao", open.getStringExtra("senderName"));
        assertEquals("Vikram Shetty", tapTarget(6).getStringExtra("senderName"));
    }

    @Test
    public void ownerGetsABuyersPushAndAnswersFromTheThreadList() throws Exception {
        // Owner side: a new user with one car logs in and posts that car for sale through the API,
        // which returns a fresh used car id.
        HomeActivity home = HomeMapFragmentTest.home(true, true).get();
        String owner = new AppPreferenceData(home).getStoredValue(AppPreferenceData.USER_ID);
        int usedCarID = TestSupport.call("PostOldCar", new JSONObject().put("apiKey", "YOUR_API_KEY").put("customerID", owner)
                .put("userCarID", RawData.getMyCarsDataModelList().get(0).getUserCarID()).put("price", "480000")
                .put("runnningKMS", "30000").put("color", "Red").put("usedCarDescription", "Well kept.")).getInt("usedCarID");
        // A second new user logs in only to supply a real buyer id for the push.
        JSONObject buyer = TestSupport.newUser();
        int buyerID = TestSupport.call("UserLogin", buyer).getInt("userID");

        // isFrom 1 marks the push as coming from the buyer. For the owner, the notice's tap leads
        // to the thread list, not straight to a chat.
        push(chatPush(77001, 1, "Anita Rao", buyerID, owner, usedCarID, "Best price?"));
        Intent open = tapTarget(usedCarID);
        assertEquals(ChatThreadActivity.class.getName(), open.getComponent().getClassName());
        // The thread list is built from the tap's intent, the way a tap would open it. It must
        // show a single thread carrying the buyer's name and last message.
        ChatThreadActivity threads = Robolectric.buildActivity(ChatThreadActivity.class, open).setup().get();
        RecyclerView rows = NewCarsTest.loaded(threads, R.id.recycler_chat_list);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Anita Rao", NewCarsTest.text(rows.getChildAt(0), R.id.txtv_row_chat_thread_name).getText().toString());
        assertEquals("Best price?", NewCarsTest.text(rows.getChildAt(0), R.id.txtv_row_chat_thread_message).getText().toString());

        // Tapping the thread opens its chat, titled with the buyer's name.
        rows.getChildAt(0).performClick();
        ChatActivity chat = TestSupport.next(threads);
        assertEquals("Anita Rao", chat.getTitle().toString());
        send(chat, "4.6 lakh, final.");
        final DatabaseOperations db = new DatabaseOperations(chat);
        // After the owner's answer, the chat for this car, buyer and owner holds two messages, and
        // the second has isFrom 2, the owner's side. The owner id is parsed because preferences
        // hold it as a string.
        TestSupport.waitUntil(() -> db.getBuyerChat(usedCarID, buyerID, Integer.parseInt(owner)).size() == 2);
        assertEquals(2, db.getBuyerChat(usedCarID, buyerID, Integer.parseInt(owner)).get(1).getIsFrom());
    }
}
