/*
 * Checks what the policy screen's WebView loads for each toActivity value: the terms string when
 * opened from sign-up, fixed badge text for 0, the selected banner's link for 2, and the offerLink
 * extra for 4. Banner links come from a GetHomeContent reply stored in RawData, which has to be
 * set before the screen for value 2 is built.
 */
package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.gallazo.TestSupport;
import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** J25: the policy screen for each toActivity its callers pass. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    static ShadowWebView open(Intent intent) {
        // setup runs create, start and resume, so the WebView has loaded its content before the
        // shadow is read.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        return shadowOf((WebView) policy.findViewById(R.id.wv_privacy_policy));
    }

    @Test
    public void showsTermsFromSignUp() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.findViewById(R.id.txtv_sign_up_terms).performClick();
        PrivacyPolicyActivity policy = TestSupport.next(signUp);
        assertEquals(policy.getString(R.string.terms_text),
                shadowOf((WebView) policy.findViewById(R.id.wv_privacy_policy)).getLastLoadData().data);
    }

    @Test
    public void showsBadgeTextBannerLinkAndOfferLink() throws Exception {
        // toActivity 0 loads the badge text as data, not as a URL.
        ShadowWebView badge = open(new Intent().putExtra("toActivity", 0));
        assertEquals("Verified cars have been inspected by Gallazo: papers, service history and a 100-point check of the car.",
                badge.getLastLoadData().data);

        // The home content call needs the local server; its banner list is stored where the screen
        // looks up currentItem, here the first banner.
        TestSupport.startServer();
        RawData.setJsnBanners(TestSupport.call("GetHomeContent", new JSONObject().put("apiKey", "YOUR_API_KEY")).getJSONArray("listBanners"));
        assertEquals("http://www.motorly.example/offers", open(new Intent().putExtra("toActivity", 2).putExtra("currentItem", 0)).getLastLoadedUrl());

        // toActivity 4 loads the offerLink extra exactly as passed.
        assertEquals("http://www.motorly.example/offers/monsoon",
                open(new Intent().putExtra("toActivity", 4).putExtra("offerLink", "http://www.motorly.example/offers/monsoon")).getLastLoadedUrl());
    }
}
