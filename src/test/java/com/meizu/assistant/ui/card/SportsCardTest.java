/*
 * Checks the sports events card. StandInServer serves the league list, and a handler serves a
 * daily result whose teams depend on the requested leagueId. The page host is subclassed to merge
 * partial updates into the card's current views. The league switch goes through
 * NativeBridgeService's binder, as the page does on a tab tap. hostTeam lays out the card and
 * reads the first match row, so waitFor can poll it while updates arrive.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.remote.NativeBridge;
import com.meizu.assistant.remote.data.SportsEventsLeagueBean;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.ui.cardmanager.NativeBridgeService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SportsCardTest {
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * RecyclerViews only create their child rows after measure and layout. The card is therefore
     * measured at 1080 wide, with at most 2000 high, and laid out at its measured height before
     * the list is looked up.
     */
    private static RecyclerView list(View card, int id) {
        card.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        card.layout(0, 0, 1080, card.getMeasuredHeight());
        return card.findViewById(id);
    }

    /** The host team of the match row shown in the card, or null while there is none. */
    private static String hostTeam(View card) {
        // A null card, or fewer than two rows, means there is no match yet. Row 0 is the date
        // header and row 1 is the match.
        RecyclerView matches = card == null ? null : list(card, R.id.sports_match_rv);
        return matches == null || matches.getChildCount() < 2 ? null
                : CardPageHost.text(matches.getChildAt(1), R.id.match_host_name);
    }

    /** The leagues and the focused league's last result show; picking another league tab shows its matches. */
    @Test
    public void leagueResultShowsAndLeagueTabSwitchesMatches() throws Exception {
        long yesterday = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
        server = StandInServer.start(null);
        server.put("svc-main.example", "/android/unauth/match/league/list.do",
                "{\"code\":200,\"value\":{\"leagues\":[{\"id\":7,\"name\":\"Premier League\",\"def\":1},"
                        + "{\"id\":8,\"name\":\"La Liga\",\"def\":1}]}}");
        // Only daily.do targets get a body from this handler; for every other target it returns
        // null. A target containing leagueId=8 gets the Real and Sevilla match, and any other gets
        // Reds and Blues.
        server.handle("svc-main.example", (method, host, target, headers, body) -> !target.contains("/league/daily.do") ? null
                : ("{\"code\":200,\"value\":{\"history\":[{\"id\":1,\"bizStatus\":2,\"hostScore\":\"2\",\"visitScore\":\"1\",\"startTime\":"
                + yesterday + (target.contains("leagueId=8") ? ",\"hostName\":\"Real\",\"visitName\":\"Sevilla\"}]}}"
                : ",\"hostName\":\"Reds\",\"visitName\":\"Blues\"}]}}")).getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        CtaUtil.acceptCta(app);
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_sports_events_card", true);
        // A partial update for a package that has no card yet, and every full update, go to the
        // base host unchanged.
        CardPageHost host = new CardPageHost(app) {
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
        CardPageHost.waitFor(() -> "Reds".equals(hostTeam(host.card(SportsEventsCardProvider.class))));
        View card = host.card(SportsEventsCardProvider.class);
        RecyclerView matches = list(card, R.id.sports_match_rv);
        // Folded at first: the one match, under its day.
        assertEquals(2, matches.getChildCount());
        // The match started one day ago, so its date row shows the yesterday string.
        assertEquals(app.getString(R.string.commute_time_yesterday), CardPageHost.text(matches.getChildAt(0), R.id.match_date));
        // hostScore 2 and visitScore 1 are joined as 2-1.
        assertEquals("2-1", CardPageHost.text(matches.getChildAt(1), R.id.match_score));
        RecyclerView leagues = list(card, R.id.sports_league_rv);
        // The league tabs follow the served order, so La Liga, id 8, is the second tab.
        assertEquals("La Liga", CardPageHost.text(leagues.getChildAt(1), R.id.league_item_name));

        // The page hands a tap on the second league tab to the card service through its bridge.
        SportsEventsLeagueBean laLiga = new SportsEventsLeagueBean();
        laLiga.id = 8;
        laLiga.name = "La Liga";
        // Calling onBind on a freshly created service gives the binder the page would get.
        // asInterface wraps it so the calls run in this process.
        NativeBridge bridge = NativeBridge.NativeBridgeStub.asInterface(Robolectric.buildService(NativeBridgeService.class)
                .create().get().onBind(new Intent("com.meizu.assistant.action.NATIVE_BRIDGE")));
        // The La Liga bundle asks for leagueId 8, so the next daily answer has Real as the host
        // team.
        bridge.setState(laLiga.toBundle());
        CardPageHost.waitFor(() -> "Real".equals(hostTeam(host.card(SportsEventsCardProvider.class))));
        assertEquals("Real", hostTeam(host.card(SportsEventsCardProvider.class)));
    }
}
