/*
 * Plain holder for one review, filled field by field through its setters. Nothing is checked or
 * converted, so date and rating hold whatever the caller passes.
 */
package com.gallazo.data;

/**
 * One review of a service centre. date is in epoch milliseconds.
 */
public class ServiceCentreReviewsDataModel {

    private String customerName;
    private long date;
    private String title;
    private String message;
    /**
     * A float, so a fractional rating such as 3.5 keeps its half.
     */
    private float rating;

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }
}
