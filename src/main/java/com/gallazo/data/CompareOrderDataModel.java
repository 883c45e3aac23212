/*
 * Parses one service centre's comparison entry from JSON into a centre record, its service list
 * and, when asked, its part list, and keeps a selection flag for the caller. parseOrderDatModel
 * reads the centre fields first, then each service with its add-ons, then the parts only when
 * withParts is true. A missing key throws JSONException and a date that does not fit the pattern
 * throws ParseException, so a model is returned only when the whole entry parses.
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

/**
 * One centre's quote for the cart: the centre, its priced services (each with at most one
 * add-on) and, when parsed with parts, its priced parts.
 */
public class CompareOrderDataModel {

    /**
     * A new centre object is built on every parse, so models never share a centre.
     */
    private ServiceCentreDataModel selectedServiceCentreDataModel;
    private List<ServicesDataModel> servicesDataModelList;
    private List<PartsDataModel> partsDataModelList;
    /**
     * False after parsing; only setSelected changes it.
     */
    private boolean selected;

    /**
     * withParts false leaves the parts list null.
     */
    public static CompareOrderDataModel parseOrderDatModel(JSONObject jsonObject, boolean withParts) throws JSONException, ParseException {
        // One listServiceCentre item of GetServiceComparisionNew; reads serviceCentreID, serviceCentreName, ownerName, address, email, mobileNo, rating, dateOfEstablishment ("MM/dd/yyyy hh:mm:ss a"), image, serviceCenterStatus, listServices [serviceID, serviceName, duration, rate, listAddons [addonID, addonName, duration, rate]], listParts [partID, partName, duration, rate].
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);
        CompareOrderDataModel model = new CompareOrderDataModel();

        ServiceCentreDataModel centre = new ServiceCentreDataModel();
        centre.setServiceCenterID(jsonObject.getInt("serviceCentreID"));
        centre.setName(jsonObject.getString("serviceCentreName"));
        centre.setOwnerName(jsonObject.getString("ownerName"));
        centre.setAddress(jsonObject.getString("address"));
        centre.setEmail(jsonObject.getString("email"));
        centre.setMobileNo(jsonObject.getString("mobileNo"));
        centre.setRating(jsonObject.getString("rating"));
        // The pattern uses a 12-hour clock with an AM/PM marker, and the English locale makes "AM"
        // and "PM" match on any device locale. The time is read in the device's default time zone
        // and stored as epoch milliseconds.
        centre.setDateOfEstablishment(sdf.parse(jsonObject.getString("dateOfEstablishment")).getTime());
        centre.setServiceCenterImage(jsonObject.getString("image"));
        centre.setServiceCenterStatus(jsonObject.getInt("serviceCenterStatus"));
        model.selectedServiceCentreDataModel = centre;

        // The list is created before the loop, so an empty listServices gives an empty list, never
        // null.
        model.servicesDataModelList = new ArrayList<>();
        JSONArray services = jsonObject.getJSONArray("listServices");
        for (int i = 0; i < services.length(); i++) {
            JSONObject service = services.getJSONObject(i);
            // Only id, name, duration and rate come from the reply; the 0, the empty string and
            // the final 1 are the same for every parsed service.
            ServicesDataModel servicesDataModel = new ServicesDataModel(service.getInt("serviceID"), 0,
                    service.getString("serviceName"), "", service.getLong("duration"), service.getDouble("rate"), 1);
            JSONArray addons = service.getJSONArray("listAddons");
            for (int j = 0; j < addons.length(); j++) {
                AddOnServicesDataModel addOn = new AddOnServicesDataModel();
                addOn.setAddonServiceID(addons.getJSONObject(j).getInt("addonID"));
                addOn.setAddonServiceName(addons.getJSONObject(j).getString("addonName"));
                addOn.setDuration(addons.getJSONObject(j).getLong("duration"));
                addOn.setPrice(addons.getJSONObject(j).getDouble("rate"));
                // Status is fixed at 1 for every parsed add-on.
                addOn.setAddonStatus(1);
                // Each add-on in listAddons is passed in turn to the same service's
                // setAddOnServicesDataModel.
                servicesDataModel.setAddOnServicesDataModel(addOn);
            }
            model.servicesDataModelList.add(servicesDataModel);
        }

        // When withParts is false, listParts is never read, so a reply without it still parses and
        // getPartsDataModelList returns null.
        if (withParts) {
            model.partsDataModelList = new ArrayList<>();
            JSONArray parts = jsonObject.getJSONArray("listParts");
            for (int i = 0; i < parts.length(); i++) {
                JSONObject part = parts.getJSONObject(i);
                // Only id, name, duration and rate come from the reply; 0, both empty strings and
                // 1 are the same for every parsed part.
                model.partsDataModelList.add(new PartsDataModel(part.getInt("partID"), 0, part.getString("partName"), "",
                        part.getLong("duration"), part.getDouble("rate"), 1, ""));
            }
        }
        return model;
    }

    public ServiceCentreDataModel getSelectedServiceCentreDataModel() {
        return selectedServiceCentreDataModel;
    }

    public List<ServicesDataModel> getServicesDataModelList() {
        return servicesDataModelList;
    }

    public List<PartsDataModel> getPartsDataModelList() {
        return partsDataModelList;
    }

    /**
     * Reflects only the last setSelected call, or false if there has been none.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
