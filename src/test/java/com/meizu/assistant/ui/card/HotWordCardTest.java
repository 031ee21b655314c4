/*
 * Checks that the hot-words card lists the words the server returns. A local StandInServer answers
 * the hot-word request, and the CTA is accepted so the card may fetch. After the page is entered,
 * the test polls until the card's list adapter has items, then lays out the applied view to read
 * its first row. tearDown stops the server.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meizu.assistant.R;
import com.meizu.assistant.service.util.CtaUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HotWordCardTest {
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static RecyclerView.Adapter<?> adapter(View card) {
        return card == null ? null : ((RecyclerView) card.findViewById(R.id.hot_word_rv)).getAdapter();
    }

    /** The server's hot words show in the hot-words card's list. */
    @Test
    public void serverHotWordsShowOnTheCard() throws Exception {
        server = StandInServer.start(null);
        // The reply holds two words, so the adapter must end up with two items.
        server.put("svc-main.example", "/android/unauth/hotword/get.do",
                "{\"code\":200,\"value\":[{\"word\":\"first word\",\"provider\":\"p\"},{\"word\":\"second word\",\"provider\":\"p\"}]}");
        Application app = RuntimeEnvironment.getApplication();
        CtaUtil.acceptCta(app);

        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> {
            RecyclerView.Adapter<?> a = adapter(host.card(HotWordCardProvider.class));
            return a != null && a.getItemCount() > 0;
        });
        View card = host.card(HotWordCardProvider.class);
        // Measure and layout make the RecyclerView create its rows. Before them, getChildAt(0)
        // would be null.
        card.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        card.layout(0, 0, 1080, card.getMeasuredHeight());
        // adapter(card) reads the adapter of this fresh copy, not the one polled above.
        assertEquals(2, adapter(card).getItemCount());
        RecyclerView list = card.findViewById(R.id.hot_word_rv);
        assertEquals("first word", CardPageHost.text(list.getChildAt(0), R.id.text));
    }
}
