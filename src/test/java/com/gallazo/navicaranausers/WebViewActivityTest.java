package com.gallazo.navicaranausers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.gallazo.CCTools.WebViewActivity;
import com.gallazo.TestSupport;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.navicarnausers.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Orders;

/** J19: the payment screen with the gateway; an unpaid order shows the failure, one the test paid is confirmed. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** Posts the page's form as a browser does; returns the address it went to and the page that came back. */
    static String[] submit(String page) throws Exception {
        Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(page);
        assertTrue(page, action.find());
        StringBuilder form = new StringBuilder();
        Matcher input = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
        while (input.find()) {
            form.append(form.length() == 0 ? "" : "&").append(input.group(1)).append('=')
                    .append(URLEncoder.encode(input.group(2), StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(action.group(1)).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String[]{action.group(1), new String(in.readAllBytes(), StandardCharsets.UTF_8)};
        }
    }

    /**
     * The browser's part: the form the screen loads goes to the gateway's transaction page, whose
     * form goes on to the response page; the page-finished callback for it, then its HTML through
     * the "HTMLOUT" interface as the injected script hands it over.
     */
    static void gateway(WebViewActivity payment) throws Exception {
        final WebView web = (WebView) payment.findViewById(R.id.webview_payment);
        TestSupport.waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String[] response = submit(submit(shadowOf(web).getLastLoadDataWithBaseURL().data)[1]);
        shadowOf(web).getWebViewClient().onPageFinished(web, response[0]);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
        ((WebViewActivity.PaymentPageReader) shadowOf(web).getJavascriptInterface("HTMLOUT")).processHTML(response[1]);
    }

    @Test
    public void anUnpaidOrderShowsTheFailureAndAPaidOneIsConfirmed() throws Exception {
        OrderSummeryActivity summary = OrderSummeryActivityTest.summary(UserCartActivityTest.cart(true, UserCartActivityTest.KORAMANGALA,
                new String[0], "Air Filter"));
        JSONObject user = new JSONObject().put("userID", new AppPreferenceData(summary).getStoredValue(AppPreferenceData.USER_ID));
        OrderSummeryActivityTest.pay(summary);
        WebViewActivity unpaid = TestSupport.next(summary);
        gateway(unpaid);
        assertEquals("Payment failed.\nPayment not received.", OrderSummeryActivityTest.text(unpaid, R.id.txtv_payment_status));
        assertNull(shadowOf(unpaid).getNextStartedActivity());
        assertEquals(1, TestSupport.call("GetTempCart", user).getInt("status"));

        // Again, and this time the test pays the order at the gateway.
        OrderSummeryActivityTest.pay(summary);
        String orderCode = shadowOf(summary).peekNextStartedActivity().getStringExtra("order_id");
        Orders.pay(orderCode);
        final WebViewActivity paid = TestSupport.next(summary);
        gateway(paid);
        TestSupport.waitUntil(paid::isFinishing);
        Intent confirmation = shadowOf(paid).getNextStartedActivity();
        assertEquals(OrderConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        assertEquals(orderCode, confirmation.getStringExtra("orderCode"));
        assertEquals("Koramangala Car Care", confirmation.getStringExtra("serviceCenterName"));
        assertTrue(confirmation.getBooleanExtra("deleteTempCart", false));
        assertEquals(0, TestSupport.call("GetTempCart", user).getInt("status"));
    }
}
