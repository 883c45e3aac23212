/*
 * Holds the service base URL and the image and document folder URLs as static fields, filled in by
 * the constructor, plus string constants naming each service operation. Constructing a
 * WebConnections copies one environment's set of links into the statics. The links stay there for
 * every later reader until another instance is built. The environment is chosen by comparing a
 * fixed value against three selector ints, so at most one branch runs.
 */
package com.gallazo.connection;

public class WebConnections {
    /**
     * Every static link starts as an empty string, so code that reads one before any
     * WebConnections is constructed sees "" rather than a URL.
     */
    public static String api_link = "";
    public static String api_image_upload = "",api_get_profile_image = "",api_get_used_car_image = "";
    public static String new_car_images_link = "",car_make_logos = "",inspection_images = "",product_images = "", vendor_docs = "";
    public static String BannerImages = "" ,OfferImages = "";
    /**
     * These are instance fields, set afresh on each construction; they serve only to choose the
     * branch below.
     */
    int environment,techiefleetConnection,qualityConnection,liveConnection;
    public WebConnections() {

        // With environment 3 and liveConnection 3, the first two tests fail (3 vs 1, 3 vs 2) and
        // the third branch assigns the live links. Setting this to 1 or 2 selects the other sets.
        // Any other value matches no branch and leaves the statics as they were.
        environment = 3;
        techiefleetConnection = 1;
        qualityConnection = 2;
        liveConnection = 3;

        // picks the service links for the selected environment
        if(environment == techiefleetConnection)
        {
            // Each branch sets all eleven statics, so switching environment never leaves a link
            // from another set behind.
            api_link = "http://api-quality.devstudio.example/MotorlyService.svc/";
            // The upload entry is a complete endpoint, while api_link and the remaining entries
            // are prefixes ending in a slash.
            api_image_upload = "http://cms.devstudio.example/api/Service/UploadImage";
            api_get_profile_image = "http://cms.devstudio.example/Content/profileImages/";
            api_get_used_car_image = "http://cms.devstudio.example/Content/usedCarsImages/";
            new_car_images_link = "http://cms.devstudio.example/Content/CarModelImages/";
            car_make_logos = "http://cms.devstudio.example/Content/CarMakeImages/";
            inspection_images = "http://cms.devstudio.example/Content/inspectionImages/";
            product_images = "http://cms.devstudio.example/Content/ProductImages/";
            vendor_docs = "http://cms.devstudio.example/Content/vendordocs/";
            BannerImages = "http://cms.devstudio.example/Content/BannerImages/";
            OfferImages = "http://cms.devstudio.example/Content/OfferImages/";
        }
        else if(environment == qualityConnection)
        {
            // Second set, taken when environment equals qualityConnection (2).
            api_link = "http://user.api.motorly.example/MotorlyService.svc/";
            api_image_upload = "http://cms.motorly.example/api/Service/UploadImage";
            api_get_profile_image = "http://cms.motorly.example/Content/profileImages/";
            api_get_used_car_image = "http://cms.motorly.example/Content/usedCarsImages/";
            new_car_images_link = "http://cms.motorly.example/Content/CarModelImages/";
            car_make_logos = "http://cms.motorly.example/Content/CarMakeImages/";
            inspection_images = "http://cms.motorly.example/Content/inspectionImages/";
            product_images = "http://cms.motorly.example/Content/ProductImages/";
            vendor_docs = "http://cms.motorly.example/Content/vendordocs/";
            BannerImages = "http://cms.motorly.example/Content/BannerImages/";
            OfferImages = "http://cms.motorly.example/Content/OfferImages/";
        }
        else if(environment == liveConnection)
        {
            // Set taken with the current environment value: the API and upload links use https,
            // while the content folder links use http.
            api_link = "https://live.userapi.motorly.example/MotorlyService.svc/";
            api_image_upload = "https://prodcms.motorly.example/api/Service/UploadImage";
            api_get_profile_image = "http://prodcms.motorly.example/Content/profileImages/";
            api_get_used_car_image = "http://prodcms.motorly.example/Content/usedCarsImages/";
            new_car_images_link = "http://prodcms.motorly.example/Content/CarModelImages/";
            car_make_logos = "http://prodcms.motorly.example/Content/CarMakeImages/";
            inspection_images = "http://prodcms.motorly.example/Content/inspectionImages/";
            product_images = "http://prodcms.motorly.example/Content/ProductImages/";
            vendor_docs = "http://prodcms.motorly.example/Content/vendordocs/";
            BannerImages = "http://prodcms.motorly.example/Content/BannerImages/";
            OfferImages = "http://prodcms.motorly.example/Content/OfferImages/";
        }

    }

    /*
    Web service method names
     */

    public static final String GetServiceComparisionNew = "GetServiceComparisionNew";
    /**
     * Each constant holds text spelled exactly as its identifier. Renaming an identifier leaves
     * the string unchanged; only editing the string changes the operation name.
     */
    public static final String GetSetDetails = "GetSetDetails";
    public static final String GetAddonServices = "GetAddonServices";


    /**
     * Cart, coupon and order-placement operation names, kept as plain compile-time strings like
     * every constant here.
     */
    public static final String UpdateTempCart = "UpdateTempCart";
    public static final String GetTempCart = "GetTempCart";
    public static final String AddToTempCart = "AddToTempCart";
    public static final String RedeemCoupon = "RedeemCoupon";
    public static final String PlaceOrder = "PlaceOrder";

    public static final String VerifyCouponCode = "VerifyCouponCode";
    public static final String GetServiceCenterRating = "GetServiceCenterRating";
    public static final String GetVendors = "GetVendors";
    public static final String AddServiceCenterRating = "AddServiceCenterRating";
    public static final String GetMyOrders = "GetMyOrders";
    public static final String GetHomeContent = "GetHomeContent";
    public static final String ServicesListNew = "ServicesListNew";
    public static final String GetOffers = "GetOffers";
    public static final String GetUserAddress = "GetUserAddress";
    public static final String AddUserAddress = "AddUserAddress";
    public static final String GetUserDetails = "GetUserDetails";
    public static final String UpdateProfile = "UpdateProfile";
    public static final String ChangePassword = "ChangePassword";
    public static final String GetUserCars = "GetUserCars";
    public static final String AddUserCar = "AddUserCar";
    public static final String UpdateUserCar = "UpdateUserCar";
    public static final String OrderTransaction = "OrderTransaction";
    public static final String GetJobCard = "GetJobCard";
    public static final String SetDefaultCar = "SetDefaultCar";
    public static final String ServiceCenterList = "ServiceCenterList";
    public static final String GetCarMake = "GetCarMake";
    public static final String GetCarModel = "GetCarModel";
    public static final String GetCarVarient = "GetCarVarient";
    public static final String GetVarientFuel = "GetVarientFuel";
    public static final String GetCarModelImages = "GetCarModelImages";
    public static final String GetOtherUsedCar = "GetOtherUsedCar";
    public static final String GetComplaintType = "GetComplaintType";
    public static final String CancelOrder = "CancelOrder";

    /**
     * These names do not depend on the environment chosen in the constructor; the same strings are
     * used whichever link set is active.
     */
    public static final String PostOrderComplaint = "PostOrderComplaint";
    public static final String PostFeedback = "PostFeedback";
    public static final String CarModelEnquiry = "CarModelEnquiry";
    public static final String OldCarModelEnquiry = "OldCarModelEnquiry";
    public static final String GetRecommendedModels = "GetRecommendedModels";
    public static final String GetTrendingModels = "GetTrendingModels";
    public static final String GetUsedCarWithFilters = "GetUsedCarWithFilters";
    public static final String GetCarModelsWithFilters = "GetCarModelsWithFilters";
    /**
     * Login, registration, OTP and password-recovery operation names.
     */
    public static final String Social_Login_Reg = "Social_Login_Reg";
    public static final String UserLogin = "UserLogin";
    public static final String VerifyMobileNo = "VerifyMobileNo";
    public static final String SendOTP = "SendOTP";
    public static final String UserRegistration = "UserRegistration";
    public static final String AddPartnerReferral = "AddPartnerReferral";
    public static final String ForgotPassword = "ForgotPassword";

    public static final String GetSimilarUsedCars = "GetSimilarUsedCars";
    public static final String GetUsedCarAd = "GetUsedCarAd";
    public static final String BuyAMC = "BuyAMC";
    public static final String GetAMCAppointments = "GetAMCAppointments";
    public static final String GlobalSearch = "GlobalSearch";
    public static final String GetAppVersion = "GetAppVersion";
    public static final String GetAMC = "GetAMC";

    /**
     * Used-car posting, chat and AMC operation names.
     */
    public static final String RedeemUsedCarAMC = "RedeemUsedCarAMC";
    public static final String PostOldCar = "PostOldCar";
    public static final String GetAllUsedCarChat = "GetAllUsedCarChat";
    public static final String SendAMCCouponOTP = "SendAMCCouponOTP";
    public static final String SendChatMessage = "SendChatMessage";
    public static final String DeleteUsedCarChat = "DeleteUsedCarChat";
    public static final String UpdateUsedCarStatus = "UpdateUsedCarStatus";
    public static final String ResendEmailVerification = "ResendEmailVerification";
    public static final String GetInspectionReport = "GetInspectionReport";
    public static final String UpdateAd = "UpdateAd";
    public static final String GetOrderStatus = "GetOrderStatus";
    public static final String GetAMCDetails = "GetAMCDetails";
    public static final String RefundRequest = "RefundRequest";
    public static final String GetVarientSpecifications = "GetVarientSpecifications";
    public static final String GetParts = "GetParts";

    public static final String ServiceEnquiry = "ServiceEnquiry";
    /**
     * The lower-case uploadImage is a separate operation name and is not the same value as the
     * api_image_upload URL set in the constructor.
     */
    public static final String uploadImage = "uploadImage";
}
