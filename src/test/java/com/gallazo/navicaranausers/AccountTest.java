package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallazo.TestSupport;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.navicarnausers.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J4 logging in (a wrong password refused) and J5 signing up (validation, a repeated registration). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    static int seq;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** Registers a new user as SignUpActivity does; returns the body (email, mobileNumber, password "secret12"). */
    static JSONObject newUser() throws Exception {
        String n = String.format("%09d", (System.nanoTime() / 1000 + seq++) % 1000000000L);
        JSONObject user = new JSONObject().put("apiKey", "YOUR_API_KEY").put("fname", "Ravi Kumar").put("lname", "")
                .put("email", "r" + n + "@mail.example").put("mobileNumber", "8" + n).put("dob", "01 May 1990")
                .put("password", "secret12").put("fbID", "").put("gplusID", "").put("deviceToken", "").put("deviceType", 1).put("img", "");
        assertEquals(1, TestSupport.call("UserRegistration", user).getInt("status"));
        return user;
    }

    static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void loginRefusesAWrongPasswordThenStoresTheUserAndOpensHome() throws Exception {
        JSONObject user = newUser();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View screen = login.findViewById(android.R.id.content);
        login.findViewById(R.id.txtv_login_sign_up).performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        type(screen, R.id.txte_login_email, user.getString("email"));
        type(screen, R.id.txte_login_password, "secret13");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong email, mobile number or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        type(screen, R.id.txte_login_email, user.getString("mobileNumber"));
        type(screen, R.id.txte_login_password, "secret12");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitUntil(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        AppPreferenceData prefs = new AppPreferenceData(login);
        assertTrue(prefs.getStoredValue(AppPreferenceData.USER_ID).matches("\\d+"));
        assertEquals("Ravi Kumar", prefs.getStoredValue(AppPreferenceData.UserName));
        assertEquals(user.getString("mobileNumber"), prefs.getStoredValue(AppPreferenceData.UserMobileNumber));
        assertEquals(0, prefs.getStoredLongValue(AppPreferenceData.MobileNoVerified));
        assertEquals("0", prefs.getStoredValue(AppPreferenceData.GallazoPoints));
        assertEquals("0", prefs.getStoredValue(AppPreferenceData.WalletAmount));
    }

    /** Opens a sign-up form, fills it (birth date through the picker) and sends it. */
    static SignUpActivity signUp(String name, String email, String mobile) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        View screen = signUp.findViewById(android.R.id.content);
        type(screen, R.id.txte_sign_up_name, name);
        type(screen, R.id.txte_sign_up_email, email);
        type(screen, R.id.txte_sign_up_mobile_no, mobile);
        type(screen, R.id.txte_sign_up_password, "secret12");
        ((View) signUp.findViewById(R.id.txtv_sign_up_birth_date).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01 May 1990", ((TextView) signUp.findViewById(R.id.txtv_sign_up_birth_date)).getText().toString());
        signUp.findViewById(R.id.btn_sign_up).performClick();
        return signUp;
    }

    @Test
    public void signUpRefusesAnInvalidNameThenRegistersOnlyOnce() throws Exception {
        String n = String.format("%09d", (System.nanoTime() / 1000 + seq++) % 1000000000L), email = "m" + n + "@mail.example";
        SignUpActivity refused = signUp("M3era", email, "7" + n);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((EditText) refused.findViewById(R.id.txte_sign_up_name)).getError());
        assertNull(((EditText) refused.findViewById(R.id.txte_sign_up_email)).getError());
        assertNull(ShadowToast.getTextOfLatestToast());

        final SignUpActivity first = signUp("Meera Rao", email, "7" + n);
        TestSupport.waitUntil(first::isFinishing);
        assertEquals("You have been successfully registered. Verification link has been sent to your email.", ShadowToast.getTextOfLatestToast());
        JSONObject login = TestSupport.call("UserLogin", new JSONObject().put("email", email).put("password", "secret12"));
        assertEquals("Meera Rao", login.getString("userName"));

        final SignUpActivity again = signUp("Meera Rao", email, "7" + n);
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("User details already exist.", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }
}
