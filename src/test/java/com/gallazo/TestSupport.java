package com.gallazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.gallazo.connection.WebConnections;
import com.gallazo.navicaranausers.LoginActivity;
import com.gallazo.navicarnausers.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the stand-in web service for a test and waits on the app's paused main looper. */
public class TestSupport {

    /** Starts stubs/server (once) and sets the app's service links, as the splash screen does. */
    public static void startServer() {
        StubServer.start();
        new WebConnections();
    }

    /** Runs the main looper until the condition holds (Volley answers arrive on it), or fails. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Creates and resumes the screen that the activity started last, with the intent it used. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static int seq;

    /** Registers a new user as SignUpActivity does; returns the body (email, mobileNumber, password "secret12"). */
    public static JSONObject newUser() throws Exception {
        String n = String.format("%09d", (System.nanoTime() / 1000 + seq++) % 1000000000L);
        JSONObject user = new JSONObject().put("apiKey", "YOUR_API_KEY").put("fname", "Ravi Kumar").put("lname", "")
                .put("email", "r" + n + "@mail.example").put("mobileNumber", "8" + n).put("dob", "01 May 1990")
                .put("password", "secret12").put("fbID", "").put("gplusID", "").put("deviceToken", "").put("deviceType", 1).put("img", "");
        assertEquals(1, call("UserRegistration", user).getInt("status"));
        return user;
    }

    /** Adds a car of the variant and fuel type to the user's cars, as AddCarActivity does; returns its userCarID. */
    public static int addCar(String userID, int varientID, int fuelTypeID, String registrationNo) throws Exception {
        return call("AddUserCar", new JSONObject().put("apiKey", "YOUR_API_KEY").put("userID", userID)
                .put("varientID", varientID).put("fuelTypeID", fuelTypeID).put("registrationNo", registrationNo)
                .put("dateOfPurchase", "03/15/2020 12:00:00 AM")).getInt("userCarID");
    }

    public static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Logs the user in through LoginActivity; returns it once it has finished (Home is its next screen). */
    public static LoginActivity logIn(JSONObject user) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.findViewById(android.R.id.content), R.id.txte_login_email, user.getString("email"));
        type(login.findViewById(android.R.id.content), R.id.txte_login_password, user.getString("password"));
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(login::isFinishing);
        return login;
    }

    /** Posts a body straight to the web service, for the set-up a test needs before the app runs. */
    public static JSONObject call(String name, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(WebConnections.api_link + name).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
