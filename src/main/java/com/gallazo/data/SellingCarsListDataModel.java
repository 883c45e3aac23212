/*
 * Turns one JSON object from a car listing response into a flat model. Each of the three static
 * parsers reads its own set of keys and leaves the rest at Java defaults: null, 0, 0.0 or false.
 * The getString, getInt, getDouble and getBoolean calls throw JSONException when a key is missing
 * or can't be converted, so a parser stops at the first bad key and the caller gets no object.
 * "dateAdded" becomes epoch milliseconds through a static SimpleDateFormat that each parser
 * rebuilds before use. If that parse fails, the method prints a stack trace and leaves the date at
 * 0.
 */
package com.gallazo.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One car entry in the selling lists, built by one of three static parsers that read different key
 * sets.
 */
public class SellingCarsListDataModel {

    /**
     * String fields keep the JSON text unchanged, so price, year and kilometres are strings and
     * must be parsed before any arithmetic.
     */
    String sellCarName;
    String sellCarFuelType;
    String sellCarImage;
    String sellCarOwnerEmail;
    String sellCarOwnerMobile;
    String sellCarOwnerName;
    String sellCarPrice;
    String sellCarVariantName;
    String sellCarMSP;
    String sellCarPurchaseYear;
    String sellCarMake;
    /**
     * Filled from the key "runnningKMS" in all three parsers.
     */
    String sellCarKM;
    int modelID;
    /**
     * Filled from "varientID"; sellCarVariantName comes from "varientName".
     */
    int sellCarVariantID;
    int usedCarID;
    /**
     * Set only by ParseSellingSoldCarList; 0 otherwise.
     */
    int usedCarStatus;
    /**
     * ParseSimilarCarList checks for 2 to copy owner details into the vendor fields; the sold
     * parser never sets this field.
     */
    int ownerType;
    String vendorEmail;
    String vendorMobile;
    String vendorName;
    /**
     * Read from "vendorID" in ParseSellingCarList, or copied from ownerID in ParseSimilarCarList
     * when ownerType is 2; 0 in other cases.
     */
    int vendorID;
    /**
     * Kept as the int the server sends, not converted to a boolean.
     */
    int isGallazoVerified;
    int ownerID;
    /**
     * Epoch milliseconds from "dateAdded", read in the device's default time zone; 0 when the text
     * doesn't match the pattern.
     */
    long sellCarAddDate;
    /**
     * Not read by ParseSellingSoldCarList, so sold entries have 0.0 here and in longitude.
     */
    double latitude;
    double longitude;
    /**
     * Both AMC fields are read only by ParseSellingCarList.
     */
    int amcDuration;
    int amcID;
    /**
     * Read from "usedCarDescription" in ParseSellingCarList or from "ucr_desc" in
     * ParseSellingSoldCarList; null when built by ParseSimilarCarList.
     */
    String sellCarDescription;
    /**
     * Set only by the sold parser; false otherwise.
     */
    boolean isVerificationRequired;
    String sellCarColor;

    /**
     * One formatter shared by all instances and rebuilt at the start of each parser call.
     */
    static SimpleDateFormat sdf;

    /**
     * A dealer's listing (ownerType 2) names the dealer in the owner keys, which stand for its vendor
     * too.
     */
    public static  SellingCarsListDataModel ParseSimilarCarList(JSONObject jsonObject) throws JSONException {

        // Month comes before day, and hh with a means the text must carry an AM/PM marker, or
        // parse throws ParseException.
        sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);
        SellingCarsListDataModel sellingCarsListDataModel = new SellingCarsListDataModel();
        sellingCarsListDataModel.setSellCarMake(jsonObject.getString("carMake"));
        try {
            // A ParseException is caught and only printed, so parsing goes on with sellCarAddDate
            // at 0; a missing "dateAdded" key instead throws JSONException out of the method.
            sellingCarsListDataModel.setSellCarAddDate(sdf.parse(jsonObject.getString("dateAdded")).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sellingCarsListDataModel.setSellCarFuelType(jsonObject.getString("fuelType"));
        sellingCarsListDataModel.setSellCarImage(jsonObject.getString("image"));
        // Each get call from here on throws JSONException if its key is absent or can't be
        // converted, so all these keys are required.
        sellingCarsListDataModel.setIsGallazoVerified(jsonObject.getInt("isGallazoVerified"));
        sellingCarsListDataModel.setModelID(jsonObject.getInt("modelID"));
        sellingCarsListDataModel.setSellCarName(jsonObject.getString("modelName"));
        // An empty-string ownerID leaves ownerID at 0.
        if(!jsonObject.getString("ownerID").equalsIgnoreCase(""))
            sellingCarsListDataModel.setOwnerID(jsonObject.getInt("ownerID"));
        sellingCarsListDataModel.setSellCarOwnerEmail(jsonObject.getString("ownerEmail"));
        sellingCarsListDataModel.setSellCarOwnerMobile(jsonObject.getString("ownerMobile"));
        sellingCarsListDataModel.setSellCarOwnerName(jsonObject.getString("ownerName"));
        sellingCarsListDataModel.setOwnerType(jsonObject.getInt("ownerType"));
        sellingCarsListDataModel.setSellCarPrice(jsonObject.getString("price"));
        sellingCarsListDataModel.setSellCarKM(jsonObject.getString("runnningKMS"));
        sellingCarsListDataModel.setUsedCarID(jsonObject.getInt("usedCarID"));
        sellingCarsListDataModel.setSellCarVariantID(jsonObject.getInt("varientID"));
        sellingCarsListDataModel.setSellCarVariantName(jsonObject.getString("varientName"));
        sellingCarsListDataModel.setSellCarPurchaseYear(jsonObject.getString("yearOfPurchase"));
        sellingCarsListDataModel.setLatitude(jsonObject.getDouble("latitude"));
        sellingCarsListDataModel.setLongitude(jsonObject.getDouble("longitude"));
        // Must run after ownerID and ownerName are set, since it copies them; vendorEmail and
        // vendorMobile stay null, and other owner types leave vendorID at 0 and vendorName null.
        if (sellingCarsListDataModel.getOwnerType() == 2) {
            sellingCarsListDataModel.setVendorID(sellingCarsListDataModel.getOwnerID());
            sellingCarsListDataModel.setVendorName(sellingCarsListDataModel.getSellCarOwnerName());
        }

        return sellingCarsListDataModel;
    }

    /**
     * Fullest key set: adds AMC, vendor and a description from "usedCarDescription".
     */
    public static  SellingCarsListDataModel ParseSellingCarList(JSONObject jsonObject) throws JSONException {
        // Locale.ENGLISH lets the AM/PM marker parse whatever the device language.
        sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);
        SellingCarsListDataModel sellingCarsListDataModel = new SellingCarsListDataModel();
        // These two keys appear only in this parser; an entry without them throws before anything
        // else is read.
        sellingCarsListDataModel.setAmcDuration(jsonObject.getInt("amcDuration"));
        sellingCarsListDataModel.setAmcID(jsonObject.getInt("amcID"));
        sellingCarsListDataModel.setSellCarMake(jsonObject.getString("carMake"));
        try {
            sellingCarsListDataModel.setSellCarAddDate(sdf.parse(jsonObject.getString("dateAdded")).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sellingCarsListDataModel.setSellCarFuelType(jsonObject.getString("fuelType"));
        sellingCarsListDataModel.setSellCarImage(jsonObject.getString("image"));
        sellingCarsListDataModel.setIsGallazoVerified(jsonObject.getInt("isGallazoVerified"));
        sellingCarsListDataModel.setModelID(jsonObject.getInt("modelID"));
        sellingCarsListDataModel.setSellCarName(jsonObject.getString("modelName"));
        // Same guard as in ParseSimilarCarList: getInt would throw on "", so a blank ownerID stays
        // 0, while a value of 15 or "15" is read as 15.
        if(!jsonObject.getString("ownerID").equalsIgnoreCase(""))
            sellingCarsListDataModel.setOwnerID(jsonObject.getInt("ownerID"));
        sellingCarsListDataModel.setSellCarOwnerEmail(jsonObject.getString("ownerEmail"));
        sellingCarsListDataModel.setSellCarOwnerMobile(jsonObject.getString("ownerMobile"));
        sellingCarsListDataModel.setSellCarOwnerName(jsonObject.getString("ownerName"));
        sellingCarsListDataModel.setOwnerType(jsonObject.getInt("ownerType"));
        sellingCarsListDataModel.setSellCarPrice(jsonObject.getString("price"));
        sellingCarsListDataModel.setSellCarKM(jsonObject.getString("runnningKMS"));
        sellingCarsListDataModel.setUsedCarID(jsonObject.getInt("usedCarID"));
        sellingCarsListDataModel.setSellCarVariantID(jsonObject.getInt("varientID"));
        sellingCarsListDataModel.setSellCarVariantName(jsonObject.getString("varientName"));
        // Vendor fields come straight from the JSON here with no ownerType check, so all four keys
        // are required even when the owner isn't a vendor.
        sellingCarsListDataModel.setVendorEmail(jsonObject.getString("vendorEmail"));
        sellingCarsListDataModel.setVendorMobile(jsonObject.getString("vendorMobile"));
        sellingCarsListDataModel.setVendorName(jsonObject.getString("vendorName"));
        sellingCarsListDataModel.setVendorID(jsonObject.getInt("vendorID"));
        sellingCarsListDataModel.setSellCarPurchaseYear(jsonObject.getString("yearOfPurchase"));
        sellingCarsListDataModel.setLatitude(jsonObject.getDouble("latitude"));
        sellingCarsListDataModel.setLongitude(jsonObject.getDouble("longitude"));
        sellingCarsListDataModel.setSellCarDescription(jsonObject.getString("usedCarDescription"));
        return sellingCarsListDataModel;
    }

    /**
     * Sold-car entries add color, "msp", "requiredVerification", "usedCarStatus" and a description
     * taken from "ucr_desc".
     */
    public static  SellingCarsListDataModel ParseSellingSoldCarList(JSONObject jsonObject) throws JSONException {
        // No ownerID, ownerType, isGallazoVerified, latitude or longitude is read here, so those
        // fields stay 0 for sold entries.
        sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);
        SellingCarsListDataModel sellingCarsListDataModel = new SellingCarsListDataModel();
        sellingCarsListDataModel.setSellCarMake(jsonObject.getString("carMake"));
        sellingCarsListDataModel.setSellCarColor(jsonObject.getString("color"));
        try {
            sellingCarsListDataModel.setSellCarAddDate(sdf.parse(jsonObject.getString("dateAdded")).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sellingCarsListDataModel.setSellCarFuelType(jsonObject.getString("fuelType"));
        sellingCarsListDataModel.setSellCarImage(jsonObject.getString("image"));
        sellingCarsListDataModel.setModelID(jsonObject.getInt("modelID"));
        sellingCarsListDataModel.setSellCarName(jsonObject.getString("modelName"));
        sellingCarsListDataModel.setSellCarMSP(jsonObject.getString("msp"));
        sellingCarsListDataModel.setSellCarOwnerEmail(jsonObject.getString("ownerEmail"));
        sellingCarsListDataModel.setSellCarOwnerMobile(jsonObject.getString("ownerMobile"));
        sellingCarsListDataModel.setSellCarOwnerName(jsonObject.getString("ownerName"));
        sellingCarsListDataModel.setSellCarPrice(jsonObject.getString("price"));
        // getBoolean accepts a JSON boolean or the strings "true" and "false" in any case, and
        // throws for anything else, such as 1.
        sellingCarsListDataModel.setVerificationRequired(jsonObject.getBoolean("requiredVerification"));
        sellingCarsListDataModel.setSellCarKM(jsonObject.getString("runnningKMS"));
        // The description comes from a different key than in ParseSellingCarList.
        sellingCarsListDataModel.setSellCarDescription(jsonObject.getString("ucr_desc"));
        sellingCarsListDataModel.setUsedCarID(jsonObject.getInt("usedCarID"));
        sellingCarsListDataModel.setUsedCarStatus(jsonObject.getInt("usedCarStatus"));
        sellingCarsListDataModel.setSellCarVariantID(jsonObject.getInt("varientID"));
        sellingCarsListDataModel.setSellCarVariantName(jsonObject.getString("varientName"));
        sellingCarsListDataModel.setSellCarPurchaseYear(jsonObject.getString("yearOfPurchase"));
        return sellingCarsListDataModel;
    }

    public String getSellCarKM() {
        return sellCarKM;
    }

    public void setSellCarKM(String sellCarKM) {
        this.sellCarKM = sellCarKM;
    }

    public String getSellCarDescription() {
        return sellCarDescription;
    }

    public void setSellCarDescription(String sellCarDescription) {
        this.sellCarDescription = sellCarDescription;
    }

    public String getSellCarColor() {
        return sellCarColor;
    }

    public void setSellCarColor(String sellCarColor) {
        this.sellCarColor = sellCarColor;
    }

    /**
     * Boolean getter named with "is", paired with setVerificationRequired.
     */
    public boolean isVerificationRequired() {
        return isVerificationRequired;
    }

    public void setVerificationRequired(boolean verificationRequired) {
        isVerificationRequired = verificationRequired;
    }

    public String getSellCarFuelType() {
        return sellCarFuelType;
    }

    public void setSellCarFuelType(String sellCarFuelType) {
        this.sellCarFuelType = sellCarFuelType;
    }

    public String getSellCarName() {
        return sellCarName;
    }

    public void setSellCarName(String sellCarName) {
        this.sellCarName = sellCarName;
    }

    public String getSellCarOwnerEmail() {
        return sellCarOwnerEmail;
    }

    public void setSellCarOwnerEmail(String sellCarOwnerEmail) {
        this.sellCarOwnerEmail = sellCarOwnerEmail;
    }

    public String getSellCarOwnerMobile() {
        return sellCarOwnerMobile;
    }

    public void setSellCarOwnerMobile(String sellCarOwnerMobile) {
        this.sellCarOwnerMobile = sellCarOwnerMobile;
    }

    public String getSellCarOwnerName() {
        return sellCarOwnerName;
    }

    public void setSellCarOwnerName(String sellCarOwnerName) {
        this.sellCarOwnerName = sellCarOwnerName;
    }

    public String getSellCarPrice() {
        return sellCarPrice;
    }

    public void setSellCarPrice(String sellCarPrice) {
        this.sellCarPrice = sellCarPrice;
    }

    public String getSellCarMSP() {
        return sellCarMSP;
    }

    public void setSellCarMSP(String sellCarMSP) {
        this.sellCarMSP = sellCarMSP;
    }

    public String getSellCarImage() {
        return sellCarImage;
    }

    public void setSellCarImage(String sellCarImage) {
        this.sellCarImage = sellCarImage;
    }

    public String getSellCarPurchaseYear() {
        return sellCarPurchaseYear;
    }

    public void setSellCarPurchaseYear(String sellCarPurchaseYear) {
        this.sellCarPurchaseYear = sellCarPurchaseYear;
    }

    public int getUsedCarID() {
        return usedCarID;
    }

    public void setUsedCarID(int usedCarID) {
        this.usedCarID = usedCarID;
    }

    public int getModelID() {
        return modelID;
    }

    public void setModelID(int modelID) {
        this.modelID = modelID;
    }

    public String getSellCarMake() {
        return sellCarMake;
    }

    public void setSellCarMake(String sellCarMake) {
        this.sellCarMake = sellCarMake;
    }

    public String getSellCarVariantName() {
        return sellCarVariantName;
    }

    public void setSellCarVariantName(String sellCarVariantName) {
        this.sellCarVariantName = sellCarVariantName;
    }

    public int getSellCarVariantID() {
        return sellCarVariantID;
    }

    public void setSellCarVariantID(int sellCarVariantID) {
        this.sellCarVariantID = sellCarVariantID;
    }

    /**
     * 0 unless built by ParseSellingSoldCarList.
     */
    public int getUsedCarStatus() {
        return usedCarStatus;
    }

    public void setUsedCarStatus(int usedCarStatus) {
        this.usedCarStatus = usedCarStatus;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public String getVendorEmail() {
        return vendorEmail;
    }

    public void setVendorEmail(String vendorEmail) {
        this.vendorEmail = vendorEmail;
    }

    public String getVendorMobile() {
        return vendorMobile;
    }

    public void setVendorMobile(String vendorMobile) {
        this.vendorMobile = vendorMobile;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public int getVendorID() {
        return vendorID;
    }

    public void setVendorID(int vendorID) {
        this.vendorID = vendorID;
    }

    public int getIsGallazoVerified() {
        return isGallazoVerified;
    }

    public void setIsGallazoVerified(int isGallazoVerified) {
        this.isGallazoVerified = isGallazoVerified;
    }

    /**
     * 0 when the JSON value was an empty string, and for sold entries.
     */
    public int getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(int ownerID) {
        this.ownerID = ownerID;
    }

    /**
     * Epoch milliseconds, or 0 when the date didn't parse.
     */
    public long getSellCarAddDate() {
        return sellCarAddDate;
    }

    public void setSellCarAddDate(long sellCarAddDate) {
        this.sellCarAddDate = sellCarAddDate;
    }

    /**
     * 0.0 for sold entries, which carry no coordinates.
     */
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

    public int getAmcDuration() {
        return amcDuration;
    }

    public void setAmcDuration(int amcDuration) {
        this.amcDuration = amcDuration;
    }

    /**
     * 0 unless built by ParseSellingCarList.
     */
    public int getAmcID() {
        return amcID;
    }

    public void setAmcID(int amcID) {
        this.amcID = amcID;
    }
}
