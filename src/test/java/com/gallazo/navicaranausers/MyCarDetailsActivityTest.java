/*
 * Drives the car-details screen through Robolectric against the test server started by
 * MyCarsActivityTest.home, reaching it the way a user would, from Home's drawer. The helpers
 * details and ok are static so other tests can reuse them. Each test checks the outcome twice: in
 * the server's car list, read through MyCarsActivityTest.serverCars, and in the cars cached in
 * RawData. The photo test fakes the camera by writing a PNG to the output URI the screen asked
 * for, then returning an empty result. The delete test presses the confirm's positive button both
 * before and after ticking its single list row.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.gallazo.TestSupport;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/** J28: Home, the profile, My Cars, a car's details: a new photo uploaded and saved; delete only with the tick. */
@RunWith(RobolectricTestRunner.class)
public class MyCarDetailsActivityTest {

    /** The first car's details, reached from Home's drawer through the profile and its My Cars. */
    static MyCarDetailsActivity details(HomeActivity home) throws Exception {
        // The profile is opened from the drawer; its My Cars button then starts MyCarsActivity,
        // which TestSupport.next takes from the profile.
        UserProfileActivity profile = MyCarsActivityTest.drawer(home, R.id.nav_user_profile);
        profile.findViewById(R.id.btn_user_profile_my_cars).performClick();
        MyCarsActivity myCars = TestSupport.next(profile);
        assertEquals("My Cars", myCars.getTitle().toString());
        // Waits for exactly one car row, which is the only car home() added, before tapping it.
        MyCarsActivityTest.cars(myCars, 1).getChildAt(0).performClick();
        return TestSupport.next(myCars);
    }

    /** Shows the latest dialog's message once it is up, then presses its OK. */
    static void ok(String message) throws Exception {
        // Waits on the message text as well as on the dialog, so an earlier dialog that is still
        // the latest one cannot satisfy the wait.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aNewPhotoIsUploadedAndSavedForTheCar() throws Exception {
        MyCarDetailsActivity details = details(MyCarsActivityTest.home(false, 1));
        assertEquals("Swiftline", UserProfileActivityTest.text(details.findViewById(android.R.id.content), R.id.txtv_car_detail_model));
        assertEquals("LX - Petrol", UserProfileActivityTest.text(details.findViewById(android.R.id.content), R.id.txtv_car_detail_fuel));

        // Both storage permissions are granted, so the edit button goes straight to the chooser;
        // the next test leaves them ungranted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        details.findViewById(R.id.fab_my_car_details).performClick();
        // The chooser is started for a result, and its MediaStore.EXTRA_OUTPUT extra holds the
        // file URI the camera is meant to write to.
        Intent chooser = shadowOf(details).getNextStartedActivityForResult().intent;
        Uri photo = chooser.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            // A real 40 by 30 PNG is written at that path, so the screen has an actual image to
            // upload once the result comes back.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera wrote the photo to EXTRA_OUTPUT and returned no data.
        shadowOf(details).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        // The dialog appears only after the upload and the update have been answered, so this line
        // also waits for the server.
        ok("Car updated.");
        TestSupport.waitUntil(details::isFinishing);

        String imageName = MyCarsActivityTest.serverCars().getJSONObject(0).getString("modelimage");
        assertTrue(imageName.startsWith("upload"));
        assertEquals(imageName, RawData.getMyCarsDataModelList().get(0).getMyCarImage());
    }

    @Test
    public void editAsksForStorageAgainAfterItWasDeniedOnce() throws Exception {
        MyCarDetailsActivity details = details(MyCarsActivityTest.home(false, 1));
        // With a rationale to show, this is the case where the user denied storage once before.
        shadowOf(details.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        details.findViewById(R.id.fab_my_car_details).performClick();
        // The click must still request permission, and it must use request code 11.
        assertEquals(11, shadowOf(details).getLastRequestedPermission().requestCode);
    }

    @Test
    public void theCarIsDeletedOnlyWithTheTick() throws Exception {
        MyCarDetailsActivity details = details(MyCarsActivityTest.home(false, 1));
        // Menu item 2 opens the delete confirm.
        shadowOf(details).clickMenuItem(2);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the positive button without the tick gives only a toast: the dialog stays up
        // and the server still has its one car.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please accept the terms and conditions before selling.", ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.isShowing());
        assertEquals(1, MyCarsActivityTest.serverCars().length());

        final ListView tick = confirm.getListView();
        // Waits until the dialog's one-row list is laid out, because a click cannot reach a row
        // before it exists.
        TestSupport.waitUntil(() -> tick.getChildCount() == 1);
        tick.performItemClick(tick.getChildAt(0), 0, 0);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ok("Car deleted.");
        TestSupport.waitUntil(details::isFinishing);
        // The check goes by status, not by serverCars, because once no car is left the answer's
        // status is 0.
        assertEquals(0, TestSupport.call("GetUserCars", new JSONObject().put("userID", MyCarsActivityTest.userID)
                .put("index", 0).put("offset", 10)).getInt("status"));
        assertTrue(RawData.getMyCarsDataModelList().isEmpty());
    }
}
