package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gallazo.TestSupport;
import com.gallazo.data.RawData;
import com.gallazo.data.ServiceCentreDataModel;
import com.gallazo.navicarnausers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;

/** J9: the map's list button lists the centres around the camera, a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class CarServiceListActivityTest {

    @Test
    public void listButtonPagesTheNearbyCentresAndOpensOne() throws Exception {
        HomeActivity home = HomeMapFragmentTest.home(true, true).get();
        home.findViewById(R.id.fab_service_list).performClick();
        final CarServiceListActivity list = TestSupport.next(home);
        final RecyclerView centres = (RecyclerView) list.findViewById(R.id.recycler_car_service_list);
        // The first page ends with a loading row; scrolling to it asks for the next page, which is empty.
        TestSupport.waitUntil(() -> centres.getAdapter().getItemCount() == 6 && centres.getChildCount() > 0);
        centres.scrollBy(0, 10000);
        TestSupport.waitUntil(() -> centres.getAdapter().getItemCount() == 5);
        centres.scrollBy(0, -10000);
        HashSet<String> names = new HashSet<>();
        for (ServiceCentreDataModel centre : list.serviceCentreDataModelList) {
            names.add(centre.getName());
        }
        assertEquals(HomeMapFragmentTest.BENGALURU, names);
        assertEquals("Koramangala Car Care", ((TextView) centres.getChildAt(0).findViewById(R.id.txte_service_card_name))
                .getText().toString());
        // The phone is shown beside its icon, drawn in the icon font as the location's is.
        assertEquals("08040000001", ((TextView) centres.getChildAt(0).findViewById(R.id.service_card_phone)).getText().toString());
        assertSame(((TextView) centres.getChildAt(0).findViewById(R.id.row_service_center_location)).getTypeface(),
                ((TextView) centres.getChildAt(0).findViewById(R.id.service_card_txt_phone_icon)).getTypeface());

        centres.getChildAt(0).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(ServiceCentreDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getBooleanExtra("InitServicePartList", false));
        assertEquals("Koramangala Car Care", RawData.getSelectedServiceCenterDataModel().getName());
    }
}
