/*
 * Stand-in for the web service's ordering endpoints (quotes from centres, coupons, orders and their
 * payment records) and for the payment gateway: its RSA key page, its transaction page and the
 * merchant's response page the gateway sends the browser on to. The gateway holds a real RSA key
 * pair. It takes no payment itself: an order counts as paid only after a test calls pay().
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Orders {

    /** Centres within this many km of the user's location quote, the radius of the app's map search. */
    static final double QUOTE_RADIUS = 10;
    static final String DATE = "MM/dd/yyyy hh:mm:ss a", GATEWAY_DATE = "dd/MM/yyyy HH:mm:ss";
    static final KeyPair GATEWAY_KEYS;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            GATEWAY_KEYS = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The centre's offer of a service, part or add-on (its own rate and duration), or null. */
    static JSONObject offer(JSONObject centre, String idKey, Object id) throws JSONException {
        for (JSONObject service : Centres.offers(centre, "services", "serviceID")) {
            if (idKey.equals("serviceID") && service.optString("serviceID").equals(String.valueOf(id))) {
                return service;
            }
            for (JSONObject addon : Store.list(service.optJSONArray("addons"))) {
                if (idKey.equals("addonID") && addon.optString("addonID").equals(String.valueOf(id))) {
                    return addon;
                }
            }
        }
        for (JSONObject part : Centres.offers(centre, "parts", "partID")) {
            if (idKey.equals("partID") && part.optString("partID").equals(String.valueOf(id))) {
                return part;
            }
        }
        return null;
    }

    /**
     * Online centres near latitude/longitude that offer every requested service (with its add-on)
     * and part for the car, at their own prices; 2 when none.
     */
    public static JSONObject GetServiceComparisionNew(JSONObject body) throws JSONException {
        JSONObject variant = Store.find("varients", "varientid", body.opt("varientID"));
        List<JSONObject> quotes = new ArrayList<>();
        centres:
        for (JSONObject centre : Store.rows("centres")) {
            if (centre.optInt("serviceCenterStatus") != 1
                    || Store.km(body.optDouble("latitude"), body.optDouble("longitude"), centre) > QUOTE_RADIUS) {
                continue;
            }
            JSONArray services = new JSONArray(), parts = new JSONArray();
            for (JSONObject wanted : Store.list(body.optJSONArray("listServiceReq"))) {
                JSONObject service = offer(centre, "serviceID", wanted.opt("serviceID")), addon = null;
                for (JSONObject offered : Store.list(service == null ? null : service.optJSONArray("addons"))) {
                    if (offered.optString("addonID").equals(wanted.optString("addonID"))) {
                        addon = offered;
                    }
                }
                if (service == null || !Store.fits(service, "bodies", body.opt("modelBodyID"))
                        || wanted.optInt("addonID") != 0 && addon == null) {
                    continue centres;
                }
                JSONArray addons = new JSONArray();
                if (addon != null) {
                    addons.put(Store.pick(addon, "addonID", "addonName", "duration", "rate"));
                }
                services.put(Store.pick(service, "serviceID", "serviceName", "duration", "rate").put("listAddons", addons));
            }
            for (JSONObject wanted : Store.list(body.optJSONArray("listPartListReq"))) {
                JSONObject part = offer(centre, "partID", wanted.opt("partID"));
                if (part == null || !Store.fits(part, "models", variant == null ? null : variant.opt("modelid"))) {
                    continue centres;
                }
                parts.put(Store.pick(part, "partID", "partName", "duration", "rate"));
            }
            quotes.add(Store.pick(centre, "serviceCentreID", "serviceCentreName", "ownerName", "address", "email", "mobileNo",
                    "rating", "dateOfEstablishment", "image", "serviceCenterStatus").put("listServices", services).put("listParts", parts));
        }
        return quotes.isEmpty() ? StubServer.status(2) : StubServer.status(1).put("listServiceCentre", new JSONArray(quotes));
    }

    static boolean expired(JSONObject coupon) {
        try {
            return new SimpleDateFormat(DATE, Locale.ENGLISH).parse(coupon.optString("expiryDate")).before(new Date());
        } catch (ParseException e) {
            return true;
        }
    }

    /** The coupon with the code and its rules (expiry, total limits, flat amount or percent); the app applies them. */
    public static JSONObject VerifyCouponCode(JSONObject body) throws JSONException {
        for (JSONObject coupon : Store.rows("coupons")) {
            if (coupon.optString("couponCode").equalsIgnoreCase(body.optString("couponCode").trim())) {
                return Store.pick(coupon, "couponID", "description", "flatAmount", "percent", "minAmount", "maxAmount", "expiryDate")
                        .put("status", 1);
            }
        }
        return StubServer.status(0).put("errorMessage", "Invalid coupon code.");
    }

    /**
     * Stores the user's order for the user's car at the centre (address, items, coupon, wallet,
     * points, slot) once the centre's prices give its totalCost and, after the coupon, wallet and
     * points, its finalCost (nothing is due for an AMC appointment); 3 with errorMessage when not.
     */
    public static JSONObject PlaceOrder(JSONObject body) throws JSONException {
        JSONObject user = Store.find("users", "userID", body.opt("customerID")), car = Store.find("cars", "usercarid", body.opt("carID")),
                centre = Centres.centre(body.opt("serviceCentreID")), address = Store.find("addresses", "addressid", body.opt("addressID"));
        if (user == null || car == null || centre == null || !String.valueOf(car.opt("userID")).equals(body.optString("customerID"))
                || body.optInt("addressID") != 0
                && (address == null || !String.valueOf(address.opt("userid")).equals(body.optString("customerID")))) {
            return StubServer.status(0);
        }
        double total = 0, discount = 0, wallet = body.optDouble("walletAmount", 0), points = body.optDouble("gallazoPoints", 0);
        for (String[] items : new String[][]{{"listServices", "serviceID"}, {"listAddons", "addonID"}, {"listParts", "partID"}}) {
            for (JSONObject item : Store.list(body.optJSONArray(items[0]))) {
                JSONObject offer = offer(centre, items[1], item.opt(items[1]));
                if (offer == null) {
                    return StubServer.status(3).put("errorMessage",
                            centre.optString("serviceCentreName") + " does not offer every item of this order.");
                }
                total += offer.optDouble("rate");
            }
        }
        if (Math.abs(total - body.optDouble("totalCost")) > 0.01) {
            return StubServer.status(3).put("errorMessage", "The prices have changed, please check your order.");
        }
        if (body.optInt("couponID") != 0) {
            JSONObject coupon = Store.find("coupons", "couponID", body.opt("couponID"));
            if (coupon == null || expired(coupon) || total < coupon.optDouble("minAmount") || total > coupon.optDouble("maxAmount")) {
                return StubServer.status(3).put("errorMessage", "This coupon does not apply to this order.");
            }
            discount = coupon.optString("flatAmount").isEmpty() ? total * coupon.optDouble("percent") / 100 : coupon.optDouble("flatAmount");
        }
        if (wallet > user.optDouble("walletAmount", 0) || points > user.optDouble("gallazoPoints", 0)) {
            return StubServer.status(3).put("errorMessage", "Your wallet or points balance is too low.");
        }
        double due = body.optInt("appointmentID") != 0 ? 0 : Math.max(0, total - discount - wallet - points);
        if (body.optInt("appointmentID") == 0 && Math.abs(due - body.optDouble("finalCost")) > 0.01) {
            return StubServer.status(3).put("errorMessage", "The amount to pay has changed, please check your order.");
        }
        JSONObject cart = Store.find("carts", "customerID", body.opt("customerID"));
        JSONObject order = Store.insert("orders", "orderID", Store.pick(body, "customerID", "carID", "serviceCentreID", "addressID",
                "listServices", "listAddons", "listParts", "totalCost", "couponID", "walletAmount", "gallazoPoints", "orderDate",
                "estimatedDate", "appointmentID", "previousOrderID", "latitude", "longitude"));
        order.put("orderCode", "ORD" + order.get("orderID")).put("discount", discount).put("finalCost", due)
                .put("orderStatusID", 1).put("paid", false).put("whenEntered", new SimpleDateFormat(DATE, Locale.ENGLISH).format(new Date()))
                .put("tempOrderID", cart == null ? 0 : cart.get("tempOrderID"));
        return StubServer.status(1).put("orderCode", order.getString("orderCode")).put("orderID", order.get("orderID").toString());
    }

    /**
     * Records the payment of the user's order (status 2, payment success) once nothing is due or
     * the gateway has it paid; the order's cart and the wallet and points it spent are used up, and an AMC
     * order's car gets its AMC (Amc.paid).
     */
    public static JSONObject OrderTransaction(JSONObject body) throws JSONException {
        JSONObject order = Store.find("orders", "orderID", body.opt("orderID"));
        if (order == null || !String.valueOf(order.opt("customerID")).equals(body.optString("customerID"))
                || order.optDouble("finalCost") > 0 && !order.optBoolean("paid")) {
            return StubServer.status(0);
        }
        if (!order.has("transaction")) {
            order.put("transaction", Store.pick(body, "trackingID", "bankRefNo", "paymentMode", "cardName", "statusMessage", "currency",
                    "amount", "discountValue", "merchantAmount", "responseCode", "transactionDate", "isWallet", "amcID", "intervals",
                    "customerCarID", "amcDuration", "initialDate")).put("orderStatusID", 2);
            Amc.paid(order);
            Store.rows("carts").removeAll(Store.where("carts", "tempOrderID", order.opt("tempOrderID")));
            JSONObject user = Store.find("users", "userID", order.opt("customerID"));
            for (String balance : new String[]{"walletAmount", "gallazoPoints"}) {
                if (order.optDouble(balance, 0) > 0) {
                    user.put(balance, new DecimalFormat("0.##").format(user.optDouble(balance, 0) - order.optDouble(balance)));
                }
            }
        }
        JSONObject centre = Centres.centre(order.opt("serviceCentreID"));
        return StubServer.status(1).put("serviceCenterName", centre == null ? "" : centre.optString("serviceCentreName"));
    }

    /** The gateway's side of a payment: marks the order paid. Only tests call this; the gateway pages never do. */
    public static void pay(String orderCode) throws JSONException {
        JSONObject order = Store.find("orders", "orderCode", orderCode);
        order.put("paid", true).put("trackingID", "TRK" + order.get("orderID")).put("bankRefNo", "BRN" + order.get("orderID"))
                .put("paymentMode", "Net Banking").put("cardName", "Test Bank")
                .put("transDate", new SimpleDateFormat(GATEWAY_DATE, Locale.ENGLISH).format(new Date()));
    }

    static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String field : text.split("&")) {
            String[] pair = field.split("=", 2);
            fields.put(URLDecoder.decode(pair[0], UTF_8), pair.length < 2 ? "" : URLDecoder.decode(pair[1], UTF_8));
        }
        return fields;
    }

    /**
     * The gateway's pages, posted as forms (order_id is the order code): GetRSA.aspx answers the
     * public key (Base64 of its X.509 encoding); the transaction page decrypts enc_val
     * ("amount=..&currency=..") and, for the order's amount due, sends the browser on to
     * redirect_url; the response page lists the order's result in name/value rows, "Success" only
     * when the order is paid. Null for other pages and unknown orders.
     */
    static String gateway(String path, String text) throws Exception {
        Map<String, String> fields = form(text);
        JSONObject order = Store.find("orders", "orderCode", fields.get("order_id"));
        if (order == null) {
            return null;
        }
        if (path.endsWith("/GetRSA.aspx")) {
            return Base64.getEncoder().encodeToString(GATEWAY_KEYS.getPublic().getEncoded());
        }
        if (path.equals("/transaction/initTrans")) {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, GATEWAY_KEYS.getPrivate());
            Map<String, String> request = form(new String(cipher.doFinal(Base64.getDecoder().decode(fields.get("enc_val"))), UTF_8));
            if (Math.abs(Double.parseDouble(request.get("amount")) - order.optDouble("finalCost")) > 0.01) {
                return "<html><body><p>The amount does not match the order.</p></body></html>";
            }
            order.put("currency", request.get("currency"));
            return "<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\"" + fields.get("redirect_url")
                    + "\"><input type=\"hidden\" name=\"order_id\" value=\"" + order.getString("orderCode") + "\"/></form></body></html>";
        }
        if (path.endsWith("/ccavResponseHandler.aspx")) {
            boolean paid = order.optBoolean("paid");
            String amount = String.valueOf(order.optDouble("finalCost"));
            String[][] rows = {{"order_id", order.getString("orderCode")}, {"tracking_id", order.optString("trackingID")},
                    {"bank_ref_no", order.optString("bankRefNo")}, {"order_status", paid ? "Success" : "Failure"},
                    {"status_message", paid ? "Transaction successful." : "Payment not received."},
                    {"payment_mode", order.optString("paymentMode")}, {"card_name", order.optString("cardName")},
                    {"currency", order.optString("currency")}, {"amount", amount}, {"discount_value", "0.0"},
                    {"mer_amount", amount}, {"response_code", "0"}, {"trans_date", order.optString("transDate")}};
            StringBuilder page = new StringBuilder("<html><body><table>");
            for (String[] row : rows) {
                page.append("<tr><td>").append(row[0]).append("</td><td>").append(row[1]).append("</td></tr>");
            }
            return page.append("</table></body></html>").toString();
        }
        return null;
    }
}
