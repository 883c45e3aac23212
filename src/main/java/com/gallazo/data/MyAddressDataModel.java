/*
 * Holds one saved address: name, address line, landmark, city, pin code, two phone numbers, a
 * numeric ID and a latitude and longitude. A static parser builds it from a server JSON object.
 */
package com.gallazo.data;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressDataModel {
    String myName;
    String myAddressLine1;
    String myLandMark;
    String myCity;
    /**
     * The pin code and phone numbers are kept as strings, so leading zeros and formatting are
     * preserved.
     */
    String myPinCode;
    String myMobileNo;
    String myAlternateMobileNo;
    /**
     * This ID, like the coordinates, stays 0 unless it is set.
     */
    int myAddressID;
    double latitude;
    double longitude;

    public MyAddressDataModel() {

    }

    /**
     * Leaves the address ID, latitude and longitude at 0, so a model built this way carries no
     * server ID or location.
     */
    public MyAddressDataModel(String myName, String myAddressLine1, String myLandMark, String myCity, String myPinCode, String myMobileNo, String myAlternateMobileNo) {
        this.myName = myName;
        this.myAddressLine1 = myAddressLine1;
        this.myLandMark = myLandMark;
        this.myCity = myCity;
        this.myPinCode = myPinCode;
        this.myMobileNo = myMobileNo;
        this.myAlternateMobileNo = myAlternateMobileNo;
    }

    public String getMyName() {
        return myName;
    }

    public void setMyName(String myName) {
        this.myName = myName;
    }

    public String getMyAddressLine1() {
        return myAddressLine1;
    }

    public void setMyAddressLine1(String myAddressLine1) {
        this.myAddressLine1 = myAddressLine1;
    }

    public String getMyLandMark() {
        return myLandMark;
    }

    public void setMyLandMark(String myLandMark) {
        this.myLandMark = myLandMark;
    }

    public String getMyCity() {
        return myCity;
    }

    public void setMyCity(String myCity) {
        this.myCity = myCity;
    }

    public String getMyPinCode() {
        return myPinCode;
    }

    public void setMyPinCode(String myPinCode) {
        this.myPinCode = myPinCode;
    }

    public String getMyMobileNo() {
        return myMobileNo;
    }

    public void setMyMobileNo(String myMobileNo) {
        this.myMobileNo = myMobileNo;
    }

    public String getMyAlternateMobileNo() {
        return myAlternateMobileNo;
    }

    public void setMyAlternateMobileNo(String myAlternateMobileNo) {
        this.myAlternateMobileNo = myAlternateMobileNo;
    }

    public int getMyAddressID() {
        return myAddressID;
    }

    public void setMyAddressID(int myAddressID) {
        this.myAddressID = myAddressID;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Every key must match the server's spelling exactly, including "alternameMobile".
     */
    public static MyAddressDataModel ParseMyAddressDataModel(JSONObject jsonObject) throws JSONException {
        // Each getter throws JSONException when its key is missing or its value cannot be
        // converted, so one absent field fails the whole parse. Android's getString turns a number
        // into its text, so a pin code sent as a number still parses. getInt accepts a numeric
        // string or a double and truncates it. Note that "addressid" and "mobileno" are all lower
        // case.
        MyAddressDataModel dataModel=new MyAddressDataModel();
        dataModel.setMyAddressLine1(jsonObject.getString("addressLine1"));
        dataModel.setMyAddressID(jsonObject.getInt("addressid"));
        dataModel.setMyAlternateMobileNo(jsonObject.getString("alternameMobile"));
        dataModel.setMyCity(jsonObject.getString("city"));
        dataModel.setMyLandMark(jsonObject.getString("landmark"));
        dataModel.setMyMobileNo(jsonObject.getString("mobileno"));
        dataModel.setMyName(jsonObject.getString("name"));
        dataModel.setMyPinCode(jsonObject.getString("pincode"));
        dataModel.setLatitude(jsonObject.getDouble("latitude"));
        dataModel.setLongitude(jsonObject.getDouble("longitude"));
        return dataModel;
    }
}
