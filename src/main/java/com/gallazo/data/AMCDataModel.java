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

    public void setAmcID(int amcID) {
        this.amcID = amcID;
    }

    public String getAmcName() {
        return amcName;
    }

    public void setAmcName(String amcName) {
        this.amcName = amcName;
    }

    public int getNoOfServices() {
        return noOfServices;
    }

    public void setNoOfServices(int noOfServices) {
        this.noOfServices = noOfServices;
    }

    public double getPriceYear1() {
        return priceYear1;
    }

    public void setPriceYear1(double priceYear1) {
        this.priceYear1 = priceYear1;
    }

    public double getPriceYear2() {
        return priceYear2;
    }

    public void setPriceYear2(double priceYear2) {
        this.priceYear2 = priceYear2;
    }

    public double getPriceYear3() {
        return priceYear3;
    }

    public void setPriceYear3(double priceYear3) {
        this.priceYear3 = priceYear3;
    }
}
