/*
 * Stand-in for the web service's AMC (annual maintenance contract) endpoints: the plans for a car's
 * body type and their service sets, buying a plan for a car (an order paid at the gateway, see
 * Orders), the car's service appointments once it is paid, and the AMC coupon a used-car listing
 * comes with (its OTP texted to the seller, redeemed by the buyer).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Amc {

    static final String FIRST_DATE = "yyyy/MM/dd HH:mm:ss";
    static final Random OTP_DIGITS = new Random();

    /** The plans that cover the car's body type (modelBodyID). */
    public static JSONObject GetAMC(JSONObject body) throws JSONException {
        List<JSONObject> plans = new ArrayList<>();
        for (JSONObject plan : Store.rows("amcPlans")) {
            if (Store.fits(plan, "bodies", body.opt("modelBodyID"))) {
                plans.add(Store.pick(plan, "amcID", "amcName", "noOfServices", "priceYear1", "priceYear2", "priceYear3"));
            }
        }
        return StubServer.list("listAMC", plans);
    }

    /** The set as the app reads it: its services (named from the catalogue, with add-ons) and parts. */
    static JSONObject set(JSONObject set) throws JSONException {
        JSONArray services = new JSONArray(), parts = new JSONArray();
        for (JSONObject service : Store.list(set.optJSONArray("services"))) {
            JSONArray addons = new JSONArray();
            for (JSONObject addon : Store.list(service.optJSONArray("addons"))) {
                addons.put(Store.pick(addon, "addonID", "addonName", "duration", "rate"));
            }
            services.put(Store.pick(service, "serviceID", "duration", "rate").put("listAddons", addons)
                    .put("serviceName", Store.find("services", "serviceID", service.opt("serviceID")).opt("serviceName")));
        }
        for (JSONObject part : Store.list(set.optJSONArray("parts"))) {
            parts.put(Store.pick(part, "partID", "duration", "rate")
                    .put("partName", Store.find("parts", "partID", part.opt("partID")).opt("partName")));
        }
        return new JSONObject().put("setID", set.opt("setID")).put("listServices", services).put("listParts", parts);
    }

    /** The plan's service sets, one per service of a year; status 0 for an unknown plan. */
    public static JSONObject GetAMCDetails(JSONObject body) throws JSONException {
        JSONObject plan = Store.find("amcPlans", "amcID", body.opt("amcID"));
        if (plan == null) {
            return StubServer.status(0);
        }
        JSONArray sets = new JSONArray();
        for (JSONObject set : Store.list(plan.optJSONArray("sets"))) {
            sets.put(set(set));
        }
        return StubServer.status(1).put("listSets", sets);
    }

    /**
     * An order for the plan on the customer's car (one without an AMC, of a body the plan covers)
     * for 1 to 3 years; the plan's price for those years (totalAmount must be it) is due under
     * finalCost, paid at the gateway. Status 0 when not.
     */
    public static JSONObject BuyAMC(JSONObject body) throws JSONException {
        JSONObject plan = Store.find("amcPlans", "amcID", body.opt("amcID")), car = Store.find("cars", "usercarid", body.opt("customerCarID"));
        int years = body.optInt("amcDuration");
        if (plan == null || car == null || !String.valueOf(car.opt("userID")).equals(body.optString("customerID"))
                || car.optInt("hasAMC") == 1 || !Store.fits(plan, "bodies", car.opt("modelBodyID")) || years < 1 || years > 3
                || Math.abs(plan.optDouble("priceYear" + years) - body.optDouble("totalAmount")) > 0.01) {
            return StubServer.status(0);
        }
        JSONObject order = Store.insert("orders", "orderID", Store.pick(body, "customerID", "customerCarID", "amcID", "amcDuration"));
        order.put("orderCode", "AMC" + order.get("orderID")).put("totalCost", plan.optDouble("priceYear" + years))
                .put("finalCost", plan.optDouble("priceYear" + years)).put("orderStatusID", 1).put("paid", false)
                .put("whenEntered", new SimpleDateFormat(Orders.DATE, Locale.ENGLISH).format(new Date()));
        return StubServer.status(1).put("orderCode", order.getString("orderCode")).put("orderID", order.get("orderID").toString());
    }

    /**
     * The car has an AMC: the plan's services for the years, noOfServices a year evenly spaced from
     * the first date ("yyyy/MM/dd HH:mm:ss"; today when it is not one), its sets in turn.
     */
    static void schedule(JSONObject car, JSONObject plan, int years, String firstDate) throws JSONException {
        car.put("hasAMC", 1);
        Calendar date = Calendar.getInstance();
        try {
            date.setTime(new SimpleDateFormat(FIRST_DATE, Locale.ENGLISH).parse(firstDate));
        } catch (ParseException e) {
            // today
        }
        List<JSONObject> sets = Store.list(plan.optJSONArray("sets"));
        int perYear = plan.optInt("noOfServices");
        for (int i = 0; i < years * perYear; i++) {
            Store.insert("amcAppointments", "appointmentID", new JSONObject().put("customerID", car.opt("userID"))
                    .put("customerCarID", car.opt("usercarid")).put("amcID", plan.opt("amcID")).put("serviceNo", i + 1)
                    .put("setID", sets.get(i % sets.size()).opt("setID"))
                    .put("appointmentDate", new SimpleDateFormat(Orders.DATE, Locale.ENGLISH).format(date.getTime())));
            date.add(Calendar.MONTH, 12 / perYear);
        }
    }

    /** Called by Orders.OrderTransaction once an order is paid: a paid AMC order gives its car the AMC from the first service date. */
    static void paid(JSONObject order) throws JSONException {
        JSONObject car = Store.find("cars", "usercarid", order.opt("customerCarID"));
        if (order.optInt("amcID") != 0 && car != null) {
            schedule(car, Store.find("amcPlans", "amcID", order.opt("amcID")), order.optInt("amcDuration"),
                    order.getJSONObject("transaction").optString("initialDate"));
        }
    }

    /** The customer's car's AMC services not yet booked (no order names them), in date order, each with its set. */
    public static JSONObject GetAMCAppointments(JSONObject body) throws JSONException {
        List<JSONObject> appointments = new ArrayList<>();
        for (JSONObject appointment : Store.where("amcAppointments", "customerCarID", body.opt("customerCarID"))) {
            if (!String.valueOf(appointment.opt("customerID")).equals(body.optString("customerID"))
                    || Store.find("orders", "appointmentID", appointment.opt("appointmentID")) != null) {
                continue;
            }
            JSONObject plan = Store.find("amcPlans", "amcID", appointment.opt("amcID"));
            for (JSONObject set : Store.list(plan.optJSONArray("sets"))) {
                if (String.valueOf(set.opt("setID")).equals(String.valueOf(appointment.opt("setID")))) {
                    appointments.add(set(set).put("amcName", plan.opt("amcName"))
                            .put("appointmentID", appointment.opt("appointmentID")).put("serviceNo", appointment.opt("serviceNo"))
                            .put("appointmentDate", appointment.opt("appointmentDate")));
                }
            }
        }
        return StubServer.list("listAppointments", appointments);
    }

    /** Texts a new 8-digit OTP for the coupon (not yet redeemed) to the seller of the listing it comes with; status 0 when not. */
    public static JSONObject SendAMCCouponOTP(JSONObject body) throws JSONException {
        JSONObject coupon = Store.find("amcCoupons", "couponID", body.opt("couponID"));
        if (coupon == null || coupon.optBoolean("redeemed")) {
            return StubServer.status(0);
        }
        JSONObject listing = Store.find("listings", "usedCarID", coupon.opt("usedCarID"));
        coupon.put("mobileNo", listing.optInt("ownerType") == 2 ? listing.opt("vendorMobile") : listing.opt("ownerMobile"))
                .put("otp", String.format("%08d", OTP_DIGITS.nextInt(100000000)));
        return StubServer.status(1);
    }

    /** The seller's phone: the OTP last texted for the coupon, or null. Only tests read it. */
    public static String sentOTP(int couponID) {
        JSONObject coupon = Store.find("amcCoupons", "couponID", couponID);
        return coupon == null ? null : coupon.optString("otp", null);
    }

    /**
     * With the coupon's last OTP, the customer gets the listed car among their cars, with the
     * coupon's AMC from initialDate; the coupon is used up. Status 0 for a wrong OTP, a used or
     * unknown coupon, or an unknown customer.
     */
    public static JSONObject RedeemUsedCarAMC(JSONObject body) throws JSONException {
        JSONObject coupon = Store.find("amcCoupons", "couponID", body.opt("couponID"));
        if (coupon == null || coupon.optBoolean("redeemed") || !coupon.has("otp")
                || !coupon.getString("otp").equals(body.optString("otp").trim()) || Store.find("users", "userID", body.opt("customerID")) == null) {
            return StubServer.status(0);
        }
        JSONObject listing = Store.find("listings", "usedCarID", coupon.opt("usedCarID"));
        Object carID = Cars.AddUserCar(new JSONObject().put("userID", body.opt("customerID")).put("varientID", listing.opt("varientID"))
                .put("fuelTypeID", listing.opt("fuelTypeID")).put("registrationNo", "")
                .put("dateOfPurchase", "01/01/" + listing.optString("yearOfPurchase") + " 12:00:00 AM")).opt("userCarID");
        schedule(Store.find("cars", "usercarid", carID), Store.find("amcPlans", "amcID", coupon.opt("amcID")), coupon.optInt("amcDuration"),
                body.optString("initialDate"));
        coupon.put("redeemed", true).put("customerID", body.opt("customerID")).remove("otp");
        return StubServer.status(1);
    }
}
