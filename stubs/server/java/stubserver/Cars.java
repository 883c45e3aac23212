/* Stand-in for the web service's car endpoints (car makes, models, variants, fuels, new-car filters, images,
 * specifications and enquiries, the user's cars, the home content). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
                models.add(modelItem(model));
            }
        }
        return StubServer.list("carModelList", StubServer.page(models, body));
    }

    /** A model row as CarModelDataModel.parseCarModelDataModel reads it. */
    static JSONObject modelItem(JSONObject model) throws JSONException {
        return Store.pick(model, "modelID=modelid", "modelName=model", "priceRange", "image=modelimage")
                .put("carMake", Store.find("makes", "makeiD", model.opt("makeiD")).opt("make"));
    }

    /**
     * Models as NewCarActivity filters them: makes, fuel and body-type filter ids (csv, "" for all), price in
     * rupees (0: no bound) that one fitting variant lies within; by that variant's price, "sortByPrice" 1
     * low to high, 0 high to low; "offset" is the page number and "limit" its size.
     */
    public static JSONObject GetCarModelsWithFilters(JSONObject body) throws JSONException {
        long min = body.optLong("minPrice"), max = body.optLong("maxPrice");
        final Map<JSONObject, Long> lowest = new LinkedHashMap<>();
        for (JSONObject model : Store.rows("models")) {
            if (!chosen(body.optString("makeIDs"), model.opt("makeiD"))
                    || !chosen(body.optString("bodyTypeIDs"), Store.find("bodyTypes", "modelBodyID", model.opt("modelBodyID")).opt("filterID"))) {
                continue;
            }
            for (JSONObject variant : Store.where("varients", "modelid", model.opt("modelid"))) {
                long price = variant.optLong("price");
                boolean fuelChosen = body.optString("fuelTypeIDs").isEmpty();
                for (JSONObject fuel : fuels(variant)) {
                    fuelChosen |= chosen(body.optString("fuelTypeIDs"), fuel.opt("filterID"));
                }
                if (fuelChosen && (min == 0 || price >= min) && (max == 0 || price <= max) && price < lowest.getOrDefault(model, Long.MAX_VALUE)) {
                    lowest.put(model, price);
                }
            }
        }
        List<JSONObject> models = new ArrayList<>(lowest.keySet());
        models.sort(Comparator.comparingLong(lowest::get));
        if (body.optInt("sortByPrice") == 0) {
            Collections.reverse(models);
        }
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject model : StubServer.page(models, new JSONObject().put("index", body.optInt("offset")).put("offset", body.optInt("limit")))) {
            items.add(modelItem(model));
        }
        return StubServer.list("carModelList", items);
    }

    /** True when the csv of ids is empty (no filter) or holds the id. */
    static boolean chosen(String csv, Object id) {
        return csv.isEmpty() || Store.ids(csv).contains(String.valueOf(id));
    }

    /** The model's pictures: its main image, then its gallery. */
    public static JSONObject GetCarModelImages(JSONObject body) throws JSONException {
        JSONObject model = Store.find("models", "modelid", body.opt("modelID"));
        List<JSONObject> images = new ArrayList<>();
        if (model != null) {
            images.add(new JSONObject().put("imageName", model.opt("modelimage")));
            JSONArray gallery = model.optJSONArray("gallery");
            for (int i = 0; gallery != null && i < gallery.length(); i++) {
                images.add(new JSONObject().put("imageName", gallery.opt(i)));
            }
        }
        return StubServer.list("listModelImages", images);
    }

    /** The model's variants, with the price and the fuel names NewCarDetailActivity shows. */
    public static JSONObject GetCarVarient(JSONObject body) throws JSONException {
        List<JSONObject> variants = new ArrayList<>();
        for (JSONObject variant : Store.where("varients", "modelid", body.opt("modelID"))) {
            variants.add(Store.pick(variant, "varientid", "varient", "modelid").put("price", variant.optString("price")).put("fuelType", fuelNames(variant)));
        }
        return StubServer.list("listVarient", variants);
    }

    /** The fuel types the variant comes in. */
    public static JSONObject GetVarientFuel(JSONObject body) throws JSONException {
        return StubServer.list("listFuel", Store.pick(fuels(Store.find("varients", "varientid", body.opt("varientID"))), "fuelTypeID", "fuelType"));
    }

    static List<JSONObject> fuels(JSONObject variant) {
        List<JSONObject> fuels = new ArrayList<>();
        for (JSONObject fuel : Store.rows("fuelTypes")) {
            if (variant != null && Store.fits(variant, "fuels", fuel.opt("fuelTypeID"))) {
                fuels.add(fuel);
            }
        }
        return fuels;
    }

    static String fuelNames(JSONObject variant) {
        List<String> names = new ArrayList<>();
        for (JSONObject fuel : fuels(variant)) {
            names.add(fuel.optString("fuelType"));
        }
        return String.join(", ", names);
    }

    /** The variant's specification groups (its specID row), with the variant's fuel names as specFuel.fuelType. */
    public static JSONObject GetVarientSpecifications(JSONObject body) throws JSONException {
        JSONObject variant = Store.find("varients", "varientid", body.opt("varientID"));
        if (variant == null) {
            return StubServer.status(0);
        }
        JSONObject specifications = new JSONObject(Store.find("specifications", "specID", variant.opt("specID")).toString());
        specifications.remove("specID");
        specifications.getJSONObject("specFuel").put("fuelType", fuelNames(variant));
        return StubServer.status(1).put("specifications", specifications);
    }

    /** Keeps the user's enquiry about a new-car variant; status 0 for an unknown user or variant. */
    public static JSONObject CarModelEnquiry(JSONObject body) throws JSONException {
        if (Store.find("users", "userID", body.opt("userid")) == null || Store.find("varients", "varientid", body.opt("varientID")) == null) {
            return StubServer.status(0);
        }
        Store.insert("enquiries", "enquiryID", Store.pick(body, "varientID", "userID=userid", "latitude", "longitude", "message"));
        return StubServer.status(1);
    }

    /** The home screen's content: the banners (imageName, adLink), the trending models and the new launches. */
    public static JSONObject GetHomeContent(JSONObject body) throws JSONException {
        List<JSONObject> trending = new ArrayList<>(), launches = new ArrayList<>();
        for (JSONObject model : Store.rows("models")) {
            if (model.optBoolean("trending")) {
                trending.add(modelItem(model));
            }
            if (model.optBoolean("newLaunch")) {
                launches.add(modelItem(model));
            }
        }
        return StubServer.status(1).put("listBanners", new JSONArray(Store.pick(Store.rows("banners"), "imageName", "adLink")))
                .put("listTrendingCars", new JSONArray(trending)).put("listNewLaunchCars", new JSONArray(launches));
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

    /** Makes the customer's car their default one (and no other); status 0 for a car that is not theirs. */
    public static JSONObject SetDefaultCar(JSONObject body) throws JSONException {
        JSONObject car = Store.find("cars", "usercarid", body.opt("carID"));
        if (car == null || !String.valueOf(car.opt("userID")).equals(body.optString("customerID"))) {
            return StubServer.status(0);
        }
        for (JSONObject own : Store.where("cars", "userID", car.opt("userID"))) {
            own.put("isDefault", own == car);
        }
        return StubServer.status(1);
    }

    /** carStatus 1 sets the car's photo name; 0 deletes the car (a deleted default car passes the default to the user's first other car). */
    public static JSONObject UpdateUserCar(JSONObject body) throws JSONException {
        JSONObject car = Store.find("cars", "usercarid", body.opt("userCarID"));
        if (car == null) {
            return StubServer.status(0);
        }
        if (body.optInt("carStatus") == 1) {
            car.put("modelimage", body.optString("imageName"));
        } else {
            Store.rows("cars").remove(car);
            List<JSONObject> left = Store.where("cars", "userID", car.opt("userID"));
            if (car.optBoolean("isDefault") && !left.isEmpty()) {
                left.get(0).put("isDefault", true);
            }
        }
        return StubServer.status(1);
    }
}
