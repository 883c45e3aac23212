/*
 * Tests login and sign-up through the screens against the server. Login is tried with a wrong and
 * then a right password, and the stored preferences are checked. Sign-up is tried with an invalid
 * name, then with valid details twice, and once with the device locale set to German. The signUp
 * helper fills and sends the whole form, picking the birth date through the date dialog, and
 * returns without waiting, so each test waits on a toast or on the screen finishing.
 */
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

import java.util.Locale;

/** J4 logging in (a wrong password refused) and J5 signing up (validation, a repeated registration). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void loginRefusesAWrongPasswordThenStoresTheUserAndOpensHome() throws Exception {
        JSONObject user = TestSupport.newUser();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View screen = login.findViewById(android.R.id.content);
        login.findViewById(R.id.txtv_login_sign_up).performClick();
        // The sign-up link is checked first, through the queue of started activities.
        assertEquals(SignUpActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        TestSupport.type(screen, R.id.txte_login_email, user.getString("email"));
        // secret13 differs from the password that logs in below, so this attempt is refused.
        TestSupport.type(screen, R.id.txte_login_password, "secret13");
        login.findViewById(R.id.btn_login).performClick();
        // Waits for any toast and then checks its text; the screen stays open.
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong email, mobile number or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // The same field accepts the mobile number in place of the email.
        TestSupport.type(screen, R.id.txte_login_email, user.getString("mobileNumber"));
        TestSupport.type(screen, R.id.txte_login_password, "secret12");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitUntil(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        AppPreferenceData prefs = new AppPreferenceData(login);
        assertTrue(prefs.getStoredValue(AppPreferenceData.USER_ID).matches("\\d+"));
        assertEquals("Ravi Kumar", prefs.getStoredValue(AppPreferenceData.UserName));
        assertEquals(user.getString("mobileNumber"), prefs.getStoredValue(AppPreferenceData.UserMobileNumber));
        // The mobile number is not verified yet, so it is stored as 0, and points and wallet also
        // start at 0.
        assertEquals(0, prefs.getStoredLongValue(AppPreferenceData.MobileNoVerified));
        assertEquals("0", prefs.getStoredValue(AppPreferenceData.GallazoPoints));
        assertEquals("0", prefs.getStoredValue(AppPreferenceData.WalletAmount));
    }

    /** Opens a sign-up form, fills it (birth date through the picker) and sends it. */
    static SignUpActivity signUp(String name, String email, String mobile) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        View screen = signUp.findViewById(android.R.id.content);
        TestSupport.type(screen, R.id.txte_sign_up_name, name);
        TestSupport.type(screen, R.id.txte_sign_up_email, email);
        TestSupport.type(screen, R.id.txte_sign_up_mobile_no, mobile);
        TestSupport.type(screen, R.id.txte_sign_up_password, "secret12");
        ((View) signUp.findViewById(R.id.txtv_sign_up_birth_date).getParent()).performClick();
        // Idling lets the picker dialog appear before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 4 is May, shown as 01 May 1990.
        picker.updateDate(1990, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01 May 1990", ((TextView) signUp.findViewById(R.id.txtv_sign_up_birth_date)).getText().toString());
        // The form is sent and the helper returns at once; callers wait on the result.
        signUp.findViewById(R.id.btn_sign_up).performClick();
        return signUp;
    }

    @Test
    public void signUpRefusesAnInvalidNameThenRegistersOnlyOnce() throws Exception {
        // n is the current microsecond count modulo a billion, zero-padded to nine digits. For
        // example, 12345 becomes 000012345, which gives a fresh email and the ten-digit mobile
        // 7000012345 on each run.
        String n = String.format("%09d", (System.nanoTime() / 1000) % 1000000000L), email = "m" + n + "@mail.example";
        SignUpActivity refused = signUp("M3era", email, "7" + n);
        shadowOf(Looper.getMainLooper()).idle();
        // The digit in the name is flagged on the name field only, and no toast means nothing was
        // sent.
        assertNotNull(((EditText) refused.findViewById(R.id.txte_sign_up_name)).getError());
        assertNull(((EditText) refused.findViewById(R.id.txte_sign_up_email)).getError());
        assertNull(ShadowToast.getTextOfLatestToast());

        final SignUpActivity first = signUp("Meera Rao", email, "7" + n);
        TestSupport.waitUntil(first::isFinishing);
        assertEquals("You have been successfully registered. Verification link has been sent to your email.", ShadowToast.getTextOfLatestToast());
        // The server confirms that the account exists with the given name.
        JSONObject login = TestSupport.call("UserLogin", new JSONObject().put("email", email).put("password", "secret12"));
        assertEquals("Meera Rao", login.getString("userName"));

        final SignUpActivity again = signUp("Meera Rao", email, "7" + n);
        // There are two toasts by now: the earlier success and the refusal of the repeated
        // registration.
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("User details already exist.", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void birthDateIsSentInEnglishWhateverTheDeviceLanguage() throws Exception {
        TestSupport.startServer();
        Locale locale = Locale.getDefault();
        // The default locale is switched to German and restored in finally, so a failure cannot
        // leave other tests running in German.
        Locale.setDefault(Locale.GERMANY);
        try {
            // A 9 prefix keeps this mobile number apart from the 7-prefixed ones of the other
            // sign-up test.
            String n = String.format("%09d", (System.nanoTime() / 1000) % 1000000000L);
            // signUp checks the date shown, which is the dob sent: "01 May 1990", not "01 Mai 1990".
            final SignUpActivity signUp = signUp("Meera Rao", "g" + n + "@mail.example", "9" + n);
            // The screen finishing means the server accepted the registration with the date sent.
            TestSupport.waitUntil(signUp::isFinishing);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
