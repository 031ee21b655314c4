/*
 * Base class for a card source: a subclass implements lifecycle hooks and, while created, pushes
 * RemoteViews cards through the CardProviderManager it was given. attach must run first, because
 * the card methods call the stored manager and getContext and getResources2 read the stored
 * context. create2 and destroy bracket the period in which add, update, remove, menu and ordering
 * calls are forwarded. Outside that period these calls log a warning and do nothing, and addCard
 * returns 0.
 */
package com.meizu.assistant.ui.cardmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.MainThread;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.remote.PopupMenuParams;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.jetbrains.annotations.NotNull;

public abstract class CardProvider {

    /**
     * Marker annotation with no members; SOURCE retention drops it at compile time, so it has no
     * run-time effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface CardType {
    }

    private Context context;
    private CardProviderManager cardManager;
    private boolean visible;
    /**
     * Set by onResume and cleared by onPause, so an override that skips super leaves isResumed
     * stale.
     */
    private boolean resumed;
    /**
     * True only between create2 and destroy; every card operation checks it before touching
     * cardManager.
     */
    private boolean created;

    /**
     * Package-private, so only code in this package can bind a provider; both references stay null
     * until this runs.
     */
    final void attach(Context context, CardProviderManager cardManager){
        this.context = context;
        this.cardManager = cardManager;
    }

    /**
     * Stores the flag and then always runs onShow or onHide, even when the value is unchanged, so
     * the same hook can fire twice in a row.
     */
    final void setVisible(boolean visible){
        this.visible = visible;
        if (visible){
            onShow();
        }else {
            onHide();
        }
    }

    protected abstract void onCreate(Context context);

    protected void onDestroy() {
    }

    protected void onDataChanged() {
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    protected void onStart() {
    }

    @CallSuper
    @MainThread
    protected void onResume() {
        resumed = true;
    }

    @CallSuper
    @MainThread
    protected void onPause() {
        resumed = false;
    }

    protected void onStop() {
    }

    /**
     * Returns true only when none of the locale, density, font scale or UI mode bits is set in
     * commonChanges. For example, an orientation-only change gives true, while orientation plus
     * locale gives false, because any one of the four bits decides. oldConfig and newConfig are
     * not read.
     */
    protected boolean isConfigChangeRelevant(Configuration oldConfig,
                                             Configuration newConfig, int commonChanges) {
        // Locale, density, font scale and UI mode changes are reported as not relevant.
        if ((commonChanges & ActivityInfo.CONFIG_LOCALE) != 0) return false;
        if ((commonChanges & ActivityInfo.CONFIG_DENSITY) != 0) return false;
        if ((commonChanges & ActivityInfo.CONFIG_FONT_SCALE) != 0) return false;
        return (commonChanges & ActivityInfo.CONFIG_UI_MODE) == 0;
    }

    protected void onClick() {
    }

    protected void onRefresh() {
    }

    /**
     * Called on a time zone change.
     */
    protected void onClick2() {
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * created is set before onCreate runs, so card calls made from inside onCreate already pass
     * the created check.
     */
    public final void create2(Context context) {
        created = true;
        onCreate(context);
    }

    /**
     * onDestroy runs while created is still true, so a subclass can still remove its cards there;
     * every card call after that is refused.
     */
    public final void destroy() {
        onDestroy();
        created = false;
    }

    /**
     * Also true before create2 has ever run, since created starts false.
     */
    public final boolean isDestroyed() {
        return !created;
    }

    public final Context getContext() {
        return context;
    }

    public final Resources getResources2() {
        return context.getResources();
    }

    @MainThread
    public final int addCard(@NotNull RemoteViews updates) {
        if (!created) {
            Log.w("CardProvider", "addCard while not create");
            return 0;
        }
        return cardManager.addCard(this, updates, null, 0, 0, 1);
    }

    @MainThread
    public final int addCard(@NotNull RemoteViews updates, long expiredTime, long startDelayTime) {
        if (!created) {
            Log.w("CardProvider", "addCard while not create");
            return 0;
        }
        return cardManager.addCard(this, updates, null, expiredTime, startDelayTime, 1);
    }

    @MainThread
    public final int addCard(@NotNull RemoteViews updates, PopupMenuParams menu, long expiredTime, long startDelayTime) {
        if (!created) {
            Log.w("CardProvider", "addCard while not create");
            return 0;
        }

        return cardManager.addCard(this, updates, menu, expiredTime, startDelayTime, 1);
    }

    @MainThread
    public final int addCard(@NotNull RemoteViews updates, long expiredTime, long startDelayTime, int cardType) {
        if (!created) {
            Log.w("CardProvider", "addCard while not create");
            return 0;
        }
        return cardManager.addCard(this, updates, null, expiredTime, startDelayTime,cardType);
    }

    @MainThread
    public final void removeCard(int id) {
        if (!created) {
            Log.w("CardProvider", "removeCard while not create");
            return;
        }
        cardManager.removeCard(this, id);
    }

    @MainThread
    public final void removeAllCards() {
        if (!created) {
            Log.w("CardProvider", "removeProviderCards while not create");
            return;
        }
        cardManager.removeProviderCards(this);
    }

    @MainThread
    public final void updateCard(int cardId, @NotNull RemoteViews updates) {
        if (!created) {
            Log.w("CardProvider", "updateCard while not create");
            return;
        }
        cardManager.updateCard(this, cardId, updates, false,false);
    }

    @MainThread
    public final void updateCardPartial(int cardId, @NotNull RemoteViews updates) {
        if (!created) {
            Log.w("CardProvider", "updateCardPartial while not create");
            return;
        }
        cardManager.updateCard(this, cardId, updates, true,false);
    }

    @MainThread
    public final void updateCardPartialAnimated(int cardId, @NotNull RemoteViews updates) {
        if (!created) {
            Log.w("CardProvider", "updateCardAnimated while not create");
            return;
        }
        cardManager.updateCard(this, cardId, updates, true,true);
    }

    @MainThread
    public final void updateCardAnimated(int cardId, @NotNull RemoteViews updates) {
        if (!created) {
            Log.w("CardProvider", "updateCardAnimated while not create");
            return;
        }
        cardManager.updateCard(this, cardId, updates, false,true);
    }

    @MainThread
    public final void setCardMenu(int cardId, PopupMenuParams popupMenuParams) {
        if (!created) {
            Log.w("CardProvider", "setCardMenu while not create");
            return;
        }
        cardManager.setCardMenu(this, cardId, popupMenuParams);
    }

    @MainThread
    public final void changeCardsOrder(int[] cardIds, long[] expiredTimes, long[] startDelays) {
        if (!created) {
            Log.w("CardProvider", "changeCardsOrder while not create");
            return;
        }
        cardManager.changeCardsOrder(this, cardIds, expiredTimes, startDelays);
    }

    /**
     * The default returns false for every action.
     */
    protected boolean onCardAction(String cardUid, String action, long viewId, Intent intent) {
        return false;
    }

    public boolean isResumed() {
        return resumed;
    }
}
