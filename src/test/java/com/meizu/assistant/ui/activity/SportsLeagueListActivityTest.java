/*
 * Saves two leagues to the sports events setting cache and opens the league list with the sports
 * list setting intent. It waits for four adapter items, then clicks position 1 and expects
 * SportsTeamEditActivity to start with the followed league's id of 7.
 */
package com.meizu.assistant.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.meizu.assistant.R;
import com.meizu.assistant.Waits;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.remote.data.SportsEventsLeagueBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SportsLeagueListActivityTest {

    /**
     * Builds a league bean. def is stored as given, 1 for the league the test treats as followed
     * and 0 for the other, and count is fixed at 20.
     */
    private static SportsEventsLeagueBean league(long id, String name, int def) {
        SportsEventsLeagueBean bean = new SportsEventsLeagueBean();
        bean.id = id;
        bean.name = name;
        bean.def = def;
        bean.count = 20;
        return bean;
    }

    /** The cached leagues show as rows, and tapping a followed league opens its teams. */
    @Test
    public void leagueRowsShowAndOpenTheirTeams() throws Exception {
        List<SportsEventsLeagueBean> leagues = new ArrayList<>();
        leagues.add(league(7, "Premier League", 1));
        leagues.add(league(9, "Serie A", 0));
        ServiceLocator.getDataService().sportsEventsSetting.saveLeagues(leagues);

        SportsLeagueListActivity activity = Robolectric.buildActivity(SportsLeagueListActivity.class,
                ActivityJump.createSportsListSettingIntent()).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The wait is for four items although only two leagues were saved, so the list holds other
        // entries too. Position 1 is where the test expects Premier League, id 7.
        for (int i = 0; i < Waits.LIMIT_MS / 100 && list.getAdapter().getItemCount() < 4; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertNotNull(row);
        assertTrue("the league row is not shown", row.itemView.getHeight() > 0);

        row.itemView.performClick();

        // The start is read with no idle, so it must happen inside the click. getLongExtra's
        // default of -1 makes a missing league id fail the check.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SportsTeamEditActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7L, started.getLongExtra("extra_league_id", -1));
    }
}
