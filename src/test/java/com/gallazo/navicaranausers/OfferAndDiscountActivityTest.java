/*
 * Checks the offers screen that Home's drawer opens. The list must hold exactly two offers, and
 * the first row must show its description, promo code and end text while the second row hides its
 * promo code line. Clicking the first row must open a web page that loads that offer's link.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.gallazo.TestSupport;
import com.gallazo.navicarnausers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J24: Home's drawer opens the offers running now; an offer opens its link. */
@RunWith(RobolectricTestRunner.class)
public class OfferAndDiscountActivityTest {

    @Test
    public void theRunningOffersAreListedAndOneOpensItsLink() throws Exception {
        OfferAndDiscountActivity offers = MyCarsActivityTest.drawer(MyCarsActivityTest.home(false, 1), R.id.nav_offers);
        assertEquals("Offers", offers.getTitle().toString());
        RecyclerView list = NewCarsTest.loaded(offers, R.id.recycler_offer_discount);
        // The monsoon offer has ended.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Flat 200 off on orders from 1000", MyOrderListActivityTest.text(first, R.id.txtv_offer_discount_description));
        assertEquals("Promo Code : FLAT200", MyOrderListActivityTest.text(first, R.id.txtv_offer_discount_promo_code));
        assertEquals("Offer lasts till 31 Dec 2099", MyOrderListActivityTest.text(first, R.id.txtv_offer_lasts));
        // The second offer's promo code line is taken out of the layout with GONE, not just left
        // blank.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.txtv_offer_discount_promo_code).getVisibility());

        first.performClick();
        // The link opens in PrivacyPolicyActivity. Robolectric's shadow reports the last URL its
        // web view was asked to load, since nothing is rendered.
        PrivacyPolicyActivity page = TestSupport.next(offers);
        assertEquals("http://www.motorly.example/offers/flat200", shadowOf((WebView) page.findViewById(R.id.wv_privacy_policy)).getLastLoadedUrl());
    }
}
