package com.gallazo.data;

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
