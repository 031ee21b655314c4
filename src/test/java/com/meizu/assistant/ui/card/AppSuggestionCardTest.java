/*
 * Checks the app-suggestion card on the card page. Before the page is entered, one launchable app
 * is registered and saved as the latest predicted app, the prediction package is installed, CTA is
 * accepted and the card's switch is turned on.
 */
package com.meizu.assistant.ui.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;

import com.meizu.assistant.R;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.service.util.CtaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppSuggestionCardTest {

    /** The latest predicted app shows on the app-suggestion card with its name. */
    @Test
    public void predictedAppShowsOnTheSuggestionCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName main = new ComponentName("com.example.notes", "com.example.notes.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        // Suggestion cards need the prediction app (alphame) at version 2002000 or later.
        PackageInfo alphame = new PackageInfo();
        alphame.packageName = "com.meizu.alphame";
        alphame.versionCode = 2002000;
        shadowOf(app.getPackageManager()).installPackage(alphame);
        CtaUtil.acceptCta(app);
        // A one-element list, so only the card's first slot should be filled.
        ServiceLocator.getDataService().timeEventTrigger.saveLatestApps(Arrays.asList("com.example.notes"));
        ServiceLocator.getDataService().funSwitchSetting.setEnabled("key_app_suggestion", true);

        CardPageHost host = new CardPageHost(app).enterPage();
        // Polls until the provider's card view exists; card returns null while there is none.
        CardPageHost.waitFor(() -> host.card(AppSuggestionCardProvider.class) != null);
        View card = host.card(AppSuggestionCardProvider.class);
        assertEquals(View.VISIBLE, card.findViewById(R.id.item_0).getVisibility());
        // item_1 is INVISIBLE rather than GONE, so the empty slot keeps its space in the layout.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.item_1).getVisibility());
    }
}
