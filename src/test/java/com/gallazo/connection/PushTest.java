/*
 * Drives MyFirebaseMessagingService with data messages whose "message" entry holds a JSON payload,
 * then reads back the notifications and broadcasts it posted. push() reads notification ID 0 each
 * time, so every notice must be posted under that ID for the latest one to be read. Activities 10
 * and 13 must each send one "orderConfirmation" broadcast carrying the code, vendor and activity.
 * Activities 19, 14 and 24 show notices without broadcasting. Vendor names travel Base64-encoded
 * and must appear decoded, while the user name comes from AppPreferenceData.
 */
package com.gallazo.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.gallazo.data.AppPreferenceData;
import com.gallazo.navicaranausers.SplashScreenActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** J38's other pushes: an order accepted or declined is broadcast as "orderConfirmation"; the other notices are shown, a tap opening the app. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds a new service instance per message, so no state carries over in the service object
     * between messages.
     */
    Notification push(JSONObject message) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("message", message.toString()), "notice"));
        return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /**
     * Encoded with Base64.DEFAULT; the assertions below need the decoded name in the notice text.
     */
    static String vendor(String name) {
        return Base64.encodeToString(name.getBytes(), Base64.DEFAULT);
    }

    @Test
    public void orderAnswersAreBroadcastAndNoticesShown() throws Exception {
        // Confirms the manifest routes the instance-ID action to MyFirebaseInstanceIDService
        // within this package.
        assertEquals(MyFirebaseInstanceIDService.class.getName(), app.getPackageManager().resolveService(
                new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName()), 0).serviceInfo.name);
        // This stored name is what the "Dear ..." texts below must show.
        new AppPreferenceData(app).storeIt(AppPreferenceData.UserName, "Ravi Kumar");

        Notification accepted = push(new JSONObject().put("activity", 10).put("vendor", vendor("Koramangala Car Care")).put("orderCode", "GZ1007"));
        assertEquals("Hello! Your order with order ID GZ1007 is accepted by Koramangala Car Care", accepted.extras.getString(Notification.EXTRA_TEXT));
        push(new JSONObject().put("activity", 13).put("vendor", vendor("MG Road Motors")).put("orderCode", "GZ1008"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Exactly two broadcasts, one per order answer, in push order 10 then 13.
        assertEquals(2, sent.size());
        String[][] expected = {{"GZ1007", "Koramangala Car Care", "10"}, {"GZ1008", "MG Road Motors", "13"}};
        for (int i = 0; i < 2; i++) {
            assertEquals("orderConfirmation", sent.get(i).getAction());
            assertEquals(expected[i][0], sent.get(i).getStringExtra("orderCode"));
            assertEquals(expected[i][1], sent.get(i).getStringExtra("vendorName"));
            assertEquals(Integer.parseInt(expected[i][2]), sent.get(i).getIntExtra("activity", 0));
        }

        Notification live = push(new JSONObject().put("activity", 19).put("message", "Your Altona Swiftline is listed"));
        assertEquals("Your car is now live for Sale", live.extras.getString(Notification.EXTRA_TITLE));
        // The notice text for activity 19 is the payload message with a full stop appended.
        assertEquals("Your Altona Swiftline is listed.", live.extras.getString(Notification.EXTRA_TEXT));
        Notification done = push(new JSONObject().put("activity", 14).put("orderCode", "GZ1007"));
        assertEquals("Dear Ravi Kumar, Your Motorly order id GZ1007 is completed.\nThank you for using Motorly.",
                done.extras.getString(Notification.EXTRA_TEXT));
        // Still two after activities 19 and 14, so those notices broadcast nothing.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        // A tap opens the app at its start.
        Intent[] tap = shadowOf(done.contentIntent).getSavedIntents();
        // The last saved intent is checked because a PendingIntent can carry several activity
        // intents; the one opened on top must be the splash screen.
        assertEquals(SplashScreenActivity.class.getName(), tap[tap.length - 1].getComponent().getClassName());

        Notification deducted = push(new JSONObject().put("activity", 24).put("vendor", vendor("Motorly")));
        assertEquals("Amount deducted from wallet", deducted.extras.getString(Notification.EXTRA_TITLE));
        // Only the prefix is checked; the payload gives no amount, so "--" must appear where the
        // points go.
        assertTrue(deducted.extras.getString(Notification.EXTRA_TEXT).startsWith("Dear Ravi Kumar, Motorly has deducted -- points from your Motorly wallet"));
    }
}
