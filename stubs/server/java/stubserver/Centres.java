/* Stand-in for the web service's service-centre endpoints (lists, services, add-ons, parts, reviews, enquiry, search). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Centres {

    /** A centre's keys as ServiceCentreDataModel.parseServiceCentreList reads them. */
    static final String[] KEYS = {"serviceCentreID", "serviceCentreName", "ownerName", "address", "email", "mobileNo",
            "phone", "rating", "dateOfEstablishment", "image", "serviceCenterStatus", "latitude", "longitude"};

    static JSONObject centre(Object id) {
        return Store.find("centres", "serviceCentreID", id);
    }

    /** The centre's "services" or "parts" entries (own rate, duration, add-ons) merged with the catalogue's. */
    static List<JSONObject> offers(JSONObject centre, String table, String idKey) throws JSONException {
        List<JSONObject> offers = new ArrayList<>();
        for (JSONObject offer : Store.list(centre == null ? null : centre.optJSONArray(table))) {
            JSONObject merged = new JSONObject(Store.find(table, idKey, offer.get(idKey)).toString());
            for (String key : (Iterable<String>) offer::keys) {
                merged.put(key, offer.get(key));
            }
            offers.add(merged);
        }
        return offers;
    }

    /** Centres within searchRadius km of Lat/Long, nearest first, paged. */
    public static JSONObject ServiceCenterList(final JSONObject body) throws JSONException {
        final double lat = body.optDouble("Lat"), lon = body.optDouble("Long");
        List<JSONObject> near = new ArrayList<>();
        for (JSONObject centre : Store.rows("centres")) {
            if (Store.km(lat, lon, centre) <= body.optDouble("searchRadius")) {
                near.add(centre);
            }
        }
        near.sort(Comparator.comparingDouble(centre -> Store.km(lat, lon, centre)));
        return StubServer.list("serviceCenterList", Store.pick(StubServer.page(near, body), KEYS));
    }

    /** The centre's services that fit the car's body type, paged. */
    public static JSONObject ServicesListNew(JSONObject body) throws JSONException {
        List<JSONObject> services = new ArrayList<>();
        for (JSONObject service : offers(centre(body.opt("serviceCenterID")), "services", "serviceID")) {
            if (Store.fits(service, "bodies", body.opt("modelBodyID"))) {
                services.add(service);
            }
        }
        return StubServer.list("servicesList", Store.pick(StubServer.page(services, body),
                "serviceID", "serviceName", "description", "duration", "rate"));
    }

    /** The centre's parts that fit the car variant's model, paged. */
    public static JSONObject GetParts(JSONObject body) throws JSONException {
        JSONObject variant = Store.find("varients", "varientid", body.opt("varientID"));
        List<JSONObject> parts = new ArrayList<>();
        for (JSONObject part : offers(centre(body.opt("serviceCenterID")), "parts", "partID")) {
            if (Store.fits(part, "models", variant == null ? null : variant.opt("modelid"))) {
                parts.add(part);
            }
        }
        return StubServer.list("partsList", Store.pick(StubServer.page(parts, body),
                "partID", "partName", "duration", "rate", "partImage"));
    }

    /** The add-ons the centre offers with one of its services. */
    public static JSONObject GetAddonServices(JSONObject body) throws JSONException {
        for (JSONObject service : offers(centre(body.opt("serviceCenterID")), "services", "serviceID")) {
            if (service.optString("serviceID").equals(body.optString("serviceID"))) {
                return StubServer.list("listAddons", Store.pick(Store.list(service.optJSONArray("addons")),
                        "addonID", "addonName", "addonImage", "rate", "duration"));
            }
        }
        return StubServer.status(0);
    }

    /** The centre's reviews, each under its writer's name. */
    public static JSONObject GetServiceCenterRating(JSONObject body) throws JSONException {
        List<JSONObject> reviews = new ArrayList<>();
        for (JSONObject review : Store.where("reviews", "serviceCenterID", body.opt("serviceCenterID"))) {
            JSONObject user = Store.find("users", "userID", review.opt("userid"));
            reviews.add(Store.pick(review, "title", "description", "rating", "reviewDate").put("customerName",
                    user == null ? review.opt("customerName") : user.opt("fname")));
        }
        return StubServer.list("listRating", reviews);
    }

    /** Records a user's enquiry about a centre for one of the user's cars. */
    public static JSONObject ServiceEnquiry(JSONObject body) throws JSONException {
        JSONObject car = Store.find("cars", "usercarid", body.opt("userCarID"));
        if (centre(body.opt("serviceCenterID")) == null || car == null
                || !String.valueOf(car.opt("userID")).equals(body.optString("userID"))) {
            return StubServer.status(0);
        }
        Store.insert("enquiries", "enquiryID", Store.pick(body, "serviceCenterID", "userID", "userCarID"));
        return StubServer.status(1);
    }

    /** Centres whose name, address or a service they offer contains the keyword. */
    public static JSONObject GlobalSearch(JSONObject body) throws JSONException {
        String keyword = body.optString("searchKeyword").trim().toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject centre : Store.rows("centres")) {
            String text = centre.optString("serviceCentreName") + " " + centre.optString("address");
            for (JSONObject service : offers(centre, "services", "serviceID")) {
                text += " " + service.optString("serviceName");
            }
            if (text.toLowerCase().contains(keyword)) {
                found.add(centre);
            }
        }
        return StubServer.status(1).put("listServiceCenter", new JSONArray(Store.pick(found, KEYS)));
    }
}
