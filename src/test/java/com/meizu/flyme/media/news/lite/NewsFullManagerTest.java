/*
 * Drives the hot-news SDK through one session. A first load is answered by StandInServer, then
 * come an article click and a not-interested report. A second load after the server is stopped
 * must come back from the cache. The load helper wraps the SDK callback and pumps the main looper
 * until it fires. The server is kept in a field so that tearDown can stop it when a test fails
 * early.
 */
package com.meizu.flyme.media.news.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.meizu.advertise.api.AdManager;
import com.meizu.assistant.Waits;
import com.meizu.flyme.media.news.protocol.DataCallback;
import com.meizu.statsapp.v3.InitConfig;
import com.meizu.statsapp.v3.PackageType;
import com.meizu.statsapp.v3.UsageStatsSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The hot-news feed as the app's NewsFlowManager drives it: the SDK built with the builder, a
 * first load answered by the feed server, an article click opening the detail page, the
 * not-interested feedback posted to the reader server, then the same load answered from the Room
 * cache while the server is down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsFullManagerTest {
    /**
     * Stopped in tearDown unless the test has already stopped it and set the field to null.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Builds one article's JSON. id sets contentId, a cpEntityId of e followed by the id, and the
     * h5Url path, while title sets the title; for 11 the cpEntityId is e11.
     */
    private static String article(int id, String title) {
        return "{\"contentId\":" + id + ",\"cpEntityId\":\"e" + id + "\",\"cpId\":1,\"type\":1,\"title\":\"" + title
                + "\",\"h5Url\":\"http://reader.example/a" + id + "\",\"publishTime\":1700000000000,\"source\":\"s\"}";
    }

    /**
     * Starts loadFirstCardArticles and waits for the callback's onAfter. The result list and the
     * one-element done array can be changed from the anonymous class, which may only capture
     * effectively final locals. onAfter asserts a null error, copies the data and sets done. Each
     * of at most LIMIT_MS / 50 rounds sleeps 50 ms and advances the main looper 600 ms, so delayed
     * SDK work comes due well before the wall-clock wait ends.
     */
    private static List<NewsFullArticleBean> load(NewsFullManager manager, FeedRequest request) throws Exception {
        final List<NewsFullArticleBean> result = new ArrayList<>();
        final boolean[] done = {false};
        NewsFullManager.ArticleResultHandler handler = new NewsFullManager.ArticleResultHandler(
                new DataCallback<List<NewsFullArticleBean>>() {
                    @Override
                    public void onBefore(int requestType, int channelId) {
                    }

                    @Override
                    public void onAfter(List<NewsFullArticleBean> data, Throwable error, int requestType, int channelId) {
                        assertNull(error);
                        result.addAll(data);
                        done[0] = true;
                    }
                }, 0);
        manager.loadFirstCardArticles(request, handler);
        for (int i = 0; i < Waits.LIMIT_MS / 50 && !done[0]; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        }
        // Fails with "no answer" if onAfter never ran, rather than returning an empty list.
        assertTrue("no answer", done[0]);
        return result;
    }

    @Test
    public void firstLoadFromServerThenFromCache() throws Exception {
        server = StandInServer.start(null);
        // The answer carries two articles, and the first load must return both in this order.
        server.put("open-iflow.example", "/api/v3/content/dis/list",
                "{\"code\":200,\"value\":{\"requestId\":\"r1\",\"hasMore\":1,"
                        + "\"config\":{\"cardContentCount\":2,\"showChange\":1,\"showMore\":1},"
                        + "\"result\":[" + article(11, "First story") + "," + article(12, "Second story") + "]}}");
        Application app = RuntimeEnvironment.getApplication();
        // The app's start sets up the usage-stats SDK before the news SDK (UsageStatics.init).
        UsageStatsSdk.init(app, PackageType.APP, "YOUR_STATS_APP_KEY", new InitConfig().setFlag(true));
        AdManager.init(app, "YOUR_AD_APP_ID", true);
        NewsFullManager.newBuilder(app).build();
        NewsFullManager manager = NewsFullManager.getInstance();
        FeedRequest request = new FeedRequest();
        request.setChannelId(5);
        request.setPageSize(9);

        List<NewsFullArticleBean> first = load(manager, request);
        assertEquals(2, first.size());
        assertEquals("First story", first.get(0).getTitle());

        // Without the reader app, an article click opens the SDK's own detail page.
        assertTrue(manager.onArticleClick(5, app, first.get(0), 1, -1));
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsLiteDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The click must also log feed_item_click as the most recent usage event.
        assertEquals("feed_item_click", UsageStatsSdk.events().get(UsageStatsSdk.events().size() - 1).name);

        // "Not interested" reaches the reader server.
        manager.reportNgFeedback("{}", first.get(0), 4, 5);
        // The report's third argument, 4, is expected in the posted body as ngType=4.
        List<String> feedback = server.posted("dw-reader.example", "/android/unauth/article/reportNgFeedBack");
        // Only sleeps between reads, without idling the looper, for up to LIMIT_MS / 50 rounds. If
        // the list is still empty on timeout, get(0) fails.
        for (int i = 0; i < Waits.LIMIT_MS / 50 && feedback.isEmpty(); i++) {
            Thread.sleep(50);
            feedback = server.posted("dw-reader.example", "/android/unauth/article/reportNgFeedBack");
        }
        assertTrue(feedback.get(0).contains("ngType=4"));

        // With the server stopped, the second load can only be served from what the first load
        // stored. Setting the field to null keeps tearDown from stopping the server again.
        server.stop();
        server = null;
        List<NewsFullArticleBean> cached = load(manager, request);
        assertEquals(2, cached.size());
        // The cached articles keep the first load's order, with the second story still at index 1.
        assertEquals("Second story", cached.get(1).getTitle());
    }
}
