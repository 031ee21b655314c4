/*
 * Gives the card tests a host that the app's CardProviderManager talks to in place of a launcher
 * page. enterPage registers the host and enters its page. The manager then delivers each card's
 * RemoteViews through the add and update callbacks, which store them. Tests poll with waitFor and
 * read a card through card(), which builds views from the stored RemoteViews. Callbacks about
 * order, menus, images and config do nothing.
 */
package com.meizu.assistant.ui.card;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.meizu.assistant.Waits;
import com.meizu.assistant.remote.CardAidlInfo;
import com.meizu.assistant.remote.NativeCallback;
import com.meizu.assistant.ui.cardmanager.CardProviderManager;

import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test side of the card page: a host registered with the app's CardProviderManager that keeps the
 * latest views of each card, keyed by provider class name.
 */
class CardPageHost extends NativeCallback.Stub {
    /**
     * addCard keys the map by info.cardId, while update and remove use the pkg argument. One entry
     * per card therefore needs the provider's class name to arrive through both. The int id is
     * ignored, so a provider with several cards keeps only its last. A concurrent map lets the
     * callbacks and the polling reads touch it from different threads.
     */
    final Map<String, RemoteViews> cards = new ConcurrentHashMap<>();
    private final Application app;

    CardPageHost(Application app) {
        this.app = app;
    }

    /** Registers this host and enters its card page, as the launcher's page does. */
    CardPageHost enterPage() {
        CardProviderManager manager = CardProviderManager.getInstance(app);
        manager.startProviders();
        // A nanoTime suffix gives each host a different token, so hosts made by different tests in
        // one process register under different names.
        String token = "test-host-" + System.nanoTime();
        manager.onHostCreate(token, this, 0);
        manager.onCardPageEnter(token, new Bundle());
        return this;
    }

    /**
     * Each round sleeps 100 ms of real time so background work can run, then runs the main-looper
     * tasks due within the next 100 ms. With a LIMIT_MS of 5000 that would be 50 rounds. When time
     * runs out the method returns without a signal, and the caller's following assert reports the
     * failure.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < Waits.LIMIT_MS / 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** The card of the provider as the page shows it, or null while there is none. */
    View card(Class<?> provider) {
        RemoteViews views = cards.get(provider.getName());
        // The RemoteViews are applied afresh on every call, into a new FrameLayout parent, so each
        // call returns a new View. Clicks, measuring and layout affect only that copy.
        return views == null ? null : views.apply(app, new FrameLayout(app));
    }

    static String text(View card, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if no
        // view has that id.
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Override public void addCard(CardAidlInfo info) { cards.put(info.cardId, info.remoteViews); }
    @Override public void addOrUpdateCards(CardAidlInfo[] infos) { for (CardAidlInfo i : infos) addCard(i); }
    /**
     * Keyed by pkg, which must match the cardId that addCard stored for the entry to be replaced
     * rather than added alongside.
     */
    @Override public void updateCard(String pkg, int id, RemoteViews views, boolean a, boolean b) { cards.put(pkg, views); }
    @Override public void removeCard(String pkg, int id) { cards.remove(pkg); }
    @Override public void removeProviderCards(String pkg) { cards.remove(pkg); }
    @Override public void changeAllCardsOrder(int[] order, double[] scores) { }
    @Override public void changeCardsOrder(String pkg, int[] order, double[] scores) { }
    @Override public void onRemoteImageFetched(String name, Bitmap bitmap, boolean keep) { }
    @Override public void setCardMenu(String pkg, int id, Bundle menu) { }
    @Override public void setConfig(Bundle config) { }
    @Override public void setListViewAnimationEnable(boolean enable) { }
    @Override public void setListViewCacheSize(int size) { }
    @Override public void setNewsFullScreenState(boolean fullScreen) { }
    @Override public void setRecentTaskResumeState(boolean resume) { }
}
