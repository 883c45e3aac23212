/*
 * Drives the add-car screen in two ways, checked through Robolectric. Started from a service
 * centre, saving makes the new car the default and opens that centre's details with its part list
 * to be loaded. Started with caller code 3, a missing registration number blocks saving, and after
 * that the screen finishes without starting anything. Both tests log in, take makes and variants
 * from the lists the test server returns, and read the saved car back from RawData's shared car
 * list.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallazo.TestSupport;
import com.gallazo.adapter.ServiceCentreAdapter;
import com.gallazo.data.MyCarsDataModel;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** J13: adding a car from a centre (on to the centre) and from the map, My Cars (back to the caller). */
@RunWith(RobolectricTestRunner.class)
public class AddCarActivityTest {

    /**
     * Each test starts the test server and clears the shared temporary cart in RawData, so no cart
     * from an earlier test is present when the screen opens.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
        RawData.setTempCartDataModel(null);
    }

    /** Opens the screen as a caller does and waits for the make, model, variant and fuel lists. */
    static AddCarActivity open(int from) throws Exception {
        // The caller code travels as the int extra named AddCarActivity, and setup takes the
        // activity through create, start and resume before any list has arrived.
        AddCarActivity addCar = Robolectric.buildActivity(AddCarActivity.class, new Intent().putExtra("AddCarActivity", from)).setup().get();
        final Spinner fuel = (Spinner) addCar.findViewById(R.id.spin_add_car_fuel);
        // The lists load asynchronously. Only the fuel spinner's count is checked, since reading
        // the make spinner right after setup could find it still empty.
        TestSupport.waitUntil(() -> fuel.getCount() > 0);
        return addCar;
    }

    @Test
    public void fromACentreTheNewCarGoesOnToTheCentre() throws Exception {
        // Logs in as user 0 and selects centre 1 through the details test's helpers, so the screen
        // has a selected centre to send the new car on to.
        ServiceCentreDetailsActivityTest.logIn(0);
        ServiceCentreDetailsActivityTest.selectCentre(1);
        final AddCarActivity addCar = open(ServiceCentreAdapter.FromServiceCenterActivity);
        ((Spinner) addCar.findViewById(R.id.spin_add_car_make)).setSelection(1);
        final Spinner variant = (Spinner) addCar.findViewById(R.id.spin_add_car_variant), fuel = (Spinner) addCar.findViewById(R.id.spin_add_car_fuel);
        // Choosing the second make reloads the dependent lists. The test does not set variant or
        // fuel itself; it waits until they settle on the values the server gives for that make.
        TestSupport.waitUntil(() -> "Trail 4x4".equals(variant.getSelectedItem()) && "Diesel".equals(fuel.getSelectedItem()));
        ((EditText) addCar.findViewById(R.id.txte_add_car_registration_no)).setText("KA05MN4321");
        // Saving goes through the menu's done item, the same route as a tap on the action bar.
        shadowOf(addCar).clickMenuItem(R.id.menu_done);
        TestSupport.waitUntil(addCar::isFinishing);

        // The car is read at the default position, which shows that saving from a centre also
        // marks it as the default car.
        MyCarsDataModel car = RawData.getMyCarsDataModelList().get(RawData.getMyDefaultCarPosition());
        assertEquals("Terra", car.getMyCarName());
        assertEquals("Diesel", car.getMyCarFuelType());
        assertEquals("KA05MN4321", car.getMyCarRegisterNo());
        // The screen started next must be the centre's details, told by the InitServicePartList
        // extra to load its parts. A service can then be put in the cart for the new car.
        ServiceCentreDetailsActivity details = TestSupport.next(addCar);
        assertTrue(details.getIntent().getBooleanExtra("InitServicePartList", false));
        ServiceCentreDetailsActivityTest.add(details, 0, "Underbody Coating");
        ServiceCentreDetailsActivityTest.waitForToast("Service is added in cart.");
    }

    @Test
    public void fromTheMapTheNewCarNeedsARegistrationNumberThenReturns() throws Exception {
        ServiceCentreDetailsActivityTest.logIn(0);
        final AddCarActivity addCar = open(3); // HomeMapFragment.FromSendEnquire; MyCarsActivity sends 0
        // Tapping done with the registration number still empty sets an error on that field and
        // leaves the screen open.
        shadowOf(addCar).clickMenuItem(R.id.menu_done);
        assertNotNull(((EditText) addCar.findViewById(R.id.txte_add_car_registration_no)).getError());
        assertFalse(addCar.isFinishing());

        addCar.findViewById(R.id.txtv_add_car_purchase_date).performClick();
        // Idling the main looper runs the work the click posted, so the date dialog exists before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month 6 is shown as Jul in the purchase-date
        // label.
        picker.updateDate(2019, 6, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20 Jul 2019", ((TextView) addCar.findViewById(R.id.txtv_add_car_purchase_date)).getText().toString());
        ((EditText) addCar.findViewById(R.id.txte_add_car_registration_no)).setText("KA01AB1234");
        shadowOf(addCar).clickMenuItem(R.id.menu_done);
        TestSupport.waitUntil(addCar::isFinishing);

        // From this caller no next activity is started; the screen only finishes and returns to
        // the caller.
        assertNull(shadowOf(addCar).getNextStartedActivity());
        // No spinner was touched, so the saved car carries the make and variant the lists start
        // on, plus the date picked above, formatted with the user-facing pattern.
        MyCarsDataModel car = RawData.getMyCarsDataModelList().get(0);
        assertEquals("Altona", car.getMyCarManufacturer());
        assertEquals("LX", car.getMyCarVariant());
        assertEquals("20 Jul 2019", new SimpleDateFormat(RawData.dateFormatUser, Locale.ENGLISH).format(car.getDateOfPurchase()));
        assertTrue(car.isDefaultCar());
    }
}
