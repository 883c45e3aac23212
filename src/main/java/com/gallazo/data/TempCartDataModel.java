/*
 * Turns one cart JSON object into a cart model: a service centre built from flat top-level keys, a
 * list of services each carrying its add-ons, a list of parts, a car holding only its ID, and an
 * item count. The static parse method builds each piece and hands it to the matching setter, and
 * the rest of the class is plain getters and setters over the same fields. The date formatter is a
 * static field that every parse replaces, so all calls share it.
 */
package com.gallazo.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TempCartDataModel {

    List<ServicesDataModel> tempCartServicesDataModelList;
    List<PartsDataModel> tempCartPartsDataModelList;
    MyCarsDataModel tempCartMyCarsDataModel;
    ServiceCentreDataModel tempCartServiceCenter;
    int cartItemCount;
    /**
     * Reassigned at the start of every parse call; only parseCartDataModel reads it.
     */
    static SimpleDateFormat sdf;

    /**
     * Every getString, getInt, getLong, getDouble and getJSONArray call throws JSONException when
     * its key is missing or holds the wrong type, so one bad field aborts the whole parse and no
     * partial model is returned. ParseException comes only from scDOE. Example of the count: two
     * services carrying three add-ons in total plus one part give a cart count of 3.
     */
    public static TempCartDataModel parseCartDataModel(JSONObject jsonObject) throws JSONException, ParseException {
        // Month, day, four-digit year, then a 12-hour clock with an AM/PM marker; Locale.ENGLISH
        // keeps the marker text in English whatever the device locale.
        sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);

        TempCartDataModel tempCartDataModel = new TempCartDataModel();
        ServiceCentreDataModel tempCartServiceCenter = new ServiceCentreDataModel();
        List<ServicesDataModel> listCartServiceDataModel;
        List<PartsDataModel> listCartPartsDataModel;
        MyCarsDataModel cartCar;

        tempCartServiceCenter.setOwnerName(jsonObject.getString("ownerName"));
        tempCartServiceCenter.setMobileNo(jsonObject.getString("scmobileNo"));
        tempCartServiceCenter.setServiceCenterID(jsonObject.getInt("serviceCenterID"));
        tempCartServiceCenter.setName(jsonObject.getString("serviceCenterName"));
        tempCartServiceCenter.setAddress(jsonObject.getString("scAddress"));
        // No time zone is set on the formatter, so the text is read in the default time zone
        // before getTime turns it into epoch milliseconds.
        tempCartServiceCenter.setDateOfEstablishment(sdf.parse(jsonObject.getString("scDOE")).getTime());
        tempCartServiceCenter.setEmail(jsonObject.getString("scEmail"));
        tempCartServiceCenter.setRating(jsonObject.getString("scRating"));

        tempCartDataModel.setTempCartServiceCenter(tempCartServiceCenter);

        listCartServiceDataModel = new ArrayList<>();
        JSONArray services = jsonObject.getJSONArray("listServices");

        for (int i = 0; i < services.length(); i++) {

            // The second argument is 0 for every service built here; the other values come from
            // the service's own keys.
            ServicesDataModel serviceDataModel = new ServicesDataModel(
                    services.getJSONObject(i).getInt("serviceID"),
                    0,
                    services.getJSONObject(i).getString("serviceName"),
                    services.getJSONObject(i).getString("description"),
                    services.getJSONObject(i).getLong("duration"),
                    services.getJSONObject(i).getDouble("rate"),
                    services.getJSONObject(i).getInt("serviceStatus")
            );

            //add add-on services if any
            JSONArray addons = services.getJSONObject(i).getJSONArray("listAddons");
            if(addons.length() > 0){

                for(int j = 0; j < addons.length(); j++){

                    AddOnServicesDataModel addOnServicesDataModel = new AddOnServicesDataModel();
                    addOnServicesDataModel.setAddonServiceID(addons.getJSONObject(j).getInt("addonID"));
                    addOnServicesDataModel.setAddonServiceName(addons.getJSONObject(j).getString("addonName"));
                    addOnServicesDataModel.setDuration(addons.getJSONObject(j).getLong("duration"));
                    addOnServicesDataModel.setPrice(addons.getJSONObject(j).getDouble("rate"));
                    addOnServicesDataModel.setAddonStatus(addons.getJSONObject(j).getInt("addonStatus"));

                    // Called once per add-on on the same service object, in array order.
                    serviceDataModel.setAddOnServicesDataModel(addOnServicesDataModel);
                }
            }

            listCartServiceDataModel.add(serviceDataModel);
        }

        tempCartDataModel.setTempCartServicesDataModelList(listCartServiceDataModel);


        listCartPartsDataModel = new ArrayList<>();
        JSONArray parts = jsonObject.getJSONArray("listParts");

        for (int i = 0; i < parts.length(); i++) {
            // Parts carry no description in this JSON, so empty strings fill the fourth and last
            // arguments and 0 fills the second.
            PartsDataModel partsDataModel = new PartsDataModel(
                    parts.getJSONObject(i).getInt("partID"),
                    0,
                    parts.getJSONObject(i).getString("partName"),
                    "",
                    parts.getJSONObject(i).getLong("duration"),
                    parts.getJSONObject(i).getDouble("rate"),
                    parts.getJSONObject(i).getInt("partStatus"),
                    ""
            );

            listCartPartsDataModel.add(partsDataModel);
        }

        tempCartDataModel.setTempCartPartsDataModelList(listCartPartsDataModel);


        // Only the car ID is read; every other field of the car keeps its default.
        cartCar = new MyCarsDataModel();
        cartCar.setUserCarID(jsonObject.getInt("carID"));
        tempCartDataModel.setTempCartMyCarsDataModel(cartCar);

        // Counts services plus parts only; add-ons are not counted.
        tempCartDataModel.setCartItemCount(services.length() + parts.length());

        return tempCartDataModel;
    }


    public List<ServicesDataModel> getTempCartServicesDataModelList() {
        return tempCartServicesDataModelList;
    }

    public void setTempCartServicesDataModelList(List<ServicesDataModel> tempCartServicesDataModelList) {
        this.tempCartServicesDataModelList = tempCartServicesDataModelList;
    }

    public List<PartsDataModel> getTempCartPartsDataModelList() {
        return tempCartPartsDataModelList;
    }

    public void setTempCartPartsDataModelList(List<PartsDataModel> tempCartPartsDataModelList) {
        this.tempCartPartsDataModelList = tempCartPartsDataModelList;
    }

    public MyCarsDataModel getTempCartMyCarsDataModel() {
        return tempCartMyCarsDataModel;
    }

    public void setTempCartMyCarsDataModel(MyCarsDataModel tempCartMyCarsDataModel) {
        this.tempCartMyCarsDataModel = tempCartMyCarsDataModel;
    }

    public ServiceCentreDataModel getTempCartServiceCenter() {
        return tempCartServiceCenter;
    }

    public void setTempCartServiceCenter(ServiceCentreDataModel tempCartServiceCenter) {
        this.tempCartServiceCenter = tempCartServiceCenter;
    }

    /**
     * Set only by the parse method or the setter; it is not worked out again when the lists
     * change.
     */
    public int getCartItemCount() {
        return cartItemCount;
    }

    public void setCartItemCount(int cartItemCount) {
        this.cartItemCount = cartItemCount;
    }
}
