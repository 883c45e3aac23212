/* Stand-in for the web service's user endpoints (registration, login, profile, addresses, mobile verification). */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Users {

    /** Keeps the registration (password included) as the user row; 2 when the email or mobile is taken. */
    public static JSONObject UserRegistration(JSONObject body) throws JSONException {
        String email = body.optString("email").trim(), mobile = body.optString("mobileNumber").trim();
        for (JSONObject user : Store.rows("users")) {
            if (user.optString("email").trim().equalsIgnoreCase(email) || user.optString("mobileNumber").trim().equals(mobile)) {
                return StubServer.status(2);
            }
        }
        Store.insert("users", "userID", body);
        return StubServer.status(1);
    }

    /** The user whose email or mobile number is the body's "email", if the password matches; else status 0. */
    public static JSONObject UserLogin(JSONObject body) throws JSONException {
        String login = body.optString("email").trim();
        for (JSONObject user : Store.rows("users")) {
            if ((user.optString("email").trim().equalsIgnoreCase(login) || user.optString("mobileNumber").trim().equals(login))
                    && user.optString("password").equals(body.optString("password"))) {
                return Store.pick(user, "userID", "mobileNo=mobileNumber", "profileImage=img").put("status", 1)
                        .put("userName", (user.optString("fname") + " " + user.optString("lname")).trim())
                        .put("mobileNoVerified", user.optInt("mobileNoVerified")).put("gallazoPoints", user.optString("gallazoPoints", "0"))
                        .put("walletAmount", user.optString("walletAmount", "0"));
            }
        }
        return StubServer.status(0);
    }

    /** The user's profile; points and wallet are "0" until something credits them. */
    public static JSONObject GetUserDetails(JSONObject body) throws JSONException {
        JSONObject user = Store.find("users", "userID", body.opt("userID"));
        if (user == null) {
            return StubServer.status(0);
        }
        return Store.pick(user, "userName=fname", "email", "mobileNo=mobileNumber", "profileImage=img").put("status", 1)
                .put("userStatus", user.optInt("userStatus", 1)).put("gallazoPoints", user.optString("gallazoPoints", "0"))
                .put("walletAmount", user.optString("walletAmount", "0"));
    }

    /** Sets the user's name, email and mobile; a new mobile is unverified; 2 when another user has the email or mobile. */
    public static JSONObject UpdateProfile(JSONObject body) throws JSONException {
        JSONObject user = Store.find("users", "userID", body.opt("userID"));
        String email = body.optString("email").trim(), mobile = body.optString("mobileNo").trim();
        if (user == null) {
            return StubServer.status(0);
        }
        for (JSONObject other : Store.rows("users")) {
            if (other != user && (other.optString("email").trim().equalsIgnoreCase(email)
                    || !mobile.isEmpty() && other.optString("mobileNumber").trim().equals(mobile))) {
                return StubServer.status(2);
            }
        }
        if (!user.optString("mobileNumber").trim().equals(mobile)) {
            user.put("mobileNoVerified", 0);
        }
        user.put("fname", body.optString("userName").trim()).put("email", email).put("mobileNumber", mobile);
        return StubServer.status(1).put("mobileNoVerified", user.optInt("mobileNoVerified"));
    }

    /** The user's addresses; within radius km of latitude/longitude when radius > 0. */
    public static JSONObject GetUserAddress(JSONObject body) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject address : Store.where("addresses", "userid", body.opt("userID"))) {
            if (body.optDouble("radius") <= 0 || Store.km(body.optDouble("latitude"), body.optDouble("longitude"), address) <= body.optDouble("radius")) {
                found.add(address);
            }
        }
        return StubServer.list("listUserAddress", Store.pick(found, "addressid", "name", "addressLine1", "landmark",
                "city", "pincode", "mobileno", "alternameMobile", "latitude", "longitude"));
    }

    /** Adds an address (addressID 0) or replaces the user's address with that id. */
    public static JSONObject AddUserAddress(JSONObject body) throws JSONException {
        List<JSONObject> addresses = Store.rows("addresses");
        JSONObject old = Store.find("addresses", "addressid", body.opt("addressID"));
        if (Store.find("users", "userID", body.opt("userid")) == null
                || old != null && !String.valueOf(old.opt("userid")).equals(body.optString("userid"))) {
            return new JSONObject().put("Status", 0);
        }
        if (old == null) {
            Store.insert("addresses", "addressid", body);
        } else {
            addresses.set(addresses.indexOf(old), body.put("addressid", old.get("addressid")));
        }
        return new JSONObject().put("Status", 1).put("useraddressid", body.get("addressid"));
    }

    static final Random OTP_DIGITS = new Random();

    /** Texts a new 6-digit OTP for the user to the mobile number (kept as the number's last text); 2 when another user has that number. */
    public static JSONObject SendOTP(JSONObject body) throws JSONException {
        JSONObject user = Store.find("users", "userID", body.opt("userID"));
        String mobile = body.optString("mobileNo").trim();
        if (user == null || mobile.isEmpty()) {
            return StubServer.status(0);
        }
        for (JSONObject other : Store.rows("users")) {
            if (other != user && other.optString("mobileNumber").trim().equals(mobile)) {
                return StubServer.status(2);
            }
        }
        Store.rows("otps").removeAll(Store.where("otps", "userID", user.opt("userID")));
        Store.rows("otps").add(new JSONObject().put("userID", user.get("userID")).put("mobileNo", mobile)
                .put("otp", String.format("%06d", OTP_DIGITS.nextInt(1000000))));
        return StubServer.status(1);
    }

    /** With the OTP last sent for the user to that number, the number becomes the user's, verified; else status 0. */
    public static JSONObject VerifyMobileNo(JSONObject body) throws JSONException {
        JSONObject sent = Store.find("otps", "userID", body.opt("userID"));
        if (sent == null || !sent.optString("mobileNo").equals(body.optString("mobileNo").trim())
                || !sent.optString("otp").equals(body.optString("otp").trim())) {
            return StubServer.status(0);
        }
        Store.rows("otps").remove(sent);
        Store.find("users", "userID", body.opt("userID")).put("mobileNumber", sent.get("mobileNo")).put("mobileNoVerified", 1);
        return StubServer.status(1);
    }

    /** The phone's side: the OTP last texted to the number, or null. Only tests read it. */
    public static String sentOTP(String mobileNo) {
        JSONObject sent = Store.find("otps", "mobileNo", mobileNo);
        return sent == null ? null : sent.optString("otp");
    }
}
