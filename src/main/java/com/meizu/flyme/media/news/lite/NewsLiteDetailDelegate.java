/*
 * Shows an article detail screen. attach sets the layout, reads the data Uri of the launching
 * Intent, and loads its openUrl query parameter into the web frame; with no Uri it finishes the
 * activity at once. The other query parameters are copied into fields only when the web frame
 * first becomes visible, and that moment sets startTime. detach sets endTime and reports the
 * elapsed time through UsageStats, and through CpReporter on a background thread. An install bar
 * can open another app, or re-send the same Uri with ACTION_VIEW and finish this screen when that
 * start succeeds.
 */
package com.meizu.flyme.media.news.lite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.meizu.common.recall.InstallView;
import com.meizu.flyme.media.news.base.ActivityDelegate;
import com.meizu.flyme.media.news.util.ActivityUtils;
import com.meizu.flyme.media.news.util.IntentUtils;
import com.meizu.flyme.media.news.widget.ChromeListener;
import com.meizu.flyme.media.news.widget.NewsWebFrameLayout;

import java.lang.ref.WeakReference;

public class NewsLiteDetailDelegate extends ActivityDelegate {

    private NewsWebFrameLayout webFrameLayout;
    private InstallView installView;

    /**
     * Wall-clock milliseconds. startTime is set on first visibility and endTime in detach, and
     * both duration helpers work from their difference.
     */
    private double startTime = 0;
    private double endTime = 0;
    /**
     * These are filled from the launching Uri only on first visibility, so they stay null or 0 if
     * the web frame never became visible before detach.
     */
    private String articleId;
    private String cpId;
    private String entityUniqId;
    private int contentType;
    private int categoryId;
    private String requestId;
    private String extend;
    private int sdkChannelId;


    @Override
    public void attach(Activity activity, Bundle icicle) {
        super.attach(activity, icicle);

        //先设置布局，才能通过findViewById获取到Activity里的View
        activity.setContentView(R.layout.news_lite_activity_detail);

        ActivityUtils.initWindow(activity);
        webFrameLayout = activity.findViewById(R.id.news_lite_web_frame_layout);
        // The chrome listener holds this delegate only through a weak reference.
        webFrameLayout.setWebChromeClient(new WebChromeListener(this));
        Intent intent = activity.getIntent();
        // A missing Intent or data Uri ends the screen before the install bar and the visibility
        // listener are set up.
        final Uri uri = intent != null ? intent.getData() : null;
        if (uri == null) {
            activity.finish();
            return;
        }
        installView = activity.findViewById(R.id.news_lite_install_view);
        // The install listener keeps the Uri so its open action can relaunch the same link.
        installView.setOnInstallViewListener(new InstallListener(uri));
        installView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openApp("com.meizu.media.reader", getActivity());
            }
        });
        // Runs its body once: on the first VISIBLE change it captures the query parameters and the
        // start time, then unregisters itself.
        webFrameLayout.addVisibilityListener(new NewsWebFrameLayout.VisibilityListener() {
            @Override
            public void onVisibilityChanged(View view, int visibility) {
                if (visibility == View.VISIBLE) {
                    articleId = uri.getQueryParameter("articleId");
                    cpId = uri.getQueryParameter("cpId");
                    entityUniqId = uri.getQueryParameter("entityUniqId");

                    // Numeric parameters go through parseIntOrZero, so absent or empty ones become
                    // 0, while non-numeric text throws NumberFormatException.
                    contentType = parseIntOrZero(uri.getQueryParameter("contentType"));
                    categoryId = parseIntOrZero(uri.getQueryParameter("categoryId"));
                    requestId = uri.getQueryParameter("requestId");
                    extend = uri.getQueryParameter("extend");

                    sdkChannelId = parseIntOrZero(uri.getQueryParameter("sdkChannelId"));

                    // Reporting is skipped whenever UsageStats is not ready; the same guard comes
                    // before every UsageStats call in this class.
                    if (UsageStats.isStatsReady()) {
                        UsageStats.reportViewArticle(sdkChannelId, articleId, cpId);
                    }
                    startTime = System.currentTimeMillis();

                    // Removing the listener inside its own callback keeps later visibility changes
                    // from resetting startTime or the captured fields.
                    webFrameLayout.removeVisibilityListener(this);
                }
            }
        });
        // A Uri without an openUrl parameter passes null here, because getQueryParameter returns
        // null for absent keys.
        webFrameLayout.loadUrl(uri.getQueryParameter("openUrl"));
    }

    @Override
    public void detach(Activity activity) {
        webFrameLayout.destroy();

        // The text form keeps two decimals: a start of 1000 ms and an end of 4567 ms give "3.57".
        endTime = System.currentTimeMillis();
        String durationStr = getDurationText();
        if (UsageStats.isStatsReady()) {
            UsageStats.reportViewArticleTime(sdkChannelId, articleId, cpId, durationStr);
        }
        // Both CpReporter calls run on the shared AsyncTask executor with the same whole-second
        // duration. They differ only in the event name, "stay" versus "play".
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                int duration = getDurationSeconds();
                CpReporter.reportRealLog("stay", entityUniqId, contentType, categoryId, requestId, extend, NewsFullManager.getInstance().getPackageName(), NewsFullManager.getInstance().getMainChannelId(sdkChannelId), parseIntOrZero(cpId), duration);
                CpReporter.reportRealLog("play", entityUniqId, contentType, categoryId, requestId, extend, NewsFullManager.getInstance().getPackageName(), NewsFullManager.getInstance().getMainChannelId(sdkChannelId), parseIntOrZero(cpId), duration);
            }
        });
        super.detach(activity);
    }

    private String getDurationText() {
        return String.format("%.2f", (endTime - startTime) / 1000);
    }

    /**
     * Truncates toward zero, so 3567 ms of viewing reports as 3.
     */
    private int getDurationSeconds() {
        return (int) ((endTime - startTime) / 1000);
    }

    /**
     * Returns 0 for null or empty text. Any other value must be a decimal int, or Integer.parseInt
     * throws.
     */
    private int parseIntOrZero(String source) {
        if (TextUtils.isEmpty(source)) {
            return 0;
        }
        return Integer.parseInt(source);
    }

    /**
     * Static, so it holds no implicit reference to the delegate. onReceivedTitle passes straight
     * through to ChromeListener.
     */
    private static final class WebChromeListener extends ChromeListener {

        private final WeakReference<NewsLiteDetailDelegate> activityRef;

        WebChromeListener(NewsLiteDetailDelegate delegate) {
            this.activityRef = new WeakReference<>(delegate);
        }


        @Override
        public void onReceivedTitle(View view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    /**
     * A non-static inner class, so its callbacks can reach getActivity() and installView of the
     * enclosing delegate.
     */
    private final class InstallListener implements InstallView.InstallViewListener {

        private final Uri uri;

        InstallListener(@NonNull Uri uri) {
            this.uri = uri;
        }

        @Override
        public void onInstallSuccess() {
        }

        @Override
        public void onInstallStart() {
            // Each bar event passes its own code to reportUninstallBarShow: 1 here, 2 when the app
            // path is missing, and 0 on close.
            if (UsageStats.isStatsReady()) {
                UsageStats.reportUninstallBarShow(1);
            }
        }

        @Override
        public void onAppPathNotFound() {
            if (UsageStats.isStatsReady()) {
                UsageStats.reportUninstallBarShow(2);
            }
            // When no app path is found, the package named in the bar's click handler is opened
            // directly instead.
            IntentUtils.openApp("com.meizu.media.reader", getActivity());
        }

        @Override
        public void onResult(int result) {
        }

        @Override
        public void onOpenClick() {
            Activity activity = getActivity();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // The activity is finished only when startIfAvailable returns true, so the user stays
            // on this screen when the intent is not started.
            if (IntentUtils.startIfAvailable(getActivity(), intent)) {
                activity.finish();
            }
        }

        @Override
        public void onCloseClick() {
            // Closing only hides the bar. The view stays attached and nothing is stored, so a new
            // screen shows the bar again.
            installView.setVisibility(View.GONE);
            if (UsageStats.isStatsReady()) {
                UsageStats.reportUninstallBarShow(0);
            }
        }
    }

}
