/*
 * Checks that the weather card shows stored weather. The CTA flag is set in the default
 * preferences, a suggestion engine package at versionCode 2002000 is installed, the latest weather
 * and the daily list are saved in weatherSetting, and the weather switch is turned on. The page
 * must show the stored city and temperature with the no-network view hidden.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherCardTest {

    /** The weather last fetched shows on the weather card while no new answer has come. */
    @Test
    public void lastWeatherShowsOnTheWeatherCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user has accepted the privacy (CTA) dialog, which the cards of priority 0 wait for.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_cta_dialog", false).commit();
        // The suggestion cards need the suggestion engine app.
        PackageInfo alphame = new PackageInfo();
        alphame.packageName = "com.meizu.alphame";
        alphame.versionCode = 2002000;
        shadowOf(app.getPackageManager()).installPackage(alphame);
        // The saved cityName and temp values are the ones the two text views are checked against
        // below.
        ServiceLocator.getDataService().weatherSetting.saveLatestWeather("{\"cityName\":\"Zhuhai\",\"temp\":\"26\","
                + "\"weather\":\"Cloudy\",\"aqi\":\"40\",\"quality\":\"Good\",\"temp_day_c\":\"29\","
                + "\"temp_night_c\":\"22\",\"img\":\"1\"}");
        ServiceLocator.getDataService().weatherSetting.saveWeatherDays("[{\"date\":\"2026-12-16\",\"week\":\"Wed\","
                + "\"weather\":\"Rain\",\"aqi\":\"30\",\"quality\":\"Good\",\"temp_day_c\":\"24\","
                + "\"temp_night_c\":\"18\",\"img\":\"1\"}]");
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_weather", true);

        CardPageHost host = new CardPageHost(app).enterPage();
        CardPageHost.waitFor(() -> host.card(WeatherCardProvider.class) != null);
        View card = host.card(WeatherCardProvider.class);
        assertEquals("Zhuhai", CardPageHost.text(card, R.id.weather_city));
        assertEquals("26", CardPageHost.text(card, R.id.weather_temp));
        // Asserting GONE checks that the card did not show its no-network state while drawing the
        // stored weather.
        assertEquals(View.GONE, card.findViewById(R.id.no_network).getVisibility());
    }
}
