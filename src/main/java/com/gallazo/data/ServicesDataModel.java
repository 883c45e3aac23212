/*
 * Holds one service whose main values are fixed at construction. Only the add-on can be set
 * afterwards, and setting it replaces any earlier one. resID is stored but has no getter.
 */
package com.gallazo.data;

/**
 * A service with its price in rate and its duration in minutes in serviceTime. It carries at
 * most one chosen add-on.
 */
public class ServicesDataModel {

    private int serviceID;
    private int resID;
    private String serviceName;
    private String description;
    private long serviceTime;
    private double rate;
    private int serviceStatus;
    /**
     * Stays null until setAddOnServicesDataModel is called, so readers must handle a service with
     * no add-on.
     */
    private AddOnServicesDataModel addOnServicesDataModel;

    public ServicesDataModel(int serviceID, int resID, String serviceName, String description, long serviceTime, double rate, int serviceStatus) {
        this.serviceID = serviceID;
        this.resID = resID;
        this.serviceName = serviceName;
        this.description = description;
        this.serviceTime = serviceTime;
        this.rate = rate;
        this.serviceStatus = serviceStatus;
    }

    public int getServiceID() {
        return serviceID;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getDescription() {
        return description;
    }

    public long getServiceTime() {
        return serviceTime;
    }

    public double getRate() {
        return rate;
    }

    public int getServiceStatus() {
        return serviceStatus;
    }

    public AddOnServicesDataModel getAddOnServicesDataModel() {
        return addOnServicesDataModel;
    }

    /**
     * Replaces rather than adds: calling it twice keeps only the second add-on, and passing null
     * removes it.
     */
    public void setAddOnServicesDataModel(AddOnServicesDataModel addOnServicesDataModel) {
        this.addOnServicesDataModel = addOnServicesDataModel;
    }
}
