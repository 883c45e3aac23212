/*
 * Holds one service order and builds it from a JSON object: the service center's contacts, the
 * car, the delivery address, coupon and discount values, dates, and the ordered services, add-ons
 * and parts. parseMyOrederDataModel is the only code here that fills it. It reads the top-level
 * fields, then the nested discounts and orderCoupon objects, and turns the date strings into epoch
 * milliseconds. It also builds the address from the stored user name and converts the three JSON
 * arrays into lists whose lengths become the total counts. Everything else is plain field access
 * with no checks or copying.
 */
package com.gallazo.data;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrdersDataModel {

    /**
     * The three item lists and the address are filled by parseMyOrederDataModel. The address is
     * null when the order JSON has an empty userAddres1.
     */
    List<ServicesDataModel> servicesDataModelList;
    List<AddOnServicesDataModel> addOnServicesDataModelList;
    List<PartsDataModel> partsDataModelList;
    MyAddressDataModel myAddressDataModel;


    String orderCode;
    String orderServiceCenterName, orderStatus, serviceCenterMobileNo, serviceCenterOwnerName;
    String serviceCenterPhoneNo;
    int userAddressID;
    int userCarID;
    /**
     * orderTotalCost and finalAmount come straight from totalCost and finalAmount in the JSON.
     * Nothing here computes one from the other or from the item prices.
     */
    double orderTotalCost;
    /**
     * orderDate, estimatedDate, whenEntered, vendorEstimationDate and serviceCarLaunchYear hold
     * epoch milliseconds, as produced by Date.getTime in parseMyOrederDataModel.
     */
    long orderDate;
    long estimatedDate;
    /**
     * The three totals are set to the lengths of the JSON arrays, so they match the list sizes
     * unless a setter later changes one of them.
     */
    int orderTotalService;
    int orderTotalParts;
    int orderTotalAdOns;
    String serviceCenterAddress, serviceCarMake, serviceCarModel, serviceCarFuelType;
    /**
     * Discount and coupon values are kept as the strings read from JSON. amcDuration and
     * amcGroupID are not read by the parser and stay null unless a setter fills them.
     */
    String gallazoPoints, gallazoWallet, descriptionCoupon, flatAmountCoupon, percentCoupon, amcDuration, couponCode;
    double finalAmount;
    int orderID, orderStatusID, serviceCenterID;
    String amcGroupID, couponID;
    long serviceCarLaunchYear;
    long whenEntered;
    long vendorEstimationDate;
    String carVariant, regNo;
    int appointmentID;

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getOrderServiceCenterName() {
        return orderServiceCenterName;
    }

    public void setOrderServiceCenterName(String orderServiceCenterName) {
        this.orderServiceCenterName = orderServiceCenterName;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getServiceCenterMobileNo() {
        return serviceCenterMobileNo;
    }

    public void setServiceCenterMobileNo(String serviceCenterMobileNo) {
        this.serviceCenterMobileNo = serviceCenterMobileNo;
    }

    public String getServiceCenterOwnerName() {
        return serviceCenterOwnerName;
    }

    public void setServiceCenterOwnerName(String serviceCenterOwnerName) {
        this.serviceCenterOwnerName = serviceCenterOwnerName;
    }

    public String getServiceCenterPhoneNo() {
        return serviceCenterPhoneNo;
    }

    public void setServiceCenterPhoneNo(String serviceCenterPhoneNo) {
        this.serviceCenterPhoneNo = serviceCenterPhoneNo;
    }

    public int getUserAddressID() {
        return userAddressID;
    }

    public void setUserAddressID(int userAddressID) {
        this.userAddressID = userAddressID;
    }

    public int getUserCarID() {
        return userCarID;
    }

    public void setUserCarID(int userCarID) {
        this.userCarID = userCarID;
    }

    public double getOrderTotalCost() {
        return orderTotalCost;
    }

    public void setOrderTotalCost(double orderTotalCost) {
        this.orderTotalCost = orderTotalCost;
    }

    public long getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(long orderDate) {
        this.orderDate = orderDate;
    }

    public long getEstimatedDate() {
        return estimatedDate;
    }

    public void setEstimatedDate(long estimatedDate) {
        this.estimatedDate = estimatedDate;
    }

    public int getOrderTotalService() {
        return orderTotalService;
    }

    public void setOrderTotalService(int orderTotalService) {
        this.orderTotalService = orderTotalService;
    }

    public int getOrderTotalParts() {
        return orderTotalParts;
    }

    public void setOrderTotalParts(int orderTotalParts) {
        this.orderTotalParts = orderTotalParts;
    }

    public int getOrderTotalAdOns() {
        return orderTotalAdOns;
    }

    public void setOrderTotalAdOns(int orderTotalAdOns) {
        this.orderTotalAdOns = orderTotalAdOns;
    }

    public String getServiceCenterAddress() {
        return serviceCenterAddress;
    }

    public void setServiceCenterAddress(String serviceCenterAddress) {
        this.serviceCenterAddress = serviceCenterAddress;
    }

    public String getServiceCarMake() {
        return serviceCarMake;
    }

    public void setServiceCarMake(String serviceCarMake) {
        this.serviceCarMake = serviceCarMake;
    }

    public String getServiceCarModel() {
        return serviceCarModel;
    }

    public void setServiceCarModel(String serviceCarModel) {
        this.serviceCarModel = serviceCarModel;
    }

    public String getServiceCarFuelType() {
        return serviceCarFuelType;
    }

    public void setServiceCarFuelType(String serviceCarFuelType) {
        this.serviceCarFuelType = serviceCarFuelType;
    }

    public MyAddressDataModel getMyAddressDataModel() {
        return myAddressDataModel;
    }

    public void setMyAddressDataModel(MyAddressDataModel myAddressDataModel) {
        this.myAddressDataModel = myAddressDataModel;
    }

    /**
     * The list getters return the stored list itself, so changes a caller makes to it show up in
     * this model.
     */
    public List<ServicesDataModel> getServicesDataModelList() {
        return servicesDataModelList;
    }

    public void setServicesDataModelList(List<ServicesDataModel> servicesDataModelList) {
        this.servicesDataModelList = servicesDataModelList;
    }

    public List<AddOnServicesDataModel> getAddOnServicesDataModelList() {
        return addOnServicesDataModelList;
    }

    public void setAddOnServicesDataModelList(List<AddOnServicesDataModel> addOnServicesDataModelList) {
        this.addOnServicesDataModelList = addOnServicesDataModelList;
    }

    public List<PartsDataModel> getPartsDataModelList() {
        return partsDataModelList;
    }

    public void setPartsDataModelList(List<PartsDataModel> partsDataModelList) {
        this.partsDataModelList = partsDataModelList;
    }

    public int getOrderID() {
        return orderID;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public int getOrderStatusID() {
        return orderStatusID;
    }

    public void setOrderStatusID(int orderStatusID) {
        this.orderStatusID = orderStatusID;
    }

    public String getGallazoPoints() {
        return gallazoPoints;
    }

    public void setGallazoPoints(String gallazoPoints) {
        this.gallazoPoints = gallazoPoints;
    }

    public String getGallazoWallet() {
        return gallazoWallet;
    }

    public void setGallazoWallet(String gallazoWallet) {
        this.gallazoWallet = gallazoWallet;
    }

    public String getDescriptionCoupon() {
        return descriptionCoupon;
    }

    public void setDescriptionCoupon(String descriptionCoupon) {
        this.descriptionCoupon = descriptionCoupon;
    }

    public String getFlatAmountCoupon() {
        return flatAmountCoupon;
    }

    public void setFlatAmountCoupon(String flatAmountCoupon) {
        this.flatAmountCoupon = flatAmountCoupon;
    }

    public String getPercentCoupon() {
        return percentCoupon;
    }

    public void setPercentCoupon(String percentCoupon) {
        this.percentCoupon = percentCoupon;
    }

    public String getAmcDuration() {
        return amcDuration;
    }

    public void setAmcDuration(String amcDuration) {
        this.amcDuration = amcDuration;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public double getFinalAmount() {
        return finalAmount;
    }

    public void setFinalAmount(double finalAmount) {
        this.finalAmount = finalAmount;
    }

    public String getAmcGroupID() {
        return amcGroupID;
    }

    public void setAmcGroupID(String amcGroupID) {
        this.amcGroupID = amcGroupID;
    }

    public String getCouponID() {
        return couponID;
    }

    public void setCouponID(String couponID) {
        this.couponID = couponID;
    }

    public int getServiceCenterID() {
        return serviceCenterID;
    }

    public void setServiceCenterID(int serviceCenterID) {
        this.serviceCenterID = serviceCenterID;
    }

    public long getWhenEntered() {
        return whenEntered;
    }

    public void setWhenEntered(long whenEntered) {
        this.whenEntered = whenEntered;
    }

    public long getServiceCarLaunchYear() {
        return serviceCarLaunchYear;
    }

    public void setServiceCarLaunchYear(long serviceCarLaunchYear) {
        this.serviceCarLaunchYear = serviceCarLaunchYear;
    }

    public long getVendorEstimationDate() {
        return vendorEstimationDate;
    }

    public void setVendorEstimationDate(long vendorEstimationDate) {
        this.vendorEstimationDate = vendorEstimationDate;
    }

    public String getCarVariant() {
        return carVariant;
    }

    public void setCarVariant(String carVariant) {
        this.carVariant = carVariant;
    }

    public String getRegNo() {
        return regNo;
    }

    public void setRegNo(String regNo) {
        this.regNo = regNo;
    }

    public int getAppointmentID() {
        return appointmentID;
    }

    public void setAppointmentID(int appointmentID) {
        this.appointmentID = appointmentID;
    }

    /**
     * Builds an order from one JSON object. The context is used only to read the stored user name
     * for the address.
     */
    public static MyOrdersDataModel parseMyOrederDataModel(JSONObject jsonObject, Context context) throws JSONException, ParseException {
        AppPreferenceData appPreferenceData = new AppPreferenceData(context);

        // hh is the 12-hour clock and relies on the a marker; Locale.ENGLISH keeps AM/PM parsing
        // the same whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);

        // Every getX call below throws JSONException when its key is missing or its value cannot
        // be converted. One absent field stops the whole parse, and no partial order is returned.
        MyOrdersDataModel myOrdersDataModel = new MyOrdersDataModel();
        myOrdersDataModel.setUserAddressID(jsonObject.getInt("addressID"));
        myOrdersDataModel.setAppointmentID(jsonObject.getInt("appointmentID"));
        myOrdersDataModel.setUserCarID(jsonObject.getInt("carID"));
        myOrdersDataModel.setServiceCenterMobileNo(jsonObject.getString("mobileNo"));
        myOrdersDataModel.setOrderCode(jsonObject.getString("orderCode"));
        myOrdersDataModel.setOrderStatus(jsonObject.getString("orderStatus"));
        myOrdersDataModel.setServiceCenterOwnerName(jsonObject.getString("ownerName"));
        myOrdersDataModel.setServiceCenterPhoneNo(jsonObject.getString("phoneNo"));
        myOrdersDataModel.setOrderServiceCenterName(jsonObject.getString("serviceCenterName"));
        myOrdersDataModel.setOrderTotalCost(jsonObject.getDouble("totalCost"));
        myOrdersDataModel.setOrderID(jsonObject.getInt("orderID"));
        myOrdersDataModel.setOrderStatusID(jsonObject.getInt("orderStatusID"));
        myOrdersDataModel.setFinalAmount(jsonObject.getDouble("finalAmount"));
        myOrdersDataModel.setServiceCenterID(jsonObject.getInt("serviceCenterID"));
        myOrdersDataModel.setRegNo(jsonObject.getString("regNo"));
        myOrdersDataModel.setCarVariant(jsonObject.getString("carVarient"));
        // An empty vendorEstimationDate is stored as 0 instead of being parsed. The other date
        // fields have no such check, so an empty string in any of them makes sdf.parse throw
        // ParseException.
        if (jsonObject.getString("vendorEstimationDate").equalsIgnoreCase("")) {
            myOrdersDataModel.setVendorEstimationDate(0);
        } else {
            myOrdersDataModel.setVendorEstimationDate(sdf.parse(jsonObject.getString("vendorEstimationDate")).getTime());
        }


        // discounts must be an object, and orderCoupon must be an object inside it. getJSONObject
        // throws JSONException for a missing key or a JSON null.
        JSONObject objectDiscount = jsonObject.getJSONObject("discounts");
        myOrdersDataModel.setGallazoPoints(objectDiscount.getString("gallazoPoints"));
        myOrdersDataModel.setGallazoWallet(objectDiscount.getString("walletAmount"));


        JSONObject objectCoupon = objectDiscount.getJSONObject("orderCoupon");
        myOrdersDataModel.setCouponCode(objectCoupon.getString("couponCode"));
        myOrdersDataModel.setCouponID(objectCoupon.getString("couponID"));
        myOrdersDataModel.setDescriptionCoupon(objectCoupon.getString("description"));
        myOrdersDataModel.setFlatAmountCoupon(objectCoupon.getString("flatAmount"));
        myOrdersDataModel.setGallazoPoints(objectCoupon.getString("gallazoPoints"));
        myOrdersDataModel.setPercentCoupon(objectCoupon.getString("percent"));

        myOrdersDataModel.setServiceCenterAddress(jsonObject.getString("scAddress"));
        myOrdersDataModel.setServiceCarMake(jsonObject.getString("carMake"));
        myOrdersDataModel.setServiceCarModel(jsonObject.getString("carModel"));
        myOrdersDataModel.setServiceCarFuelType(jsonObject.getString("fuelType"));
        // launchYear goes through the same full date-and-time pattern, so it is stored as the
        // epoch milliseconds of that timestamp, not as a bare year number.
        myOrdersDataModel.setServiceCarLaunchYear(sdf.parse(jsonObject.getString("launchYear")).getTime());
        myOrdersDataModel.setWhenEntered(sdf.parse(jsonObject.getString("whenEntered")).getTime());

        // The address takes the stored user name plus userAddres1, userLandmark and userPincode,
        // and the other three constructor arguments are empty strings.
        myOrdersDataModel.setMyAddressDataModel(new MyAddressDataModel(appPreferenceData.getStoredValue(AppPreferenceData.UserName), jsonObject.getString("userAddres1"), jsonObject.getString("userLandmark"), "", jsonObject.getString("userPincode"), "", ""));

        // The address is built first and then dropped when userAddres1 is empty, so such an order
        // reaches callers with a null address. The getString calls for all the address keys must
        // still succeed before this point.
        if (jsonObject.getString("userAddres1").equalsIgnoreCase(""))
            myOrdersDataModel.setMyAddressDataModel(null);

        // Times parse in the device's default time zone. Text ending in 02:30:00 PM gives 14:30
        // local time, and the stored millisecond value shifts with that zone.
        myOrdersDataModel.setOrderDate(sdf.parse(jsonObject.getString("orderDate")).getTime());
        myOrdersDataModel.setEstimatedDate(sdf.parse(jsonObject.getString("estimatedDate")).getTime());


        // All three arrays must be present even when empty. An empty array gives an empty list and
        // a total of 0.
        JSONArray jsonArrayServices = jsonObject.getJSONArray("listServices");
        JSONArray jsonArrayParts = jsonObject.getJSONArray("listParts");
        JSONArray jsonArrayAddOns = jsonObject.getJSONArray("listAddons");

        int index;

        List<ServicesDataModel> servicesDataModelList = new ArrayList<>();
        List<AddOnServicesDataModel> addOnServicesDataModels = new ArrayList<>();
        List<PartsDataModel> partsDataModelList = new ArrayList<>();

        // Each service takes only serviceName and cost from its entry, and the other constructor
        // arguments are fixed values. Two entries give a list of two, with their costs in array
        // order.
        for (index = 0; index < jsonArrayServices.length(); index++) {
            servicesDataModelList.add(new ServicesDataModel(0, 0,
                    jsonArrayServices.getJSONObject(index).getString("serviceName"),
                    "",
                    0,
                    jsonArrayServices.getJSONObject(index).getDouble("cost"),
                    1
            ));
        }

        // Add-ons are filled through setters, and every one gets addonStatus 1 whatever the JSON
        // holds.
        for (index = 0; index < jsonArrayAddOns.length(); index++) {

            AddOnServicesDataModel addOnServicesDataModel = new AddOnServicesDataModel();

            addOnServicesDataModel.setAddonServiceID(jsonArrayAddOns.getJSONObject(index).getInt("addonID"));
            addOnServicesDataModel.setAddonServiceName(jsonArrayAddOns.getJSONObject(index).getString("addonName"));
            addOnServicesDataModel.setDuration(jsonArrayAddOns.getJSONObject(index).getLong("duration"));
            addOnServicesDataModel.setPrice(jsonArrayAddOns.getJSONObject(index).getDouble("price"));
            addOnServicesDataModel.setAddonStatus(1);

            addOnServicesDataModels.add(addOnServicesDataModel);
        }

        for (index = 0; index < jsonArrayParts.length(); index++) {
            // Each part maps duration to serviceTime and rate to rate. It also gets resID 0, an
            // empty description and image name, and partStatus 1.
            partsDataModelList.add(new PartsDataModel(
                    jsonArrayParts.getJSONObject(index).getInt("partID"),
                    0,
                    jsonArrayParts.getJSONObject(index).getString("partName"),
                    "",
                    jsonArrayParts.getJSONObject(index).getLong("duration"),
                    jsonArrayParts.getJSONObject(index).getDouble("rate"),
                    1,
                    ""));
        }

        // With 2 services, 1 add-on and no parts, the totals become 2 for services, 1 for add-ons
        // and 0 for parts.
        myOrdersDataModel.setOrderTotalAdOns(jsonArrayAddOns.length());
        myOrdersDataModel.setOrderTotalService(jsonArrayServices.length());
        myOrdersDataModel.setOrderTotalParts(jsonArrayParts.length());

        myOrdersDataModel.setServicesDataModelList(servicesDataModelList);
        myOrdersDataModel.setAddOnServicesDataModelList(addOnServicesDataModels);
        myOrdersDataModel.setPartsDataModelList(partsDataModelList);


        return myOrdersDataModel;
    }

}
