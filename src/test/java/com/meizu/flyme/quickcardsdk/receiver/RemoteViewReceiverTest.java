/*
 * Sends RemoteViewReceiver the broadcast that a large-image click on the game card produces, then
 * reads the activity it starts. click carries the card's place id and package and the item's deep
 * link and package. receiver() leaves the close hook empty, since a click does not close the card.
 * One test puts a "com.meizu.flyme.directservice" package into Robolectric's package manager and
 * the other leaves it out. QuickCardManager is initialised before each broadcast.
 */
package com.meizu.flyme.quickcardsdk.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.meizu.flyme.quickcardsdk.QuickCardManager;
import com.meizu.flyme.quickcardsdk.activity.InstallCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A click on the remote game card reaches the receiver: with the quick-app platform installed the
 * item's deep link is opened there, without it the install prompt is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteViewReceiverTest {

    private static Intent click() {
        Intent intent = new Intent("com.meizu.flyme.quickcardsdk.action.ASSISTANT");
        intent.putExtra("remote_event_action", "game_large_click_large_image");
        // A long; the place id 77 comes back as the "_77" ending of the launch channel extra.
        intent.putExtra("extra_card_longplaceid", 77L);
        intent.putExtra("extra_card_packagename", "com.game.center");
        intent.putExtra("extra_item_actionurl", "hap://app/puzzle");
        intent.putExtra("extra_item_rpkpackagename", "com.puzzle");
        return intent;
    }

    private static RemoteViewReceiver receiver() {
        return new RemoteViewReceiver() {
            @Override
            protected void onCardClosed(Context context, String cardPackageName, int containerLayoutId) {
            }
        };
    }

    @Test
    public void itemClickOpensDeepLinkOnPlatform() {
        Application app = RuntimeEnvironment.getApplication();
        QuickCardManager.getInstance().init(app);
        PackageInfo platform = new PackageInfo();
        platform.packageName = "com.meizu.flyme.directservice";
        platform.versionName = "2.0.0-1060";
        // Registers the package through the package manager shadow, so the receiver finds it
        // installed.
        shadowOf(app.getPackageManager()).installPackage(platform);

        receiver().onReceive(app, click());

        // getNextStartedActivity returns the first intent the receiver started.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("com.meizu.flyme.directservice", started.getPackage());
        assertEquals("hap://app/puzzle", started.getDataString());
        // The channel value ends in the place id sent in the click.
        assertEquals("com.meizu.assistant_77", started.getStringExtra("EXTRA_LAUNCH_SOURCE_CHAIN_CHANNEL"));
    }

    @Test
    public void itemClickWithoutPlatformShowsInstallPrompt() {
        Application app = RuntimeEnvironment.getApplication();
        QuickCardManager.getInstance().init(app);

        // No package is installed here, so the receiver has to take the install path.
        receiver().onReceive(app, click());

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InstallCardActivity.class.getName(), started.getComponent().getClassName());
    }
}
