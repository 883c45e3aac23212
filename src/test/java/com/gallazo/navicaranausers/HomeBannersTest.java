/*
 * Loads Home with banners from the server, expecting one pager page per banner. Only a banner with
 * a link starts a screen: PrivacyPolicyActivity, given the banner's index, which loads the link in
 * its web view.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.gallazo.TestSupport;
import com.gallazo.navicarnausers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home's banners from GetHomeContent: a page each; a banner with a link opens it in PrivacyPolicyActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeBannersTest {

    static void tap(HomeActivity home, int banner) {
        // Pages are matched by their section_number argument, which is the banner's index, and
        // each match's root view is clicked; with no match nothing is clicked.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof RotatingBannerFragment && page.getArguments().getInt("section_number") == banner) {
                page.getView().performClick();
            }
        }
    }

    @Test
    public void bannerWithALinkOpensIt() throws Exception {
        final HomeActivity home = HomeMapFragmentTest.home(false, true).get();
        final ViewPager banners = (ViewPager) home.findViewById(R.id.pager_home_banners);
        TestSupport.waitUntil(() -> banners.getAdapter() != null && banners.getChildCount() == 2);
        assertEquals(2, banners.getAdapter().getCount());
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drops what Home started on its own
        }

        tap(home, 1);
        // Banner 1 has no link, so tapping it starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        tap(home, 0);
        Intent link = shadowOf(home).getNextStartedActivity();
        // The intent carries toActivity 2 and the tapped banner's index 0 as currentItem. The
        // policy screen built from it must load that banner's link.
        assertEquals(2, link.getIntExtra("toActivity", -1));
        assertEquals(0, link.getIntExtra("currentItem", -1));
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, link).setup().get();
        assertEquals("http://www.motorly.example/offers", shadowOf((WebView) policy.findViewById(R.id.wv_privacy_policy)).getLastLoadedUrl());
    }
}
