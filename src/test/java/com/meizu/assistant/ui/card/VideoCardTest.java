/*
 * Checks that the video card shows two sources in turn. First it shows the VideoCardBean saved in
 * videoSetting before the page opens, then the last watched video returned by the StandInServer
 * for /api/v3/imeiplaylist. A CardPageHost subclass records the card title at the first addCard
 * for the video card. The test waits for the server's title, checks the title, subtitle and
 * progress, and clicks the content to check the detail intent.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.remote.CardAidlInfo;
import com.meizu.assistant.service.module.VideoCardBean;
import com.meizu.assistant.service.util.CtaUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoCardTest {
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The video card first shows the video kept from the last visit, then the last watched one from
     * the video server; a click opens its detail in the video app.
     */
    @Test
    public void keptThenLastWatchedVideoShowsAndOpensItsDetail() throws Exception {
        server = StandInServer.start(null);
        // cpVid "v1" in this answer is the value the detail intent must carry as its vid extra.
        server.put("svc-video.example", "/api/v3/imeiplaylist",
                "{\"code\":200,\"value\":{\"title\":\"Sea Story\",\"subTitle\":\"Episode 3\",\"watchTitle\":\"Watched to 10:00\","
                        + "\"cpVid\":\"v1\",\"cpAid\":\"a1\",\"cpId\":3,\"endPosition\":600}}");
        Application app = RuntimeEnvironment.getApplication();
        CtaUtil.acceptCta(app);
        VideoCardBean kept = new VideoCardBean();
        kept.setTitle("Kept Story");
        ServiceLocator.getDataService().videoSetting.saveVideoCard(kept);
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_subscribe_video", true);

        // Holds the title seen on the first video addCard. The null check keeps later adds from
        // overwriting it, and the array form lets the anonymous class write to it.
        final String[] first = {null};
        CardPageHost host = new CardPageHost(app) {
            @Override
            public void addCard(CardAidlInfo info) {
                super.addCard(info);
                if (VideoCardProvider.class.getName().equals(info.cardId) && first[0] == null) {
                    first[0] = CardPageHost.text(card(VideoCardProvider.class), R.id.card_title);
                }
            }
        }.enterPage();
        CardPageHost.waitFor(() -> host.card(VideoCardProvider.class) != null
                && "Sea Story".equals(CardPageHost.text(host.card(VideoCardProvider.class), R.id.card_title)));
        // "Kept Story" here shows that the saved bean was drawn before the server's answer
        // replaced it.
        assertEquals("Kept Story", first[0]);
        View card = host.card(VideoCardProvider.class);
        assertEquals("Sea Story", CardPageHost.text(card, R.id.card_title));
        assertEquals("Episode 3", CardPageHost.text(card, R.id.card_subtitle));
        assertEquals("Watched to 10:00", CardPageHost.text(card, R.id.card_progress));

        // Clearing first makes getNextStartedActivity return the activity started by this click.
        shadowOf(app).clearNextStartedActivities();
        card.findViewById(R.id.card_content).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals("com.meizu.media.video.action.DETAIL", detail.getAction());
        assertEquals("v1", detail.getStringExtra("vid"));
    }
}
