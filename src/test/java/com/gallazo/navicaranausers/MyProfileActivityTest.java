/*
 * Tests MyProfileActivity against the test server for a user logged in by
 * ServiceCentreDetailsActivityTest.logIn, first saving a refused change and then an accepted one.
 * The screen loads the user's details; the test waits for the email field to fill, because that
 * field is set only once the details arrive. Another user's email must be refused with a toast and
 * leave the screen open. A new name and a new mobile must then be saved both to the stored
 * preferences and on the server.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.gallazo.TestSupport;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.navicarnausers.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MyProfileActivity: the user's details loaded, an email taken by another user refused, a new name and mobile saved. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {

    @Test
    public void savesNameAndMobileButNotAnotherUsersEmail() throws Exception {
        TestSupport.startServer();
        // A second user, whose email is used for the refused save.
        JSONObject other = TestSupport.newUser();
        String userID = ServiceCentreDetailsActivityTest.logIn(0);
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        AppPreferenceData prefs = new AppPreferenceData(profile);
        // The mobile is first marked as verified, so the test can see the flag go back to 0 when
        // the number changes.
        prefs.storeIt(AppPreferenceData.MobileNoVerified, 1L);
        final EditText name = (EditText) profile.findViewById(R.id.txte_my_profile_name),
                email = (EditText) profile.findViewById(R.id.txte_my_profile_email),
                mobile = (EditText) profile.findViewById(R.id.txte_my_profile_mobile_no);
        TestSupport.waitUntil(() -> email.getText().length() > 0);
        assertEquals("Ravi Kumar", name.getText().toString());
        assertEquals(prefs.getStoredValue(AppPreferenceData.UserMobileNumber), mobile.getText().toString());
        String ownEmail = email.getText().toString();

        email.setText(other.getString("email"));
        shadowOf(profile).clickMenuItem(R.id.menu_done);
        ServiceCentreDetailsActivityTest.waitForToast("User details already exist.");
        assertFalse(profile.isFinishing());

        // The number is "6" followed by nine zero-padded digits from nanoTime, ten digits in all,
        // and it differs from run to run; for example, a remainder of 42 gives "6000000042".
        String newMobile = "6" + String.format("%09d", System.nanoTime() % 1000000000L);
        // The user's own email is put back, so the second save is refused neither for the email
        // nor for anything else.
        email.setText(ownEmail);
        name.setText("Ravi K");
        mobile.setText(newMobile);
        shadowOf(profile).clickMenuItem(R.id.menu_done);
        TestSupport.waitUntil(profile::isFinishing);
        assertEquals("Ravi K", prefs.getStoredValue(AppPreferenceData.UserName));
        assertEquals(newMobile, prefs.getStoredValue(AppPreferenceData.UserMobileNumber));
        // Saving a different mobile resets the verified flag to 0.
        assertEquals(0, prefs.getStoredLongValue(AppPreferenceData.MobileNoVerified));
        JSONObject details = TestSupport.call("GetUserDetails", new JSONObject().put("userID", userID));
        assertEquals(newMobile, details.getString("mobileNo"));
        assertEquals(ownEmail, details.getString("email"));
    }
}
