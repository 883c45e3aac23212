/*
 * Picks one page from the intent extras and shows it in a single WebView. Built-in texts are
 * loaded as HTML strings, while links are fetched from the web.
 */
package com.gallazo.navicaranausers;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gallazo.data.RawData;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

import org.json.JSONException;

/**
 * Shows a text or a link by extra "toActivity": 0 the verified-badge text, 1 the terms, 2 the
 * adLink of the RawData banner at extra "currentItem", 4 the extra "offerLink".
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    Context context;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(PrivacyPolicyActivity.this));

        setContentView(R.layout.activity_privacy_policy);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
    }

    private void init() {
        webView = (WebView) findViewById(R.id.wv_privacy_policy);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());

        // A missing extra defaults to 1, and any value not listed, such as 1 or 3, falls through
        // to the terms.
        switch (getIntent().getIntExtra("toActivity", 1)) {
            case 0:
                // loadData renders the resource text as HTML directly, with no network request.
                webView.loadData(getString(R.string.verified_badge_text), "text/html", "UTF-8");
                break;
            case 2:
                try {
                    // The banner index defaults to 0. A bad index or a banner without adLink
                    // throws, and the page stays blank.
                    webView.loadUrl(RawData.getJsnBanners().getJSONObject(getIntent().getIntExtra("currentItem", 0)).getString("adLink"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                // Loads whatever link the caller put in "offerLink".
                webView.loadUrl(getIntent().getStringExtra("offerLink"));
                break;
            default:
                webView.loadData(getString(R.string.terms_text), "text/html", "UTF-8");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
