/*
 * Holds one service centre read from a server reply. parseServiceCentreList builds a fresh
 * instance field by field through the setters. It turns the establishment date text into epoch
 * milliseconds and reads the coordinates straight into their fields, which have no setters. After
 * parsing, every field except the coordinates can still be changed through its setter.
 */
package com.gallazo.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service centre. The rating is kept as the text the server sends; the establishment date is
 * in epoch milliseconds.
 */
public class ServiceCentreDataModel {

    private int serviceCenterID;
    private String name;
    private String ownerName;
    private String address;
    private String email;
    private String mobileNo;
    private String phone;
    /**
     * Kept as the reply's text, so its number format is whatever the server sent.
     */
    private String rating;
    /**
     * Epoch milliseconds, parsed in the device's default time zone because the pattern carries no
     * zone.
     */
    private long dateOfEstablishment;
    private String serviceCenterImage;
    private int serviceCenterStatus;
    private double latitude;
    private double longitude;

    /**
     * A missing key or a wrong type throws JSONException, and a date that does not match the
     * pattern throws ParseException. Either way the call ends with no model returned.
     */
    public static ServiceCentreDataModel parseServiceCentreList(JSONObject jsonObject) throws JSONException, ParseException {
        // One centre of a ServiceCenterList or GlobalSearch reply; reads serviceCentreID, serviceCentreName, ownerName, address, email, mobileNo, phone, rating, dateOfEstablishment ("MM/dd/yyyy hh:mm:ss a"), image, serviceCenterStatus, latitude, longitude.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);
        ServiceCentreDataModel model = new ServiceCentreDataModel();
        model.setServiceCenterID(jsonObject.getInt("serviceCentreID"));
        model.setName(jsonObject.getString("serviceCentreName"));
        model.setOwnerName(jsonObject.getString("ownerName"));
        model.setAddress(jsonObject.getString("address"));
        model.setEmail(jsonObject.getString("email"));
        model.setMobileNo(jsonObject.getString("mobileNo"));
        model.setPhone(jsonObject.getString("phone"));
        model.setRating(jsonObject.getString("rating"));
        // parse gives a Date, and its getTime is the value stored here.
        model.setDateOfEstablishment(sdf.parse(jsonObject.getString("dateOfEstablishment")).getTime());
        model.setServiceCenterImage(jsonObject.getString("image"));
        model.setServiceCenterStatus(jsonObject.getInt("serviceCenterStatus"));
        // The coordinates have no setters, so they are assigned directly; getDouble also accepts a
        // numeric string in the reply.
        model.latitude = jsonObject.getDouble("latitude");
        model.longitude = jsonObject.getDouble("longitude");
        return model;
    }

    public int getServiceCenterID() {
        return serviceCenterID;
    }

    public void setServiceCenterID(int serviceCenterID) {
        this.serviceCenterID = serviceCenterID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public long getDateOfEstablishment() {
        return dateOfEstablishment;
    }

    public void setDateOfEstablishment(long dateOfEstablishment) {
        this.dateOfEstablishment = dateOfEstablishment;
    }

    public String getServiceCenterImage() {
        return serviceCenterImage;
    }

    public void setServiceCenterImage(String serviceCenterImage) {
        this.serviceCenterImage = serviceCenterImage;
    }

    public int getServiceCenterStatus() {
        return serviceCenterStatus;
    }

    public void setServiceCenterStatus(int serviceCenterStatus) {
        this.serviceCenterStatus = serviceCenterStatus;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
