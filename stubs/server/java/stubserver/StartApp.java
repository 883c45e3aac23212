/*
 * The start command, not a test: `mvn -B test -Dtest=StartApp` starts this stand-in web service,
 * launches the launcher activity under Robolectric (the app's host here), lets the splash route,
 * prints the screen it reaches and saves <build dir>/<Screen>.png. With -Dstart.loggedIn=true a demo
 * user is first registered and logged in through the service, and the prefs that the location,
 * intro and login screens store are set, so the splash routes to Home.
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.gallazo.TestSupport;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.navicaranausers.SplashScreenActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        if (Boolean.getBoolean("start.loggedIn")) {
            logIn();
        }
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Activity screen = TestSupport.next(splash);
        // The screen's first web-service answers (and images) arrive on the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        System.out.println("Started screen: " + screen.getClass().getName());

        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("build.dir", "target"), screen.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png);
    }

    /** Registers and logs in a demo user; stores what HelpAndLocation, IntroScreen and Login store. */
    static void logIn() throws Exception {
        JSONObject user = new JSONObject().put("apiKey", "YOUR_API_KEY").put("fname", "Demo User").put("lname", "")
                .put("email", "demo@gallazo.example").put("mobileNumber", "9876543210").put("dob", "01 Jan 1990")
                .put("password", "demo123").put("fbID", "").put("gplusID", "").put("deviceToken", "").put("deviceType", 1).put("img", "");
        TestSupport.call("UserRegistration", user);
        JSONObject login = TestSupport.call("UserLogin", user);
        AppPreferenceData prefs = new AppPreferenceData(RuntimeEnvironment.getApplication());
        // The place "Bengaluru" of the Places stand-in.
        prefs.storeIt(AppPreferenceData.UserLatitude, 12.9716f);
        prefs.storeIt(AppPreferenceData.UserLongitude, 77.5946f);
        prefs.storeIt(AppPreferenceData.LocationArray, new JSONArray().put(new JSONObject()
                .put("lat", prefs.getStoredFloatValue(AppPreferenceData.UserLatitude))
                .put("long", prefs.getStoredFloatValue(AppPreferenceData.UserLongitude))).toString());
        prefs.storeIt(AppPreferenceData.SHOW_INTRO_SCREEN, true);
        prefs.storeIt(AppPreferenceData.USER_ID, login.getString("userID"));
        prefs.storeIt(AppPreferenceData.UserName, login.getString("userName"));
        prefs.storeIt(AppPreferenceData.UserMobileNumber, login.getString("mobileNo"));
        prefs.storeIt(AppPreferenceData.MobileNoVerified, login.getInt("mobileNoVerified"));
        prefs.storeIt(AppPreferenceData.GallazoPoints, login.getString("gallazoPoints"));
        prefs.storeIt(AppPreferenceData.WalletAmount, login.getString("walletAmount"));
        prefs.storeIt(AppPreferenceData.UserProfileImage, login.getString("profileImage"));
    }
}
