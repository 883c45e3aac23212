/* Stand-in for the web service's temporary-cart endpoints (a user's cart at one centre for one car). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Carts {

    /** A new cart for the user's car at a centre, replacing the user's earlier cart. */
    public static JSONObject AddToTempCart(JSONObject body) throws JSONException {
        JSONObject car = Store.find("cars", "usercarid", body.opt("carID"));
        if (Centres.centre(body.opt("serviceCentreID")) == null || car == null
                || !String.valueOf(car.opt("userID")).equals(body.optString("customerID"))) {
            return StubServer.status(0);
        }
        Store.rows("carts").removeAll(Store.where("carts", "customerID", body.opt("customerID")));
        JSONObject cart = Store.insert("carts", "tempOrderID", Store.pick(body, "customerID", "carID",
                "serviceCentreID", "addressID", "serviceIDs", "partIDs", "addonIDs", "orderDate", "estimatedDate"));
        return StubServer.status(1).put("tempOrderID", cart.get("tempOrderID"));
    }

    /** action 1 sets the cart's service, part and add-on ids (and a chosen address); action 0 drops the cart. */
    public static JSONObject UpdateTempCart(JSONObject body) throws JSONException {
        JSONObject cart = Store.find("carts", "tempOrderID", body.opt("tempOrderID"));
        if (cart == null) {
            return StubServer.status(0);
        }
        if (body.optInt("action") == 0) {
            Store.rows("carts").remove(cart);
        } else {
            for (String key : new String[]{"serviceIDs", "partIDs", "addonIDs"}) {
                cart.put(key, body.optString(key));
            }
            if (body.optInt("addressID") > 0) {
                cart.put("addressID", body.get("addressID"));
            }
        }
        return StubServer.status(1);
    }

    /**
     * The cart with the body's tempOrderID (else the userID's cart) as TempCartDataModel.parseCartDataModel reads it;
     * its items are struck (status 0) while the centre is offline.
     */
    public static JSONObject GetTempCart(JSONObject body) throws JSONException {
        JSONObject cart = Store.find("carts", "tempOrderID", body.opt("tempOrderID"));
        if (cart == null) {
            cart = Store.find("carts", "customerID", body.opt("userID"));
        }
        if (cart == null) {
            return StubServer.status(0);
        }
        JSONObject centre = Centres.centre(cart.get("serviceCentreID"));
        int status = centre.optInt("serviceCenterStatus") == 1 ? 1 : 0;
        List<String> serviceIDs = Store.ids(cart.opt("serviceIDs")), addonIDs = Store.ids(cart.opt("addonIDs")),
                partIDs = Store.ids(cart.opt("partIDs"));
        JSONArray services = new JSONArray(), parts = new JSONArray();
        for (JSONObject service : Centres.offers(centre, "services", "serviceID")) {
            if (serviceIDs.contains(service.getString("serviceID"))) {
                JSONArray addons = new JSONArray();
                for (JSONObject addon : Store.list(service.optJSONArray("addons"))) {
                    if (addonIDs.contains(addon.getString("addonID"))) {
                        addons.put(Store.pick(addon, "addonID", "addonName", "duration", "rate").put("addonStatus", status));
                    }
                }
                services.put(Store.pick(service, "serviceID", "serviceName", "description", "duration", "rate")
                        .put("serviceStatus", status).put("listAddons", addons));
            }
        }
        for (JSONObject part : Centres.offers(centre, "parts", "partID")) {
            if (partIDs.contains(part.getString("partID"))) {
                parts.put(Store.pick(part, "partID", "partName", "duration", "rate").put("partStatus", status));
            }
        }
        return Store.pick(centre, "ownerName", "scmobileNo=mobileNo", "serviceCenterID=serviceCentreID",
                "serviceCenterName=serviceCentreName", "scAddress=address", "scDOE=dateOfEstablishment", "scEmail=email",
                "scRating=rating").put("status", 1).put("tempOrderID", cart.get("tempOrderID"))
                .put("carID", cart.get("carID")).put("listServices", services).put("listParts", parts);
    }
}
