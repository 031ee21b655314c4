/*
 * Checks the hot-news card end to end: the feed server's one article must show in the card's list,
 * and opening it must go through the dispatch activity to the detail page. A host subclass records
 * the card's type when it first arrives. The test exposes that card so it loads, then measures and
 * lays out the applied view so the list binds its rows. The click is played through
 * NewsFlowManager, and the dispatch activity is created with the intent that click started.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.meizu.assistant.R;
import com.meizu.assistant.remote.CardAidlInfo;
import com.meizu.assistant.remote.adapter.NewsFlowAdapter;
import com.meizu.assistant.remote.view.NewsFlowRecyclerView;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.ui.activity.FakeLauncherActivity;
import com.meizu.assistant.ui.activity.NewsFlowDispatchActivity;
import com.meizu.assistant.ui.cardmanager.CardProviderManager;
import com.meizu.assistant.ui.cardmanager.NewsFlowManager;
import com.meizu.flyme.media.news.lite.NewsLiteDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HotNewsCardTest {
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static NewsFlowAdapter adapter(View card) {
        return card == null ? null : (NewsFlowAdapter) ((NewsFlowRecyclerView) card.findViewById(R.id.news_flow)).getAdapter();
    }

    /** The hot-news card shows the feed server's article, and clicking it opens the detail page. */
    @Test
    public void hotNewsShowsServerArticleAndItsClickOpensDetail() throws Exception {
        server = StandInServer.start(null);
        // The reply holds one article and cardContentCount 1, so the card's first item must be
        // First story.
        server.put("open-iflow.example", "/api/v3/content/dis/list",
                "{\"code\":200,\"value\":{\"requestId\":\"r1\",\"hasMore\":1,\"config\":{\"cardContentCount\":1},\"result\":[{\"contentId\":11,"
                        + "\"cpEntityId\":\"e11\",\"cpId\":1,\"type\":1,\"title\":\"First story\","
                        + "\"h5Url\":\"http://reader.example/a11\",\"publishTime\":1700000000000,\"source\":\"s\"}]}}");
        Application app = RuntimeEnvironment.getApplication();

        // The user has accepted the first-start dialog, which the news feed waits for.
        CtaUtil.acceptCta(app);
        // A one-element array, because the anonymous class and the lambdas can change only the
        // contents of a final variable. The value 0 means the card has not arrived yet.
        final int[] cardId = {0};
        CardPageHost host = new CardPageHost(app) {
            @Override
            public void addCard(CardAidlInfo info) {
                super.addCard(info);
                if (HotNewsCardProvider.class.getName().equals(info.cardId)) {
                    // The card's type is the number that exposeCard takes. addOrUpdateCards also
                    // goes through addCard, so either route records it.
                    cardId[0] = info.type;
                }
            }
        }.enterPage();
        CardPageHost.waitFor(() -> cardId[0] != 0);
        // The page scrolls the card into view.
        CardProviderManager.getInstance(app).exposeCard("page", cardId[0], true);
        CardPageHost.waitFor(() -> {
            NewsFlowAdapter a = adapter(host.card(HotNewsCardProvider.class));
            return a != null && a.getItem(0) != null;
        });
        View card = host.card(HotNewsCardProvider.class);
        // Width exactly 1080 and height at most 2000. The RecyclerView creates and binds its rows
        // only after measure and layout, so without them the title view would not exist.
        card.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        card.layout(0, 0, 1080, card.getMeasuredHeight());
        assertEquals("First story", CardPageHost.text(card, R.id.news_lite_list_item_text_title));
        NewsFlowAdapter adapter = adapter(card);

        // The card's item click reaches the app, which opens the dispatch activity for the item.
        NewsFlowManager.getInstance(app).openNewsDetail(app, adapter.getItem(0).newsId, false);
        Intent click = shadowOf(app).getNextStartedActivity();
        // Only create runs on the dispatch activity. The activities it starts are read back below.
        Robolectric.buildActivity(NewsFlowDispatchActivity.class, click).create();
        // Last started: the assistant reopened; before it, the article's detail page.
        assertEquals(FakeLauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsLiteDetailActivity.class.getName(), detail.getComponent().getClassName());
    }
}
