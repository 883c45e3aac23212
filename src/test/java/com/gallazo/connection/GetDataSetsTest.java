/*
 * Checks that GetDataSets loads the user's cars into RawData. It sets up a registered user with
 * two cars through direct web-service calls and stores the user ID where the app reads it. It then
 * runs getDataSets and pumps the main looper until the list appears. The assertions pin how the
 * answer is mapped: cars in the order they were added, the first marked as default, names looked
 * up from variant IDs, and the purchase date parsed to milliseconds.
 */
package com.gallazo.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallazo.TestSupport;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.MyCarsDataModel;
import com.gallazo.data.RawData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** GetDataSets loads the user's cars from GetUserCars into RawData with the default car's position. */
@RunWith(RobolectricTestRunner.class)
public class GetDataSetsTest {

    @Test
    public void userCarsAndDefaultPositionReachRawData() throws Exception {
        TestSupport.startServer();
        String user = TestSupport.call("UserLogin", TestSupport.newUser()).getString("userID");
        int first = TestSupport.addCar(user, 1, 1, "KA01AB1234"), second = TestSupport.addCar(user, 4, 2, "KA05CD5678");
        new AppPreferenceData(RuntimeEnvironment.getApplication()).storeIt(AppPreferenceData.USER_ID, user);
        // Cleared so the wait below ends only when this run's answer has been stored, not on a
        // list left by another test.
        RawData.setMyCarsDataModelList(null);
        // Set to a value that no answer here yields, so the later assertion of 0 proves the
        // position was recomputed.
        RawData.MY_DEFAULT_CAR_POSITION = 5;

        new GetDataSets(RuntimeEnvironment.getApplication()).getDataSets(10);
        // Volley answers arrive on the paused main looper, which waitUntil keeps idling.
        TestSupport.waitUntil(() -> RawData.getMyCarsDataModelList() != null);

        List<MyCarsDataModel> cars = RawData.getMyCarsDataModelList();
        assertEquals(2, cars.size());
        assertEquals(0, RawData.getMyDefaultCarPosition());
        MyCarsDataModel car = cars.get(0);
        assertEquals(first, car.getUserCarID());
        assertTrue(car.isDefaultCar());
        assertEquals("Altona", car.getMyCarManufacturer());
        assertEquals("Swiftline", car.getMyCarName());
        assertEquals(1, car.getMyCarVariantID());
        assertEquals("LX", car.getMyCarVariant());
        assertEquals("Petrol", car.getMyCarFuelType());
        assertEquals("Hatchback", car.getCarModelBodyName());
        assertEquals("KA01AB1234", car.getMyCarRegisterNo());
        // The dateOfPurchase text that addCar sends must come back as local midnight of that day
        // in milliseconds; GregorianCalendar's month is zero-based.
        assertEquals(new GregorianCalendar(2020, Calendar.MARCH, 15).getTimeInMillis(), car.getDateOfPurchase());
        assertEquals(second, cars.get(1).getUserCarID());
        assertFalse(cars.get(1).isDefaultCar());
        assertEquals("Trail 4x4", cars.get(1).getMyCarVariant());
        // The body ID for variant 4 comes from the service's data; the test only pins it.
        assertEquals(3, cars.get(1).getCarModelBodyID());
    }
}
