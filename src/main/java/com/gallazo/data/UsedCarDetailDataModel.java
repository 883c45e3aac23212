/*
 * Plain mutable holder for two strings, set by the constructor and changed by the setters with no
 * checks or conversion.
 */
package com.gallazo.data;

/**
 * Holds the two used-car text fields carAC and carCondition.
 */
public class UsedCarDetailDataModel {
    String carAC, carCondition;

    public UsedCarDetailDataModel(String carAC, String carCondition) {
        this.carAC = carAC;
        this.carCondition = carCondition;
    }

    public String getCarAC() {
        return carAC;
    }

    public void setCarAC(String carAC) {
        this.carAC = carAC;
    }

    public String getCarCondition() {
        return carCondition;
    }

    public void setCarCondition(String carCondition) {
        this.carCondition = carCondition;
    }
}
