/*
 * Checks the data-model parsers against server replies. Each test first sets up server state with
 * TestSupport.call, using the same request fields the app sends. It then feeds the reply JSON to a
 * parser and compares the getters with the values set up or seeded. The cart test builds a
 * temporary cart, rewrites it and reads it back; the centre test parses each list entry in reply
 * order; the address test writes an address and reads it back by location. TestSupport.startServer
 * runs before each test, and date turns calendar fields into the epoch milliseconds that the date
 * getters are compared against.
 */
package com.gallazo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gallazo.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** The data parsers against the replies of the stand-in web service, made with the app's request shapes. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * Runs before each test, so every TestSupport.call below comes after TestSupport.startServer
     * has been called.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Builds the expected timestamp in the default time zone with a zero-based month, so
     * date(2009, Calendar.JUNE, 15, 10, 0) is 15 June 2009 at 10:00 local time. A parser that read
     * the date in another zone would fail the comparison.
     */
    static long date(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month, day, hour, minute).getTimeInMillis();
    }

    @Test
    public void cartHasCentreServicesWithAddOnPartsAndCar() throws Exception {
        String user = TestSupport.call("UserLogin", TestSupport.newUser()).getString("userID");
        int car = TestSupport.addCar(user, 1, 1, "KA01AB1234");
        // Creates the cart with one service, one add-on and no parts; the update below refers to
        // its tempOrderID.
        long order = TestSupport.call("AddToTempCart", new JSONObject().put("apiKey", "YOUR_API_KEY")
                .put("customerID", user).put("carID", car).put("addressID", 0).put("serviceCentreID", 1)
                .put("serviceIDs", 1).put("partIDs", "").put("addonIDs", 2).put("totalCost", 2649.0)
                .put("orderDate", "2024/05/02 10:00:00").put("estimatedDate", "2024/05/02 10:00:00")).getLong("tempOrderID");
        // Action 1 rewrites the cart to services 1 and 2, parts 1 and 3 and add-on 2. The status 1
        // check makes sure the update was accepted before the cart is read.
        assertEquals(1, TestSupport.call("UpdateTempCart", new JSONObject().put("apiKey", "YOUR_API_KEY")
                .put("tempOrderID", order).put("addressID", 0).put("serviceIDs", "1,2").put("partIDs", "1,3")
                .put("addonIDs", "2").put("action", 1)).getInt("status"));

        TempCartDataModel cart = TempCartDataModel.parseCartDataModel(TestSupport.call("GetTempCart",
                new JSONObject().put("apiKey", "YOUR_API_KEY").put("userID", user)));

        ServiceCentreDataModel centre = cart.getTempCartServiceCenter();
        assertEquals(1, centre.getServiceCenterID());
        assertEquals("Koramangala Car Care", centre.getName());
        assertEquals("9800000001", centre.getMobileNo());
        assertEquals("4.5", centre.getRating());
        assertEquals(date(2009, Calendar.JUNE, 15, 10, 0), centre.getDateOfEstablishment());
        List<ServicesDataModel> services = cart.getTempCartServicesDataModelList();
        assertEquals(2, services.size());
        assertEquals("General Service", services.get(0).getServiceName());
        // A delta of 0 makes the double rate match exactly.
        assertEquals(2499, services.get(0).getRate(), 0);
        assertEquals(180, services.get(0).getServiceTime());
        // Add-on 2 hangs off the first service only; the second service has none, so its getter
        // returns null.
        AddOnServicesDataModel addon = services.get(0).getAddOnServicesDataModel();
        assertEquals(2, addon.getAddonServiceID());
        assertEquals("Interior vacuum", addon.getAddonServiceName());
        assertEquals(150, addon.getPrice(), 0);
        assertEquals(20, addon.getDuration());
        assertEquals(2, services.get(1).getServiceID());
        assertNull(services.get(1).getAddOnServicesDataModel());
        List<PartsDataModel> parts = cart.getTempCartPartsDataModelList();
        assertEquals(2, parts.size());
        assertEquals("Brake Pads", parts.get(0).getPartName());
        assertEquals(1800, parts.get(0).getRate(), 0);
        assertEquals(3, parts.get(1).getPartID());
        assertEquals(car, cart.getTempCartMyCarsDataModel().getUserCarID());
        // 4 equals the two services plus the two parts asserted above.
        assertEquals(4, cart.getCartItemCount());
    }

    @Test
    public void serviceCentresNearestFirst() throws Exception {
        JSONObject reply = TestSupport.call("ServiceCenterList", new JSONObject().put("apiKey", "YOUR_API_KEY")
                .put("Lat", 12.9340).put("Long", 77.6230).put("index", 0).put("offset", 300).put("searchRadius", 10));
        JSONArray items = reply.getJSONArray("serviceCenterList");
        List<ServiceCentreDataModel> centres = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            centres.add(ServiceCentreDataModel.parseServiceCentreList(items.getJSONObject(i)));
            ids.add(centres.get(i).getServiceCenterID());
        }
        // The ids are collected in the order of the reply array, so this checks the order the
        // reply gives, not a sort done by the parser.
        assertEquals(List.of(1, 5, 4, 3, 2), ids);
        ServiceCentreDataModel nearest = centres.get(0);
        assertEquals("Koramangala Car Care", nearest.getName());
        assertEquals("Ravi Kumar", nearest.getOwnerName());
        assertEquals("08040000001", nearest.getPhone());
        assertEquals("centre-blue.png", nearest.getServiceCenterImage());
        assertEquals(date(2009, Calendar.JUNE, 15, 10, 0), nearest.getDateOfEstablishment());
        // The 1e-9 tolerance allows for double rounding in the parsed latitude.
        assertEquals(12.9340, nearest.getLatitude(), 1e-9);
        assertEquals(0, centres.get(1).getServiceCenterStatus());
    }

    @Test
    public void addressReadsBackAsAddressActivityWroteIt() throws Exception {
        String user = TestSupport.call("UserLogin", TestSupport.newUser()).getString("userID");
        // The address is written with float coordinates and an empty second line and locality; the
        // parsed address must carry the id that comes back.
        int id = TestSupport.call("AddUserAddress", new JSONObject().put("apiKey", "YOUR_API_KEY").put("userid", user)
                .put("name", "Asha Rao").put("addressLine1", "12 Hosur Road").put("landmark", "Near Forum Mall")
                .put("city", "Bengaluru, Karnataka").put("pincode", "560095").put("mobileno", "9876543210")
                .put("alternameMobile", "9123456780").put("addressID", 0).put("latitude", 12.934f)
                .put("longitude", 77.623f).put("addressLine2", "").put("locality", "")).getInt("useraddressid");

        // The lookup point is a few thousandths of a degree from the stored coordinates, inside
        // the radius of 10, so the list holds the one address.
        JSONArray list = TestSupport.call("GetUserAddress", new JSONObject().put("apiKey", "YOUR_API_KEY")
                .put("userID", user).put("latitude", 12.93f).put("longitude", 77.62f).put("radius", 10))
                .getJSONArray("listUserAddress");
        assertEquals(1, list.length());
        MyAddressDataModel address = MyAddressDataModel.ParseMyAddressDataModel(list.getJSONObject(0));
        assertEquals(id, address.getMyAddressID());
        assertEquals("Asha Rao", address.getMyName());
        assertEquals("12 Hosur Road", address.getMyAddressLine1());
        assertEquals("Near Forum Mall", address.getMyLandMark());
        assertEquals("560095", address.getMyPinCode());
        assertEquals("9123456780", address.getMyAlternateMobileNo());
        // The longitude went out as the float 77.623f, which widens to about 77.62300109 rather
        // than 77.623, so the check allows 1e-4 instead of exact equality.
        assertEquals(77.623, address.getLongitude(), 1e-4);
    }
}
