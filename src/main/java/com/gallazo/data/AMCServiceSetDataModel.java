/*
 * Carries one AMC title string, read through its single getter.
 */
package com.gallazo.data;

public class AMCServiceSetDataModel {

    private String amcTitle;

    public String getAmcTitle() {
        return amcTitle;
    }
}
