/*
 * Tests the mini app card's history list and holds setup that MiniAppRecommendCardTest reuses.
 * installPlatform registers the quick-app platform package, whose apk is built with aapt from a
 * manifest and one bool resource; it also turns on the card switch and accepts the privacy dialog.
 * History answers the opened-apps query, and the server answers the app-info request with display
 * names. enterPage wraps CardPageHost so partial card updates merge into the views already held.
 * list lays a card out before finding its RecyclerView, so the list has child views to inspect.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.service.util.CtaUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MiniAppCardTest {
    /**
     * Gives each test a fresh directory, removed afterwards, for the platform apk's sources and
     * output.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** The quick-app platform's record of the mini apps the user opened. */
    public static class History extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"packageName", "updateTime", "type"});
            cursor.addRow(new Object[]{"com.mini.news", 1700000000000L, "app"});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The platform's package: its resources say it keeps favourites (built with aapt, as the build does). */
    private static File platformApk(TemporaryFolder tmp) throws Exception {
        // newFolder fails if the folder already exists under the rule's root, so this runs at most
        // once per test.
        File dir = tmp.newFolder("directservice");
        File values = new File(dir, "res/values");
        values.mkdirs();
        Files.write(new File(dir, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.meizu.flyme.directservice\" />").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(values, "bools.xml").toPath(),
                "<resources><bool name=\"is_support_quick_favourite\">true</bool></resources>".getBytes(StandardCharsets.UTF_8));
        File apk = new File(dir, "platform.apk");
        // aapt compiles the manifest and res directory against the framework resource apk at the
        // given path, and -f overwrites an existing output. The tool must be on the PATH.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", new File(dir, "AndroidManifest.xml").getPath(),
                "-S", new File(dir, "res").getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", apk.getPath()).inheritIO().start();
        // waitFor blocks until aapt exits, so the apk is complete before its path becomes
        // sourceDir; a nonzero exit fails the test here.
        assertEquals(0, aapt.waitFor());
        return apk;
    }

    /**
     * Returns null for a null card so it can run inside a waitFor lambda before the card exists.
     * The card is measured exactly 1080 wide and at most 2000 high, then laid out at its measured
     * height. A RecyclerView only attaches item views during layout, so without this getChildCount
     * stays 0.
     */
    static RecyclerView list(View card, int listId) {
        if (card == null) {
            return null;
        }
        card.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        card.layout(0, 0, 1080, card.getMeasuredHeight());
        return card.findViewById(listId);
    }

    /** A mini app the user opened shows on the mini app card with the server's name; a click launches it. */
    @Test
    public void openedMiniAppShowsAndItsClickLaunchesIt() throws Exception {
        server = StandInServer.start(null);
        server.put("svc-mini.example", "/api/public/quickapp/appInfos",
                "{\"code\":200,\"value\":[{\"packageName\":\"com.mini.news\",\"name\":\"Mini News\","
                        + "\"iconUrl\":\"http://img.example/n.png\",\"versionCode\":3}]}");
        Application app = RuntimeEnvironment.getApplication();
        // Called before enterPage so the package, the switch and the accepted dialog are all in
        // place when the page loads its cards.
        installPlatform(app, tmp);
        // Registers History under the platform's internal authority, so queries to that authority
        // get the single history row.
        Robolectric.setupContentProvider(History.class, "com.meizu.flyme.directservice.internal");

        CardPageHost host = enterPage(app);
        CardPageHost.waitFor(() -> {
            // The card is fetched and laid out again on each poll, since a fresh layout is what
            // adds item views once the data arrives.
            RecyclerView rv = list(host.card(MiniAppCardProvider.class), R.id.app_history_rv);
            return rv != null && rv.getChildCount() > 0;
        });
        RecyclerView rv = list(host.card(MiniAppCardProvider.class), R.id.app_history_rv);
        assertEquals("Mini News", CardPageHost.text(rv.getChildAt(0), R.id.mini_app_item_name));

        // Both queues are cleared so the activity and the service read below come from this click
        // alone.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearStartedServices();
        rv.getChildAt(0).performClick();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("com.meizu.flyme.directservice.action.LAUNCH_APP", launch.getAction());
        assertEquals("com.mini.news", launch.getStringExtra("EXTRA_APP"));
        // The click is counted by the card service.
        assertEquals("com.meizu.assistant.action.QUICK_APP_ITEM_CLICK", shadowOf(app).getNextStartedService().getAction());
    }

    /** The quick-app platform installed, the mini app card switched on and the first-run dialog accepted. */
    static void installPlatform(Application app, TemporaryFolder tmp) throws Exception {
        PackageInfo platform = new PackageInfo();
        platform.packageName = "com.meizu.flyme.directservice";
        platform.versionName = "9.0.0-1050";
        platform.applicationInfo = new ApplicationInfo();
        platform.applicationInfo.packageName = platform.packageName;
        // sourceDir points to the aapt-built apk, so the package's resources, including
        // is_support_quick_favourite, are read from it.
        platform.applicationInfo.sourceDir = platformApk(tmp).getPath();
        platform.applicationInfo.publicSourceDir = platform.applicationInfo.sourceDir;
        shadowOf(app.getPackageManager()).installPackage(platform);
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_mini_app_card", true);
        CtaUtil.acceptCta(app);
    }

    /** The launcher's card page, entered. */
    static CardPageHost enterPage(Application app) {
        // cards maps a package to the RemoteViews it holds. A partial update is merged into those
        // views only when some are already held. A full update, or a partial one arriving before
        // any views, goes to the base method.
        return new CardPageHost(app) {
            @Override
            public void updateCard(String pkg, int id, RemoteViews views, boolean partial, boolean defer) {
                // As the page does: a partial update is merged into the card's views.
                if (partial && cards.get(pkg) != null) {
                    cards.get(pkg).mergeRemoteViews(views);
                } else {
                    super.updateCard(pkg, id, views, partial, defer);
                }
            }
        }.enterPage();
    }
}
