/*
 * Stand-in for the web service's endpoints on the user's placed orders (the order list, the review of
 * the centre that served one, complaint types and complaints, the centre's inspection report and the
 * job card) and for its offers list.
 * What the centre does with an order (moving it on, inspecting the car) is not the app's to call:
 * only tests do it, through status() and inspect().
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyOrders {

    /** The date form the app sends orderDate and estimatedDate in. */
    static final String SENT_DATE = "yyyy/MM/dd HH:mm:ss";

    static String text(JSONObject row, String key) {
        return row == null || row.isNull(key) ? "" : row.optString(key);
    }

    /** A date the app sent, in the service's date form ("" when it is none). */
    static String date(String sent) {
        try {
            return new SimpleDateFormat(Orders.DATE, Locale.ENGLISH).format(new SimpleDateFormat(SENT_DATE, Locale.ENGLISH).parse(sent));
        } catch (ParseException e) {
            return "";
        }
    }

    /** The order when it is the user's, else null. */
    static JSONObject own(Object orderID, Object userID) {
        JSONObject order = Store.find("orders", "orderID", orderID);
        return order == null || !String.valueOf(order.opt("customerID")).equals(String.valueOf(userID)) ? null : order;
    }

    /** One order as MyOrdersDataModel.parseMyOrederDataModel reads it, with its centre, car, address and coupon. */
    static JSONObject item(JSONObject order) throws JSONException {
        JSONObject centre = Centres.centre(order.opt("serviceCentreID")), car = Store.find("cars", "usercarid", order.opt("carID")),
                address = Store.find("addresses", "addressid", order.opt("addressID")),
                coupon = Store.find("coupons", "couponID", order.opt("couponID")),
                status = Store.find("orderStatuses", "orderStatusID", order.opt("orderStatusID"));
        JSONArray services = new JSONArray(), addons = new JSONArray(), parts = new JSONArray();
        for (JSONObject service : Store.list(order.optJSONArray("listServices"))) {
            services.put(new JSONObject().put("serviceName", text(Store.find("services", "serviceID", service.opt("serviceID")), "serviceName"))
                    .put("cost", service.optDouble("cost")));
        }
        for (JSONObject addon : Store.list(order.optJSONArray("listAddons"))) {
            JSONObject offer = Orders.offer(centre, "addonID", addon.opt("addonID"));
            addons.put(new JSONObject().put("addonID", addon.optInt("addonID")).put("addonName", text(offer, "addonName"))
                    .put("duration", offer == null ? 0 : offer.optLong("duration")).put("price", addon.optDouble("cost")));
        }
        for (JSONObject part : Store.list(order.optJSONArray("listParts"))) {
            JSONObject offer = Orders.offer(centre, "partID", part.opt("partID"));
            parts.put(new JSONObject().put("partID", part.optInt("partID")).put("partName", text(Store.find("parts", "partID", part.opt("partID")), "partName"))
                    .put("duration", offer == null ? 0 : offer.optLong("duration")).put("rate", part.optDouble("cost")));
        }
        // The coupon block repeats the points the order spent: the store's coupons give no points of their own.
        JSONObject orderCoupon = new JSONObject().put("couponCode", text(coupon, "couponCode")).put("couponID", text(coupon, "couponID"))
                .put("description", text(coupon, "description")).put("flatAmount", text(coupon, "flatAmount"))
                .put("percent", text(coupon, "percent")).put("gallazoPoints", order.optString("gallazoPoints", "0"));
        return new JSONObject().put("orderID", order.optInt("orderID")).put("orderCode", order.optString("orderCode"))
                .put("orderStatusID", order.optInt("orderStatusID")).put("orderStatus", text(status, "orderStatus"))
                .put("appointmentID", order.optInt("appointmentID")).put("totalCost", order.optDouble("totalCost"))
                .put("finalAmount", order.optDouble("finalCost"))
                .put("discounts", new JSONObject().put("gallazoPoints", order.optString("gallazoPoints", "0"))
                        .put("walletAmount", order.optString("walletAmount", "0")).put("orderCoupon", orderCoupon))
                .put("orderDate", date(order.optString("orderDate"))).put("estimatedDate", date(order.optString("estimatedDate")))
                .put("whenEntered", order.optString("whenEntered")).put("vendorEstimationDate", text(order, "vendorEstimationDate"))
                .put("serviceCenterID", order.optInt("serviceCentreID")).put("serviceCenterName", text(centre, "serviceCentreName"))
                .put("ownerName", text(centre, "ownerName")).put("mobileNo", text(centre, "mobileNo")).put("phoneNo", text(centre, "phone"))
                .put("scAddress", text(centre, "address"))
                // The store keeps no model year: the car's purchase date stands for it.
                .put("carID", order.optInt("carID")).put("regNo", text(car, "registrationNo")).put("carMake", text(car, "make"))
                .put("carModel", text(car, "model")).put("carVarient", text(car, "varient")).put("fuelType", text(car, "fueltype"))
                .put("launchYear", text(car, "dateofpurchase"))
                .put("addressID", order.optInt("addressID")).put("userAddres1", text(address, "addressLine1"))
                .put("userLandmark", text(address, "landmark")).put("userPincode", text(address, "pincode"))
                .put("listServices", services).put("listAddons", addons).put("listParts", parts);
    }

    /** The user's orders, newest first, paged as the list asks ("offset" is the page number, "limit" its size); 0 when the page is empty. */
    public static JSONObject GetMyOrders(JSONObject body) throws JSONException {
        List<JSONObject> orders = Store.where("orders", "customerID", body.opt("userID"));
        Collections.reverse(orders);
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject order : StubServer.page(orders, new JSONObject().put("index", body.optInt("offset")).put("offset", body.optInt("limit")))) {
            items.add(item(order));
        }
        return StubServer.list("listMyOrders", items);
    }

    /** Adds the user's review (title, description, rating 1 to 5) of the centre of one of the user's orders; GetServiceCenterRating lists it. */
    public static JSONObject AddServiceCenterRating(JSONObject body) throws JSONException {
        JSONObject order = own(body.opt("orderID"), body.opt("userid"));
        double rating = body.optDouble("rating");
        if (order == null || !String.valueOf(order.opt("serviceCentreID")).equals(body.optString("serviceCenterID"))
                || body.optString("description").trim().isEmpty() || !(rating >= 1 && rating <= 5)) {
            return StubServer.status(0);
        }
        Store.rows("reviews").add(Store.pick(body, "serviceCenterID", "userid", "orderID", "title", "description", "rating")
                .put("reviewDate", new SimpleDateFormat(Orders.DATE, Locale.ENGLISH).format(new Date())));
        return StubServer.status(1);
    }

    /** The kinds of complaint a user can make about an order. */
    public static JSONObject GetComplaintType(JSONObject body) throws JSONException {
        return StubServer.list("listComplaintType", Store.pick(Store.rows("complaintTypes"), "complaintTypeID", "complaintType"));
    }

    /** Records the user's complaint (a known kind, with text) about one of the user's orders. */
    public static JSONObject PostOrderComplaint(JSONObject body) throws JSONException {
        if (own(body.opt("orderID"), body.opt("userID")) == null || Store.find("complaintTypes", "complaintTypeID", body.opt("complaintTypeID")) == null
                || body.optString("complaint").trim().isEmpty()) {
            return StubServer.status(0);
        }
        JSONObject complaint = Store.insert("complaints", "complaintID", Store.pick(body, "orderID", "userID", "complaintTypeID", "complaint")
                .put("complaintDate", new SimpleDateFormat(Orders.DATE, Locale.ENGLISH).format(new Date())));
        return StubServer.status(1).put("complaintID", complaint.get("complaintID"));
    }

    /** The centre's inspection of the car for one of the user's orders, check by check; 0 before the centre has inspected it. */
    public static JSONObject GetInspectionReport(JSONObject body) throws JSONException {
        JSONObject order = own(body.opt("orderID"), body.opt("userID"));
        return StubServer.list("listReport", order == null ? new ArrayList<>() : Store.list(order.optJSONArray("inspection")));
    }

    /** The jobs of one of the user's orders (services, add-ons, parts) with what each costs. */
    public static JSONObject GetJobCard(JSONObject body) throws JSONException {
        JSONObject order = own(body.opt("orderID"), body.opt("userID"));
        List<JSONObject> jobs = new ArrayList<>();
        if (order != null) {
            JSONObject item = item(order);
            for (String[] kind : new String[][]{{"listServices", "serviceName", "cost"}, {"listAddons", "addonName", "price"}, {"listParts", "partName", "rate"}}) {
                for (JSONObject job : Store.list(item.getJSONArray(kind[0]))) {
                    jobs.add(new JSONObject().put("name", job.getString(kind[1])).put("value", new DecimalFormat("0.##").format(job.getDouble(kind[2]))));
                }
            }
        }
        return StubServer.list("listReport", jobs);
    }

    /** The offers running now (between their startDate and endDate). */
    public static JSONObject GetOffers(JSONObject body) throws JSONException {
        List<JSONObject> running = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat(Orders.DATE, Locale.ENGLISH);
        Date now = new Date();
        for (JSONObject offer : Store.rows("offers")) {
            try {
                if (!format.parse(offer.getString("startDate")).after(now) && format.parse(offer.getString("endDate")).after(now)) {
                    running.add(Store.pick(offer, "offerID", "startDate", "endDate", "description", "title", "link", "image"));
                }
            } catch (ParseException e) {
                // an offer without valid dates is not running
            }
        }
        return StubServer.list("listOffers", running);
    }

    /** The centre's side: moves the order on to the status. Only tests call this. */
    public static void status(String orderCode, int orderStatusID) throws JSONException {
        Store.find("orders", "orderCode", orderCode).put("orderStatusID", orderStatusID);
    }

    /** The centre's side: records its inspection of the car (check, finding, check, finding...) and moves the order to Inspection (11). Only tests call this. */
    public static void inspect(String orderCode, String... checks) throws JSONException {
        JSONArray report = new JSONArray();
        for (int i = 0; i + 1 < checks.length; i += 2) {
            report.put(new JSONObject().put("name", checks[i]).put("value", checks[i + 1]));
        }
        Store.find("orders", "orderCode", orderCode).put("inspection", report);
        status(orderCode, 11);
    }
}
