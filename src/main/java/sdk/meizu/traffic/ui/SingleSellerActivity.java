/*
 * An abstract web-view page. onCreate builds a WebView, sets it as the content, has the subclass
 * set up its title bar, then loads a URL made from the intent's extras and from isWholesale().
 * Subclasses supply isWholesale and setupActionBar. setupActionBar runs once before the load and
 * again each time the page reports a title, after title has been updated, so the bar can show the
 * new title.
 */
package sdk.meizu.traffic.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import flyme.support.v7.app.AppCompatActivity;

/**
 * The traffic SDK's single-seller page: the seller's data-plan recharge page in a web view, for the
 * phone number ("phone_number") or the charge parameters ("charge_param") the intent carries. The
 * title bar shows the page's title. No payment is completed from here.
 */
public abstract class SingleSellerActivity extends AppCompatActivity {

    static final String SELLER_URL = "https://traffic.example/seller/recharge";

    /**
     * Title of the page shown.
     */
    protected String title;

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                SingleSellerActivity.this.title = title;
                setupActionBar(true, isWholesale());
            }
        });
        setContentView(webView);
        setupActionBar(true, isWholesale());
        // Loads only after the view is in place and the bar is set up.
        webView.loadUrl(buildUrl());
    }

    /**
     * Whether the seller's wholesale plans are offered.
     */
    protected abstract boolean isWholesale();

    /**
     * Sets up the title bar: shown or not, for the wholesale or the retail page.
     */
    protected abstract void setupActionBar(boolean show, boolean wholeSale);

    private String buildUrl() {
        Uri.Builder builder = Uri.parse(SELLER_URL).buildUpon();
        String phoneNumber = getIntent().getStringExtra("phone_number");
        // Each parameter is added only when its extra is non-empty; with no extras on a retail
        // page, the bare SELLER_URL is loaded.
        if (!TextUtils.isEmpty(phoneNumber)) {
            builder.appendQueryParameter("phone", phoneNumber);
        }
        String chargeParam = getIntent().getStringExtra("charge_param");
        if (!TextUtils.isEmpty(chargeParam)) {
            builder.appendQueryParameter("charge", chargeParam);
        }
        // Parameters are appended in order: with only phone_number given, a wholesale page gets
        // ?phone=…&wholesale=1.
        if (isWholesale()) {
            builder.appendQueryParameter("wholesale", "1");
        }
        return builder.build().toString();
    }

    @Override
    protected void onDestroy() {
        // Destroys the web view before the activity's own teardown, so its page stops and its
        // internal state is freed.
        webView.destroy();
        super.onDestroy();
    }
}
