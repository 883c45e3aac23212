/*
 * Keeps app-wide constants and mutable static slots through which one screen leaves an object or
 * list for another screen to read. The constants cover permission request codes, SimpleDateFormat
 * patterns, a Volley retry policy, payment settings and order status labels. Each slot is a plain
 * static field with a getter and setter, so a value lasts until it is overwritten or the process
 * ends. Setters store the reference they are given, so later changes to that object or list also
 * show through the getter. Nothing here is synchronized.
 */
package com.gallazo.data;

import com.android.volley.DefaultRetryPolicy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

/**
 * Process-wide holder for constants and for state handed between screens.
 */
public class RawData {

    public static final int SUCCESS = 1;
    /**
     * Request codes passed with a permission request and echoed back in its result callback;
     * storage and location use different numbers so one callback can tell the two answers apart.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_WRITE_STORAGE = 11;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 20;

    /**
     * Volley waits 50000 ms on the first try and retries twice, so there are up to 3 attempts. A
     * backoff multiplier of 1.0 grows each retry's timeout by its own length: 50 s, then 100 s,
     * then 200 s.
     */
    public static DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(50000, 2, 1.0f);
    public static final String apiKey = "YOUR_API_KEY";

    /**
     * Slots from here on start null and stay null until a setter or a direct assignment runs, so
     * readers must handle null.
     */
    public static TempCartDataModel tempCartDataModel;
    public static MyAddressDataModel myAddressDataModel;
    /**
     * Capitalized like a constant but mutable; getMyCarsDetailDataModel and
     * setMyCarsDetailDataModel wrap it.
     */
    public static MyCarsDataModel MyCarsDetailDataModel;
    public static List<MyCarsDataModel> myCarsDataModelList;
    /**
     * Starts at 0 and has a getter but no setter, so other code changes it by assigning the public
     * field.
     */
    public static int MY_DEFAULT_CAR_POSITION = 0;
    /**
     * SimpleDateFormat patterns: MMM prints the short month name, hh is the 12-hour clock and
     * needs the a marker for AM/PM, and HH in later patterns is the 24-hour clock.
     */
    public static final String dateFormatUserWithTime = "dd MMM yyyy hh:mm a";
    public static final String dateFormatUser = "dd MMM yyyy";
    public static final String dateFormatUserOnlyYear = "yyyy";
    public static final String dateFormatServerSendDate = "dd-MM-yyyy";
    /**
     * Unlike its neighbours this pattern isn't final, so any code can reassign it and every later
     * reader gets the new pattern.
     */
    public static String dateFormatServer = "dd/MM/yyyy";

    /**
     * Day-first with a 24-hour clock and seconds; dateFormatServerDateTime24HOurs below has the
     * same fields but puts the year first.
     */
    public static final String ccDateFormat = "dd/MM/yyyy HH:mm:ss";
    public static final String dateFormatServerDateTime24HOurs = "yyyy/MM/dd HH:mm:ss";
    /**
     * Month-first 12-hour pattern; SellingCarsListDataModel writes the same text as its own
     * literal when parsing "dateAdded".
     */
    public static final String dateFormatServerDateTime = "MM/dd/yyyy hh:mm:ss a";
    public static final String dateFormatServerDateTime_EST = "dd MM yyyy hh:mm:ss a";

    /**
     * SSS adds milliseconds before the AM/PM marker.
     */
    public static final String dateFormatServerDateTimeNew = "yyyy/MM/dd hh:mm:ss.SSS a";
    public static final String formatTime = "hh:mm a";
    public static final String formatTime24Hour = "HH:mm";

    /**
     * Held by reference: Calendar is mutable, so changing the object passed to a setter later also
     * changes what the getter returns.
     */
    public static Calendar SELECTED_DATE_FOR_SERVICE;
    public static Calendar ESTIMATED_DATE_FOR_SERVICE;

    public static Calendar getSelectedDateForService() {
        return SELECTED_DATE_FOR_SERVICE;
    }

    public static void setSelectedDateForService(Calendar selectedDateForService) {
        SELECTED_DATE_FOR_SERVICE = selectedDateForService;
    }

    public static Calendar getEstimatedDateForService() {
        return ESTIMATED_DATE_FOR_SERVICE;
    }

    public static void setEstimatedDateForService(Calendar estimatedDateForService) {
        ESTIMATED_DATE_FOR_SERVICE = estimatedDateForService;
    }

    /**
     * Package-private, unlike the other slots, but still reachable from anywhere through its
     * getter and setter.
     */
    static List<MyAddressDataModel> myAllAddressDataModelList;
    public static ServiceCentreDataModel selectedServiceCenterDataModel;
    public static CompareOrderDataModel selectedCompareOrderDataModel;
    public static SellingCarsListDataModel sellingCarsListDataModel;
    public static MyOrdersDataModel selectedMyOrdersDataModel;
    public static AMCDataModel selectedAmcDataModel;
    public static CarModelDataModel newCarModelDataModel;
    public static ChatDataModel selectedChatDataModel;
    public static List<NewCarImageDataModel> newCarImageList;
    public static List<NameValueDataModel> inspectionReportList;

    /**
     * Starts as an empty JSONArray rather than null, so getJsnBanners returns non-null until
     * setJsnBanners is given null.
     */
    static JSONArray jsnBanners = new JSONArray();
    public static final int BUFFER_TIME = 20;
    public static final String CC_MERCHANT_ID = "YOUR_CC_MERCHANT_ID";
    public static final String CC_ACCESS_CODE = "YOUR_CC_ACCESS_CODE";
    public static final String CC_RSA_KEY_URL = "http://payments.example/Merchant/GetRSA.aspx";
    public static final String CC_REDIRECT_URL = "http://payments.example/Merchant/ccavResponseHandler.aspx";
    /**
     * Equals the trailing path of CC_REDIRECT_URL.
     */
    public static final String CC_RESPONSE_PAGE = "/ccavResponseHandler.aspx";

    /**
     * Order matters because lookups are by position.
     */
    public static String[] orderStatusNames={"Processing order","Payment success","Payment failed","Pickup","Ready","" +
            "Out for Delivery","Cancelled","Discarded","","Accepted","Inspection","In Process","Returned","Completed","In Transit"};

    public static CarModelDataModel getNewCarModelDataModel() {
        return newCarModelDataModel;
    }

    public static void setNewCarModelDataModel(CarModelDataModel newCarModelDataModel) {
        RawData.newCarModelDataModel = newCarModelDataModel;
    }

    /**
     * Returns whatever index was last assigned, 0 by default; nothing here checks it against the
     * size of myCarsDataModelList.
     */
    public static int getMyDefaultCarPosition() {
        return MY_DEFAULT_CAR_POSITION;
    }

    public static MyCarsDataModel getMyCarsDetailDataModel() {
        return MyCarsDetailDataModel;
    }

    public static void setMyCarsDetailDataModel(MyCarsDataModel myCarsDetailDataModel) {
        MyCarsDetailDataModel = myCarsDetailDataModel;
    }

    /**
     * Replaces any current list with a new empty one; until this or setMyCarsDataModelList runs,
     * getMyCarsDataModelList returns null.
     */
    public static void initMyCarDataModelList() {
        myCarsDataModelList = new ArrayList<>();
    }

    public static List<MyCarsDataModel> getMyCarsDataModelList() {
        return myCarsDataModelList;
    }

    /**
     * Keeps the caller's list itself, so later additions or removals through either reference are
     * seen by both.
     */
    public static void setMyCarsDataModelList(List<MyCarsDataModel> myCarList) {
        myCarsDataModelList = myCarList;
    }

    public static MyAddressDataModel getMyAddressDataModel() {
        return myAddressDataModel;
    }

    public static void setMyAddressDataModel(MyAddressDataModel myAddressDataModel1) {
        myAddressDataModel = myAddressDataModel1;
    }

    public static List<MyAddressDataModel> getMyAllAddressDataModelList() {
        return myAllAddressDataModelList;
    }

    public static void setMyAllAddressDataModelList(List<MyAddressDataModel> myAllAddressDataModelList1) {
        myAllAddressDataModelList = myAllAddressDataModelList1;
    }

    public static ServiceCentreDataModel getSelectedServiceCenterDataModel() {
        return selectedServiceCenterDataModel;
    }

    public static void setSelectedServiceCenterDataModel(ServiceCentreDataModel selectedServiceCenterDataModel1) {
        selectedServiceCenterDataModel = selectedServiceCenterDataModel1;
    }

    public static CompareOrderDataModel getSelectedCompareOrderDataModel() {
        return selectedCompareOrderDataModel;
    }

    public static void setSelectedCompareOrderDataModel(CompareOrderDataModel selectedCompareOrderDataModel1) {
        selectedCompareOrderDataModel = selectedCompareOrderDataModel1;
    }

    public static SellingCarsListDataModel getSellingCarsListDataModel() {
        return sellingCarsListDataModel;
    }

    public static void setSellingCarsListDataModel(SellingCarsListDataModel sellingCarsListDataModel) {
        RawData.sellingCarsListDataModel = sellingCarsListDataModel;
    }

    public static MyOrdersDataModel getSelectedMyOrdersDataModel() {
        return selectedMyOrdersDataModel;
    }

    public static void setSelectedMyOrdersDataModel(MyOrdersDataModel selectedMyOrdersDataModel1) {
        selectedMyOrdersDataModel = selectedMyOrdersDataModel1;
    }

    public static JSONArray getJsnBanners() {
        return jsnBanners;
    }

    /**
     * Passing null here drops the empty-array default.
     */
    public static void setJsnBanners(JSONArray jsnBanners) {
        RawData.jsnBanners = jsnBanners;
    }

    public static TempCartDataModel getTempCartDataModel() {
        return tempCartDataModel;
    }

    public static void setTempCartDataModel(TempCartDataModel cartDataModel1) {
        tempCartDataModel = cartDataModel1;
    }

    public static List<NewCarImageDataModel> getNewCarImageList() {
        return newCarImageList;
    }

    public static void setNewCarImageList(List<NewCarImageDataModel> newCarImageList) {
        RawData.newCarImageList = newCarImageList;
    }

    public static AMCDataModel getSelectedAmcDataModel() {
        return selectedAmcDataModel;
    }

    public static void setSelectedAmcDataModel(AMCDataModel selectedAmcDataModel) {
        RawData.selectedAmcDataModel = selectedAmcDataModel;
    }

    public static ChatDataModel getSelectedChatDataModel() {
        return selectedChatDataModel;
    }

    public static void setSelectedChatDataModel(ChatDataModel selectedChatDataModel1) {
        selectedChatDataModel = selectedChatDataModel1;
    }

    public static List<NameValueDataModel> getInspectionReportList() {
        return inspectionReportList;
    }

    /**
     * Stores the list reference as given; passing null empties the slot.
     */
    public static void setInspectionReportList(List<NameValueDataModel> inspectionReportList) {
        RawData.inspectionReportList = inspectionReportList;
    }
}
