/*
 * Opens search from Home's menu and submits two queries. One that matches nothing shows the
 * no-result text and nothing else. A service word lists the matching centres, and tapping the
 * first card opens that centre's details.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gallazo.TestSupport;
import com.gallazo.navicarnausers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10: Home's search action finds centres by a word of their name, address or services. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchActivityTest {

    @Test
    public void searchActionListsTheCentresForAKeyword() throws Exception {
        HomeActivity home = HomeMapFragmentTest.home(true, true).get();
        shadowOf(home).clickMenuItem(R.id.action_search);
        final GlobalSearchActivity search = TestSupport.next(home);
        final RecyclerView results = (RecyclerView) search.findViewById(R.id.recycler_global_search);
        final View none = search.findViewById(R.id.txtv_global_search_no_result);
        // searchView is filled in after the activity's setup, so the test waits for it before
        // typing.
        TestSupport.waitUntil(() -> search.searchView != null);

        // Passing true submits the query as if the user had pressed enter, which starts the
        // search.
        search.searchView.setQuery("no such garage", true);
        TestSupport.waitUntil(() -> none.getVisibility() == View.VISIBLE);

        search.searchView.setQuery("alignment", true);
        TestSupport.waitUntil(() -> results.getVisibility() == View.VISIBLE && results.getChildCount() > 0);
        assertEquals(View.GONE, none.getVisibility());
        // The centres offering wheel alignment, anywhere.
        assertEquals(4, results.getAdapter().getItemCount());
        View first = results.getChildAt(0);
        assertEquals("Koramangala Car Care", ((TextView) first.findViewById(R.id.txte_service_card_name)).getText().toString());

        first.performClick();
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(ServiceCentreDetailsActivity.class.getName(), details.getComponent().getClassName());
    }
}
