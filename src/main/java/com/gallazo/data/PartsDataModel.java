/*
 * Holds one part with its id, resID, name, description, price, duration, status and image name.
 * All of them are set by one constructor and then reached through plain getters and setters with
 * no checks.
 */
package com.gallazo.data;

/**
 * A part with its price in rate and its duration in serviceTime.
 */
public class PartsDataModel {

    int partID;
    /**
     * resID is 0 for parts built from order JSON by parseMyOrederDataModel.
     */
    int resID;
    String partName;
    String partDescription;
    double rate;
    long serviceTime;
    /**
     * partStatus is an int flag, and the order parser sets it to 1 for every part it builds.
     */
    int partStatus;
    String imageName;

    /**
     * serviceTime comes before rate in the arguments, the reverse of the field order.
     * parseMyOrederDataModel follows this by passing duration first and then rate, while the
     * description and image name are two separate String slots.
     */
    public PartsDataModel(int partID, int resID, String partName, String partDescription, long serviceTime, double rate, int partStatus, String imageName) {
        this.partID = partID;
        this.resID = resID;
        this.partName = partName;
        this.partDescription = partDescription;
        this.serviceTime = serviceTime;
        this.rate = rate;
        this.partStatus = partStatus;
        this.imageName = imageName;
    }

    public int getPartID() {
        return partID;
    }

    public void setPartID(int partID) {
        this.partID = partID;
    }

    public int getResID() {
        return resID;
    }

    public void setResID(int resID) {
        this.resID = resID;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getPartDescription() {
        return partDescription;
    }

    public void setPartDescription(String partDescription) {
        this.partDescription = partDescription;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public long getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(long serviceTime) {
        this.serviceTime = serviceTime;
    }

    public int getPartStatus() {
        return partStatus;
    }

    public void setPartStatus(int partStatus) {
        this.partStatus = partStatus;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
