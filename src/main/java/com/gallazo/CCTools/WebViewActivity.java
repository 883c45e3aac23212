/*
 * Card payment runs in stages chained through callbacks. onCreate wires the WebView and starts
 * rsaKeyAPICall, whose response feeds encrypt and then loadTransactionPage. The page-finished hook
 * hands the response page to PaymentPageReader, which either calls orderTransactionAPICall or
 * shows a failure through showStatus. mainIntent's extras are the shared source of every request
 * field, and one progress dialog is shown at the start of each network stage and dismissed when a
 * page finishes, a request fails or a response arrives. The WebView client and JavaScript bridge
 * are installed before the first request is queued, so both are in place before any page loads.
 */
package com.gallazo.CCTools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gallazo.connection.GetDataSets;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.RawData;
import com.gallazo.navicaranausers.OrderConfirmationActivity;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment screen. Started by OrderSummeryActivity (an order's amount due) and
 * AMCDetailActivity (isAMC: an AMC purchase) with the gateway's access_code, merchant_id, order_id
 * (the order code), order_key (the order id), currency, amount, redirect_url, cancel_url and
 * rsa_key_url. It fetches the gateway's RSA key for the order, posts the order with the amount
 * encrypted to the gateway's transaction page in the WebView, and waits for the browser to reach
 * the response page (RawData.CC_RESPONSE_PAGE), whose HTML it reads through the "HTMLOUT"
 * JavaScript interface. A "Success" status is recorded with OrderTransaction and leads to
 * OrderConfirmationActivity; any other status is shown here.
 */
public class WebViewActivity extends AppCompatActivity {

    /** The gateway's page that takes the encrypted order. */
    public static final String TRANSACTION_URL = "https://payments.example/transaction/initTrans";

    Context context;
    RequestQueue queue;
    /**
     * One dialog shared by the key request, the generated form page and the order-transaction
     * request.
     */
    ProgressDialog progress;
    AppPreferenceData appPreferenceData;
    WebView webView;
    TextView txtvPaymentStatus;
    /**
     * The launching intent is kept so callbacks running long after onCreate can still read the
     * gateway and order extras.
     */
    Intent mainIntent;
    /**
     * True for an AMC purchase; it switches the plan fields, the first service date, the cart
     * clearing and which car id is passed on.
     */
    boolean isAMC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler for uncaught exceptions with one bound to this
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(WebViewActivity.this));
        setContentView(R.layout.activity_web_view);
        context = this;
        setTitle(getString(R.string.payment));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mainIntent = getIntent();
        isAMC = mainIntent.getBooleanExtra("isAMC", false);
        queue = Volley.newRequestQueue(context);
        progress = new ProgressDialog(context);
        appPreferenceData = new AppPreferenceData(context);
        txtvPaymentStatus = (TextView) findViewById(R.id.txtv_payment_status);

        webView = (WebView) findViewById(R.id.webview_payment);
        // JavaScript must be on both for the auto-submitting form from loadTransactionPage and for
        // the javascript: call that reads the response page.
        webView.getSettings().setJavaScriptEnabled(true);
        // Registered under the name the injected script calls, window.HTMLOUT; only methods marked
        // @JavascriptInterface are reachable from the page.
        webView.addJavascriptInterface(new PaymentPageReader(), "HTMLOUT");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, so the spinner started in rsaKeyAPICall lasts
                // until the generated form page has loaded.
                progress.dismiss();
                // The gateway sends the browser on to the merchant's response page, which holds
                // the result; its HTML is handed to PaymentPageReader.
                if (url.contains(RawData.CC_RESPONSE_PAGE)) {
                    // The script passes the whole document's HTML to processHTML, which the
                    // WebView calls on its own background thread, not the UI thread.
                    view.loadUrl("javascript:window.HTMLOUT.processHTML(document.documentElement.outerHTML);");
                }
            }
        });

        // Nothing is loaded in the WebView until this key request answers.
        rsaKeyAPICall();
    }

    /**
     * POST rsa_key_url (form access_code, order_id): the gateway's public key for this order, as
     * Base64 of its X.509 encoding.
     */
    private void rsaKeyAPICall() {
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();

        // The response body is the key text itself, not JSON; it is trimmed so a trailing newline
        // or spaces do not reach the Base64 decode.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, mainIntent.getStringExtra("rsa_key_url"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Only the string amount=<amount>&currency=<currency> is encrypted;
                            // the other order fields go into the form in clear.
                            loadTransactionPage(encrypt("amount=" + mainIntent.getStringExtra("amount")
                                    + "&currency=" + mainIntent.getStringExtra("currency"), response.trim()));
                        } catch (Exception e) {
                            // A bad key, a cipher failure or a missing extra ends here and
                            // replaces the WebView with an error message.
                            e.printStackTrace();
                            progress.dismiss();
                            showStatus(getString(R.string.oops_something_wrong));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                        Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("access_code", mainIntent.getStringExtra("access_code"));
                params.put("order_id", mainIntent.getStringExtra("order_id"));
                return params;
            }
        };
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }

    /** RSA (PKCS#1 v1.5 padding) with the gateway's key, as Base64. */
    static String encrypt(String plainText, String key) throws Exception {
        // X509EncodedKeySpec expects the DER SubjectPublicKeyInfo that the Base64 text decodes to;
        // PKCS#1 v1.5 allows at most the modulus size in bytes minus 11 of plaintext, e.g. 245
        // bytes for a 2048-bit key, so the short amount string fits in one block.
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // NO_WRAP keeps the ciphertext on one line, with no line breaks inside the hidden field's
        // value.
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /** Loads a form that the page posts at once to the gateway's transaction page. */
    private void loadTransactionPage(String encVal) {
        // enc_val is the only value not taken from the intent; a missing extra becomes an empty
        // value below rather than the text null.
        String[][] fields = {{"access_code", mainIntent.getStringExtra("access_code")},
                {"merchant_id", mainIntent.getStringExtra("merchant_id")},
                {"order_id", mainIntent.getStringExtra("order_id")},
                {"redirect_url", mainIntent.getStringExtra("redirect_url")},
                {"cancel_url", mainIntent.getStringExtra("cancel_url")},
                {"enc_val", encVal}};
        // The body's onload submits the page's only form as soon as it loads, so the user moves
        // straight on to the gateway page.
        StringBuilder html = new StringBuilder("<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\"")
                .append(TRANSACTION_URL).append("\">");
        for (String[] field : fields) {
            html.append("<input type=\"hidden\" name=\"").append(field[0]).append("\" value=\"")
                    .append(TextUtils.htmlEncode(field[1] == null ? "" : field[1])).append("\"/>");
        }
        html.append("</form></body></html>");
        // Using the transaction URL as base URL gives the generated page that origin instead of a
        // blank one.
        webView.loadDataWithBaseURL(TRANSACTION_URL, html.toString(), "text/html", "UTF-8", null);
    }

    /** Reads the response page: a table whose rows are a name cell and a value cell. */
    public class PaymentPageReader {
        @JavascriptInterface
        public void processHTML(String html) {
            final Map<String, String> result = new HashMap<>();
            // Each match is a name cell of word characters followed by a value cell with no tag
            // inside, e.g. <td>order_status</td> <td> Success </td> gives order_status -> Success
            // after trim; a repeated name keeps its last value.
            Matcher row = Pattern.compile("<td>(\\w+)</td>\\s*<td>([^<]*)</td>").matcher(html);
            while (row.find()) {
                result.put(row.group(1), row.group(2).trim());
            }
            // Views and the next request must be handled on the UI thread, since this method runs
            // on the WebView's JavaScript thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Comparing from the literal side makes an absent order_status count as a
                    // failure instead of throwing.
                    if ("Success".equalsIgnoreCase(result.get("order_status"))) {
                        orderTransactionAPICall(result);
                    } else {
                        showStatus(getString(R.string.payment_failed) + "\n" + result.get("status_message"));
                    }
                }
            });
        }
    }

    /**
     * Swaps the WebView for the status text, both for errors and for failed payments; nothing on
     * this screen switches back.
     */
    private void showStatus(String message) {
        webView.setVisibility(View.GONE);
        txtvPaymentStatus.setVisibility(View.VISIBLE);
        txtvPaymentStatus.setText(message);
    }

    /**
     * Records the gateway's payment on the order; an AMC purchase also carries the plan (amcID,
     * intervals), the car, the years and the first service date. Status 1 answers the order's
     * centre name as well.
     */
    private void orderTransactionAPICall(Map<String, String> result) {
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();

        // Server format for every date sent; the gateway's trans_date is reparsed from
        // RawData.ccDateFormat into it.
        SimpleDateFormat sDFServerDate = new SimpleDateFormat(RawData.dateFormatServerDateTime24HOurs, Locale.ENGLISH);
        String transactionDate;
        try {
            transactionDate = sDFServerDate.format(new SimpleDateFormat(RawData.ccDateFormat, Locale.ENGLISH).parse(result.get("trans_date")));
        } catch (ParseException | NullPointerException e) {
            // An unparseable or absent trans_date falls back to the device's current time.
            transactionDate = sDFServerDate.format(Calendar.getInstance().getTime());
        }

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("apiKey", "YOUR_API_KEY");
            jsonBody.put("orderID", mainIntent.getStringExtra("order_key"));
            jsonBody.put("trackingID", result.get("tracking_id"));
            jsonBody.put("bankRefNo", result.get("bank_ref_no"));
            jsonBody.put("paymentMode", result.get("payment_mode"));
            jsonBody.put("cardName", result.get("card_name"));
            jsonBody.put("statusMessage", result.get("status_message"));
            jsonBody.put("currency", result.get("currency"));
            // A missing or non-numeric amount field throws here, and the catch below ends the
            // filling, so the keys after it are absent from the sent body.
            jsonBody.put("amount", Double.parseDouble(result.get("amount")));
            jsonBody.put("discountValue", Double.parseDouble(result.get("discount_value")));
            jsonBody.put("merchantAmount", Double.parseDouble(result.get("mer_amount")));
            jsonBody.put("responseCode", Integer.parseInt(result.get("response_code")));
            jsonBody.put("transactionDate", transactionDate);
            jsonBody.put("customerID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
            // For an order both plan fields are 0; for AMC they come from the plan selected in
            // RawData.
            jsonBody.put("amcID", isAMC ? RawData.getSelectedAmcDataModel().getAmcID() : 0);
            jsonBody.put("intervals", isAMC ? RawData.getSelectedAmcDataModel().getNoOfServices() : 0);
            jsonBody.put("customerCarID", mainIntent.getIntExtra("customerCarID", 0));
            jsonBody.put("amcDuration", mainIntent.getIntExtra("amcDuration", 0));
            jsonBody.put("isWallet", false);
            // AMCDetailActivity puts the first service date as a long; OrderSummeryActivity an int 0.
            jsonBody.put("initialDate", isAMC ? sDFServerDate.format(mainIntent.getLongExtra("SelectedServiceTime", 0)) : "");
        } catch (JSONException | NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
        // The body is built once, so getBody returns the same bytes on every retry.
        final String mRequestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "OrderTransaction",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Any status other than 1 only shows a toast and leaves the user on
                            // this screen.
                            if (jsonObject.getInt("status") == 1) {
                                if (isAMC) {
                                    // The car now has its AMC: the AMC screens read it from the cars.
                                    new GetDataSets(context).getDataSets(100);
                                }
                                // orderID receives order_key and orderCode receives order_id,
                                // because the order_id extra carries the order code.
                                Intent intent = new Intent(context, OrderConfirmationActivity.class);
                                // An order's cart is cleared once it is paid; an AMC purchase has none.
                                intent.putExtra("deleteTempCart", !isAMC);
                                intent.putExtra("orderID", mainIntent.getStringExtra("order_key"));
                                intent.putExtra("orderCode", mainIntent.getStringExtra("order_id"));
                                intent.putExtra("serviceCenterName", jsonObject.getString("serviceCenterName"));
                                // A payment made here has no appointment, so 0 is sent.
                                intent.putExtra("appointmentID", 0);
                                intent.putExtra("isAMC", isAMC);
                                // An AMC purchase names the car it covers; an order names the car
                                // being serviced.
                                intent.putExtra("serviceCarID", isAMC ? mainIntent.getIntExtra("customerCarID", 0)
                                        : mainIntent.getIntExtra("serviceCarID", 0));
                                startActivity(intent);
                                // Finishing removes the payment screen, so back from the
                                // confirmation does not return to the gateway pages.
                                finish();
                                overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
                            } else {
                                Toast.makeText(context, getString(R.string.oops_something_wrong), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                        Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                return mRequestBody.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
        queue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow acts like back, with the same reverse transition.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
    }
}
