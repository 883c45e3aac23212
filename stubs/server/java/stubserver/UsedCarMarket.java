/*
 * Stand-in for the web service's used-car market endpoints: the listings for sale with the search's
 * filters, the ones recommended near the customer, similar cars, and a buyer's enquiry. Listings are
 * the "listings" rows (seeded, or put up for sale through PostOldCar in UsedCars).
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class UsedCarMarket {

    /** A listing for sale as SellingCarsListDataModel.ParseSimilarCarList reads it. */
    static final String[] SIMILAR = {"carMake", "dateAdded", "fuelType", "image", "isGallazoVerified", "modelID", "modelName",
            "ownerID", "ownerEmail", "ownerMobile", "ownerName", "ownerType", "price", "runnningKMS", "usedCarID", "varientID",
            "varientName", "yearOfPurchase", "latitude", "longitude"};

    /** The same as ParseSellingCarList reads it: with its AMC, vendor and description. */
    static final String[] LISTING = concat(SIMILAR, "amcDuration", "amcID", "vendorEmail", "vendorMobile", "vendorName", "vendorID",
            "usedCarDescription");

    static String[] concat(String[] keys, String... more) {
        List<String> all = new ArrayList<>(Arrays.asList(keys));
        all.addAll(Arrays.asList(more));
        return all.toArray(new String[0]);
    }

    /** Active listings (status 1) that are not the customer's own. */
    static List<JSONObject> forSale(String customerID) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject listing : Store.where("listings", "usedCarStatus", 1)) {
            if (listing.optInt("ownerType") != 1 || !listing.optString("ownerID").equals(customerID)) {
                found.add(listing);
            }
        }
        return found;
    }

    /** The page "offset" (a page number) of "limit" rows. */
    static List<JSONObject> page(List<JSONObject> items, JSONObject body) {
        int size = body.optInt("limit"), from = Math.min(items.size(), body.optInt("offset") * size);
        return items.subList(from, Math.min(items.size(), from + size));
    }

    /** True when the csv is empty or holds the filter id of the catalogue row keyed by idKey=id. */
    static boolean chosen(String csv, String table, String idKey, Object id) {
        JSONObject row = Store.find(table, idKey, id);
        return csv.trim().isEmpty() || row != null && Store.ids(csv).contains(row.optString("filterID"));
    }

    /** True when no year is asked, or the listing's year is one asked ("2019") or at or below an open one ("2012-"). */
    static boolean year(String csv, int year) {
        if (csv.trim().isEmpty()) {
            return true;
        }
        for (String asked : Store.ids(csv)) {
            if (asked.endsWith("-") ? year <= Integer.parseInt(asked.substring(0, asked.length() - 1)) : asked.equals(String.valueOf(year))) {
                return true;
            }
        }
        return false;
    }

    /** Listings for sale by price (rupees; 0 is open), makes, fuels and body types (the search's ids), verified, years; sorted by price (1 up, 0 down), paged. */
    public static JSONObject GetUsedCarWithFilters(JSONObject body) throws JSONException {
        long min = body.optLong("minPrice"), max = body.optLong("maxPrice");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject listing : forSale(body.optString("userID"))) {
            long price = listing.optLong("price");
            if ((min == 0 || price >= min) && (max == 0 || price <= max)
                    && (body.optString("makeIDs").trim().isEmpty() || Store.ids(body.optString("makeIDs")).contains(listing.optString("makeID")))
                    && chosen(body.optString("fuelTypeIDs"), "fuelTypes", "fuelTypeID", listing.opt("fuelTypeID"))
                    && chosen(body.optString("bodyTypeIDs"), "bodyTypes", "modelBodyID", listing.opt("modelBodyID"))
                    && (!body.optBoolean("isGallazoVerified") || listing.optInt("isGallazoVerified") == 1)
                    && year(body.optString("purchaseYears"), listing.optInt("yearOfPurchase"))) {
                found.add(listing);
            }
        }
        Comparator<JSONObject> byPrice = Comparator.comparingLong(listing -> listing.optLong("price"));
        found.sort(body.optInt("sortByPrice") == 1 ? byPrice : byPrice.reversed());
        return StubServer.list("listUsedCar", Store.pick(page(found, body), LISTING));
    }

    /** Listings for sale recommended to the customer: the nearest to the body's latitude/longitude first, paged. */
    public static JSONObject GetRecommendedModels(JSONObject body) throws JSONException {
        final double lat = body.optDouble("latitude"), lon = body.optDouble("longitude");
        List<JSONObject> found = forSale(body.optString("customerID"));
        found.sort(Comparator.comparingDouble(listing -> Store.km(lat, lon, listing)));
        return StubServer.list("listRecommendedModels", Store.pick(page(found, body), LISTING));
    }

    /** A dealer's listing (ownerType 2) as ParseSimilarCarList reads it: the dealer in the owner keys. */
    static final String[] SIMILAR_DEALER = concat(SIMILAR, "ownerID=vendorID", "ownerEmail=vendorEmail", "ownerMobile=vendorMobile",
            "ownerName=vendorName");

    /** Other listings for sale of the listing's body type, the closest in price first; a dealer's named in the owner keys. */
    public static JSONObject GetSimilarUsedCars(JSONObject body) throws JSONException {
        final JSONObject listing = Store.find("listings", "usedCarID", body.opt("usedCarID"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject other : forSale(body.optString("customerID"))) {
            if (listing != null && other != listing && other.optInt("modelBodyID") == listing.optInt("modelBodyID")) {
                found.add(other);
            }
        }
        found.sort(Comparator.comparingLong(other -> Math.abs(other.optLong("price") - listing.optLong("price"))));
        List<JSONObject> similar = new ArrayList<>();
        for (JSONObject other : found) {
            similar.add(Store.pick(other, other.optInt("ownerType") == 2 ? SIMILAR_DEALER : SIMILAR));
        }
        return StubServer.list("listSimilarUsedCar", similar);
    }

    /** Keeps a customer's enquiry about a listing for sale (for its seller); status 0 for an unknown customer, a listing not for sale or their own. */
    public static JSONObject OldCarModelEnquiry(JSONObject body) throws JSONException {
        JSONObject customer = Store.find("users", "userID", body.opt("customerID"));
        JSONObject listing = Store.find("listings", "usedCarID", body.opt("usedCarID"));
        if (customer == null || listing == null || !forSale(body.optString("customerID")).contains(listing)) {
            return StubServer.status(0);
        }
        Store.insert("usedCarEnquiries", "enquiryID", Store.pick(listing, "usedCarID", "ownerType", "ownerID", "vendorID")
                .put("customerID", customer.get("userID")).put("customerName", (customer.optString("fname") + " " + customer.optString("lname")).trim())
                .put("customerMobile", customer.optString("mobileNumber")).put("customerEmail", customer.optString("email")));
        return StubServer.status(1);
    }
}
