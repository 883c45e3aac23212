/*
 * Mutable holder for one add-on's id, name, duration, price, status and image, filled through
 * setters. CompareOrderDataModel builds these from a quote's add-on entries, sets status to 1 and
 * leaves the image unset.
 */
package com.gallazo.data;

/**
 * An add-on of a service: its price and its duration in minutes.
 */
public class AddOnServicesDataModel {

    private int addonServiceID;
    private String addonServiceName;
    /**
     * A long number of minutes, as read with getLong from a quote reply.
     */
    private long duration;
    private double price;
    /**
     * An int flag; quotes parsed in CompareOrderDataModel always set it to 1.
     */
    private int addonStatus;
    private String addonImage;

    public int getAddonServiceID() {
        return addonServiceID;
    }

    public void setAddonServiceID(int addonServiceID) {
        this.addonServiceID = addonServiceID;
    }

    public String getAddonServiceName() {
        return addonServiceName;
    }

    public void setAddonServiceName(String addonServiceName) {
        this.addonServiceName = addonServiceName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getAddonStatus() {
        return addonStatus;
    }

    public void setAddonStatus(int addonStatus) {
        this.addonStatus = addonStatus;
    }

    public String getAddonImage() {
        return addonImage;
    }

    public void setAddonImage(String addonImage) {
        this.addonImage = addonImage;
    }
}
