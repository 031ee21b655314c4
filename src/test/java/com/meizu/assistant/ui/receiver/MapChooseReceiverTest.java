/*
 * Checks that MapChooseReceiver, given the picked map intent with the always box checked, stores
 * that package as the default map app and starts the resolved activity. The shadow package manager
 * is told to resolve the intent to one activity. The receiver is reached by an explicit broadcast,
 * and one looper idle delivers it before the checks.
 */
package com.meizu.assistant.ui.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.meizu.assistant.ui.data.RouteSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MapChooseReceiverTest {

    /** A map app picked in the chooser with "always" checked becomes the default map app and is started. */
    @Test
    public void pickedMapAppBecomesDefaultAndStarts() {
        Application app = RuntimeEnvironment.getApplication();
        // The route card's map intent, as the chooser hands back the one the user picked.
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=113.52,22.36")).setPackage("com.baidu.BaiduMap")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo map = new ResolveInfo();
        map.activityInfo = new ActivityInfo();
        map.activityInfo.packageName = "com.baidu.BaiduMap";
        map.activityInfo.name = "com.baidu.BaiduMap.MapActivity";
        // Registers the resolution for this exact intent, so the started activity's class checked
        // below can only come from this ResolveInfo.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(geo, map);

        app.sendBroadcast(new Intent().setClassName(app, MapChooseReceiver.class.getName())
                .putExtra(Intent.EXTRA_INTENT, geo)
                .putExtra("KEY_IS_CHECK_BOX_CHECKED", true)
                .putExtra("started_action", "com.meizu.assistant.action.ROUTE_STARTED_APP"));
        // Broadcasts are delivered on the main looper, so idling it runs onReceive before the
        // assertions.
        ShadowLooper.idleMainLooper();

        assertEquals("com.baidu.BaiduMap", RouteSettings.getDefaultMapApp(app));
        // getNextStartedActivity takes the oldest recorded start. It is null if the receiver
        // started nothing, and the test then fails at getComponent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap.MapActivity", started.getComponent().getClassName());
    }
}
