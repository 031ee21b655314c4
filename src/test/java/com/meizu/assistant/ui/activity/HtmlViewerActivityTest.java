/*
 * Opens HtmlViewerActivity with a VIEW intent for a given URL and takes the JsBridge registered on
 * its WebView as "assistantJs". The test checks that getImei returns a value on the app's parcel
 * page and null on a page of another host. The shadow TelephonyManager is given a device id first,
 * so a non-null result is possible.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.meizu.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HtmlViewerActivityTest {

    /** The page's script gets the device id on the app's own parcel page, not on another site. */
    @Test
    public void deviceIdOnlyForTheAppsOwnPage() {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("860000000000001");
        assertNotNull(bridge("https://static.example/resources/assistant/jd-parcel/index.html?orderNum=1").getImei());
        assertNull(bridge("https://news.example/story.html").getImei());
    }

    /**
     * Each call builds a new activity for its URL. The cast fails if a different type is
     * registered under "assistantJs".
     */
    private static HtmlViewerActivity.JsBridge bridge(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        HtmlViewerActivity activity = Robolectric.buildActivity(HtmlViewerActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        return (HtmlViewerActivity.JsBridge) shadowOf(webView).getJavascriptInterface("assistantJs");
    }
}
