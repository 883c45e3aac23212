/*
 * Holds one offer as built by its single constructor: an id, start and end times as longs, and
 * text for the description, promo code, link and image. Each field also has a plain getter and
 * setter with no checks, so an end time before the start time is stored just as given.
 */
package com.gallazo.data;

/**
 * One offer with its validity window.
 */
public class OfferAndDiscountDataModel {

    String offerDescription;
    String offerPromoCode;
    String offerImage;
    int offerID;
    String offerLink;
    /**
     * Both times are plain longs. Nothing in this class compares them or checks one against the
     * current time.
     */
    long startDate, endDate;

    /**
     * The argument order differs from the field order: the id and both times come first, then
     * description, promo code, link and image. Swapping two of the String arguments still
     * compiles, so call sites must match this order.
     */
    public OfferAndDiscountDataModel(int offerID, long startDate, long endDate, String offerDescription, String offerPromoCode, String offerLink, String offerImage) {
        this.offerID = offerID;
        this.startDate = startDate;
        this.endDate = endDate;
        this.offerDescription = offerDescription;
        this.offerPromoCode = offerPromoCode;
        this.offerLink = offerLink;
        this.offerImage = offerImage;
    }

    public String getOfferDescription() {
        return offerDescription;
    }

    public void setOfferDescription(String offerDescription) {
        this.offerDescription = offerDescription;
    }

    public String getOfferPromoCode() {
        return offerPromoCode;
    }

    public void setOfferPromoCode(String offerPromoCode) {
        this.offerPromoCode = offerPromoCode;
    }

    public String getOfferImage() {
        return offerImage;
    }

    public void setOfferImage(String offerImage) {
        this.offerImage = offerImage;
    }

    public int getOfferID() {
        return offerID;
    }

    public void setOfferID(int offerID) {
        this.offerID = offerID;
    }

    public String getOfferLink() {
        return offerLink;
    }

    public void setOfferLink(String offerLink) {
        this.offerLink = offerLink;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }
}
