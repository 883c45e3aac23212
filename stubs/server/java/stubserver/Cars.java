/* Stand-in for the web service's car endpoints (car makes, models, variants, fuels, the user's cars, the home content). */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Cars {

    /** A user's car as MyCarsDataModel.parseMyCarDataModel reads it. */
    static final String[] CAR = {"usercarid", "make", "makeiD", "model", "modelid", "modelimage", "varient", "varientid",
            "fueltype", "modelBody", "modelBodyID", "registrationNo", "dateofpurchase", "isDefault", "hasAMC", "isSelling"};

    /** Every make in makeSequence order (the callers send index 0 with offset 1 or 0 and show them all). */
    public static JSONObject GetCarMake(JSONObject body) throws JSONException {
        List<JSONObject> makes = Store.pick(Store.rows("makes"), "makeSequence", "makeiD", "make", "logo");
        makes.sort(Comparator.comparingInt(make -> make.optInt("makeSequence")));
        return StubServer.list("listCarMake", makes);
    }

    /** The make's models (makeid 0: the new launches), paged, as CarModelDataModel.parseCarModelDataModel reads them. */
    public static JSONObject GetCarModel(JSONObject body) throws JSONException {
        List<JSONObject> models = new ArrayList<>();
        for (JSONObject model : Store.rows("models")) {
            if (body.optInt("makeid") == 0 ? model.optBoolean("newLaunch") : model.optString("makeiD").equals(body.optString("makeid"))) {
                models.add(Store.pick(model, "modelID=modelid", "modelName=model", "priceRange", "image=modelimage")
                        .put("carMake", Store.find("makes", "makeiD", model.opt("makeiD")).opt("make")));
            }
        }
        return StubServer.list("carModelList", StubServer.page(models, body));
    }

    /** The model's variants. */
    public static JSONObject GetCarVarient(JSONObject body) throws JSONException {
        return StubServer.list("listVarient", Store.pick(Store.where("varients", "modelid", body.opt("modelID")), "varientid", "varient"));
    }

    /** The fuel types the variant comes in. */
    public static JSONObject GetVarientFuel(JSONObject body) throws JSONException {
        JSONObject variant = Store.find("varients", "varientid", body.opt("varientID"));
        List<JSONObject> fuels = new ArrayList<>();
        for (JSONObject fuel : Store.rows("fuelTypes")) {
            if (variant != null && Store.fits(variant, "fuels", fuel.opt("fuelTypeID"))) {
                fuels.add(fuel);
            }
        }
        return StubServer.list("listFuel", Store.pick(fuels, "fuelTypeID", "fuelType"));
    }

    /** The home screen's content: the banners (imageName, adLink). */
    public static JSONObject GetHomeContent(JSONObject body) throws JSONException {
        return StubServer.list("listBanners", Store.pick(Store.rows("banners"), "imageName", "adLink"));
    }

    /** The user's cars, paged. */
    public static JSONObject GetUserCars(JSONObject body) throws JSONException {
        return StubServer.list("listUserCar", Store.pick(StubServer.page(Store.where("cars", "userID", body.opt("userID")), body), CAR));
    }

    /** Adds a car of the variant and fuel type to the user's cars; the user's first car is the default one. */
    public static JSONObject AddUserCar(JSONObject body) throws JSONException {
        JSONObject variant = Store.find("varients", "varientid", body.opt("varientID")),
                fuel = Store.find("fuelTypes", "fuelTypeID", body.opt("fuelTypeID"));
        if (variant == null || fuel == null || !Store.fits(variant, "fuels", body.opt("fuelTypeID"))
                || Store.find("users", "userID", body.opt("userID")) == null) {
            return StubServer.status(0);
        }
        JSONObject model = Store.find("models", "modelid", variant.opt("modelid"));
        JSONObject car = Store.pick(model, "modelid", "model", "makeiD", "modelBodyID")
                .put("make", Store.find("makes", "makeiD", model.opt("makeiD")).opt("make"))
                .put("modelBody", Store.find("bodyTypes", "modelBodyID", model.opt("modelBodyID")).opt("modelBody"))
                .put("varientid", variant.opt("varientid")).put("varient", variant.opt("varient"))
                .put("fueltype", fuel.opt("fuelType")).put("modelimage", "")
                .put("registrationNo", body.optString("registrationNo")).put("dateofpurchase", body.optString("dateOfPurchase"))
                .put("isDefault", Store.where("cars", "userID", body.opt("userID")).isEmpty())
                .put("hasAMC", 0).put("isSelling", false).put("userID", body.opt("userID"));
        return StubServer.status(1).put("userCarID", Store.insert("cars", "usercarid", car).get("usercarid"));
    }
}
