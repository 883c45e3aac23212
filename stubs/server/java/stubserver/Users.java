/* Stand-in for the web service's user endpoints (registration, addresses). */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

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
}
