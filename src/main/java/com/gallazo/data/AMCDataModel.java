/*
 * Holds one AMC plan read from JSON by parseAMCDataModel and exposes it through getters only, so
 * nothing changes its fields after parsing.
 */
package com.gallazo.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AMC plan: its price for one, two or three years.
 */
public class AMCDataModel {

    private int amcID;
    private String amcName;
    private int noOfServices;
    private double priceYear1;
    private double priceYear2;
    private double priceYear3;

    /**
     * A plan as GetAMC lists it: amcID, amcName, noOfServices, priceYear1, priceYear2, priceYear3.
     */
    public static AMCDataModel parseAMCDataModel(JSONObject jsonObject) throws JSONException {
        // A missing key, or a value that cannot be converted, makes the JSONObject getter throw
        // JSONException, so no half-filled plan is ever returned.
        AMCDataModel amcDataModel = new AMCDataModel();
        amcDataModel.amcID = jsonObject.getInt("amcID");
        amcDataModel.amcName = jsonObject.getString("amcName");
        amcDataModel.noOfServices = jsonObject.getInt("noOfServices");
        // Prices are read as doubles; getDouble also accepts numeric strings.
        amcDataModel.priceYear1 = jsonObject.getDouble("priceYear1");
        amcDataModel.priceYear2 = jsonObject.getDouble("priceYear2");
        amcDataModel.priceYear3 = jsonObject.getDouble("priceYear3");
        return amcDataModel;
    }

    public int getAmcID() {
        return amcID;
    }

    public String getAmcName() {
        return amcName;
    }

    public int getNoOfServices() {
        return noOfServices;
    }

    public double getPriceYear1() {
        return priceYear1;
    }

    public double getPriceYear2() {
        return priceYear2;
    }

    public double getPriceYear3() {
        return priceYear3;
    }

}
