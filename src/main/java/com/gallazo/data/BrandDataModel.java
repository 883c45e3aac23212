/*
 * An immutable make record built in one constructor call, where makeID, make and logo become
 * brandID, brandName and brandPhoto.
 */
package com.gallazo.data;

/**
 * A car make with its logo file name.
 */
public class BrandDataModel {

    /**
     * Stored by the constructor but exposed by no getter.
     */
    private int makeSequence;
    private int brandID;
    private String brandName;
    private String brandPhoto;

    public BrandDataModel(int makeSequence, int makeID, String make, String logo) {
        this.makeSequence = makeSequence;
        this.brandID = makeID;
        this.brandName = make;
        this.brandPhoto = logo;
    }

    public int getBrandID() {
        return brandID;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandPhoto() {
        return brandPhoto;
    }
}
