/*
 * Stand-in for the web service's used-car listing endpoints: a user's car put up for sale, its ad
 * edited, marked sold or for sale again, the user's own listings. A "listings" row holds every key
 * SellingCarsListDataModel's parsers read, plus makeID, fuelTypeID, modelBodyID and userCarID for
 * filtering.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UsedCars {

    /** An owner's listing as SellingCarsListDataModel.ParseSellingSoldCarList reads it. */
    static final String[] OWN_LISTING = {"carMake", "color", "dateAdded", "fuelType", "image", "modelID", "modelName", "msp",
            "ownerEmail", "ownerMobile", "ownerName", "price", "requiredVerification", "runnningKMS", "ucr_desc=usedCarDescription",
            "usedCarID", "usedCarStatus", "varientID", "varientName", "yearOfPurchase"};

    /** Puts the customer's car up for sale (status 1 with usedCarID; 2 when it is already for sale). */
    public static JSONObject PostOldCar(JSONObject body) throws JSONException {
        JSONObject car = Store.find("cars", "usercarid", body.opt("userCarID")), user = Store.find("users", "userID", body.opt("customerID"));
        if (car == null || user == null || !String.valueOf(car.opt("userID")).equals(body.optString("customerID"))) {
            return StubServer.status(0);
        }
        if (car.optBoolean("isSelling")) {
            return StubServer.status(2);
        }
        Matcher year = Pattern.compile("\\d{4}").matcher(car.optString("dateofpurchase"));
        JSONObject listing = Store.pick(car, "carMake=make", "makeID=makeiD", "modelID=modelid", "modelName=model",
                "varientID=varientid", "varientName=varient", "fuelType=fueltype", "modelBodyID", "userCarID=usercarid", "image=modelimage")
                .put("fuelTypeID", Store.find("fuelTypes", "fuelType", car.opt("fueltype")).opt("fuelTypeID"))
                .put("yearOfPurchase", year.find() ? year.group() : "")
                .put("dateAdded", new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH).format(new Date()))
                .put("ownerType", 1).put("ownerID", user.get("userID"))
                .put("ownerName", (user.optString("fname") + " " + user.optString("lname")).trim())
                .put("ownerEmail", user.optString("email")).put("ownerMobile", user.optString("mobileNumber"))
                .put("vendorID", 0).put("vendorName", "").put("vendorEmail", "").put("vendorMobile", "")
                .put("isGallazoVerified", 0).put("requiredVerification", false)
                .put("amcID", car.optInt("amcID")).put("amcDuration", car.optInt("amcDuration"))
                .put("latitude", body.optDouble("latitude", 0)).put("longitude", body.optDouble("longitude", 0))
                .put("usedCarStatus", 1);
        ad(listing, body);
        car.put("isSelling", true);
        return StubServer.status(1).put("usedCarID", Store.insert("listings", "usedCarID", listing).get("usedCarID"));
    }

    /** Sets the price, kilometres, colour and description of the customer's listing; status 0 for another's. */
    public static JSONObject UpdateAd(JSONObject body) throws JSONException {
        JSONObject listing = Store.find("listings", "usedCarID", body.opt("usedCarID"));
        if (listing == null || !String.valueOf(listing.opt("ownerID")).equals(body.optString("customerID"))) {
            return StubServer.status(0);
        }
        ad(listing, body);
        return StubServer.status(1);
    }

    /** The user's listings, for sale or sold. */
    public static JSONObject GetUsedCarAd(JSONObject body) throws JSONException {
        return StubServer.list("listUsedCarAd", Store.pick(Store.where("listings", "ownerID", body.opt("userID")), OWN_LISTING));
    }

    /** Marks the listing sold (usedCarStatus 2, off the market) or for sale again (1); status 0 for an unknown listing or another value. */
    public static JSONObject UpdateUsedCarStatus(JSONObject body) throws JSONException {
        JSONObject listing = Store.find("listings", "usedCarID", body.opt("usedCarID"));
        int usedCarStatus = body.optInt("usedCarStatus");
        if (listing == null || usedCarStatus != 1 && usedCarStatus != 2) {
            return StubServer.status(0);
        }
        listing.put("usedCarStatus", usedCarStatus);
        return StubServer.status(1);
    }

    /** The ad's own words; no lower price is asked, so the minimum selling price is the price. */
    static void ad(JSONObject listing, JSONObject body) throws JSONException {
        listing.put("price", body.optString("price")).put("msp", body.optString("price"))
                .put("runnningKMS", body.optString("runnningKMS")).put("color", body.optString("color"))
                .put("usedCarDescription", body.optString("usedCarDescription"));
    }
}
