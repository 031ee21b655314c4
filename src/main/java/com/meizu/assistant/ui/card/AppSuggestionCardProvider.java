/*
 * Shows a card of suggested apps from AppSuggestionManager and lets a broadcast toggle it between
 * folded and expanded. onCreate registers the fold receiver and this provider as the manager's
 * listener, reads the persisted fold state and renders cached suggestions. onStart asks the
 * manager for predictions, and each onSuggestionChanged call rebuilds the card. The fold state
 * lives in both the folded field and CardFoldSetting; toggleFold flips the persisted value and
 * copies it into the field. onDestroy unregisters both listeners.
 */
package com.meizu.assistant.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.meizu.assistant.AssistantApp;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.module.SuggestionAppBean;
import com.meizu.assistant.api.settings.CardFoldSetting;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.card2.MiniAppManager;
import com.meizu.assistant.ui.appsuggestion.AppSuggestionManager;
import com.meizu.assistant.ui.cardmanager.CardProvider;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class AppSuggestionCardProvider extends CardProvider implements AppSuggestionManager.AppSuggestionListener {
    /**
     * Time of the last accepted fold broadcast, used to drop repeats within 300 ms.
     */
    private long lastFoldTime;
    private int cardViewId;
    /**
     * Makes MiniAppManager.refresh run only on the first onStart of this provider instance.
     */
    private boolean started;
    /**
     * Mirrors the persisted fold state. onShow reads this field, while onSuggestionChanged rereads
     * the setting.
     */
    private boolean folded;

    @Override
    public void onCreate(Context context) {
        onResume();

        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                registerFoldReceiver();
                registerSuggestionListener();

                folded = ServiceLocator.getDataService().cardFoldSetting.isAppSuggestionFolded();
                loadSuggestions(true);
            }
        });
    }

    @Override
    protected void onStart() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // onStart never renders the cache. It only asks the manager to predict apps, and
                // the card changes only when the manager calls onSuggestionChanged.
                loadSuggestions(false);
                if (!started) {
                    started = true;
                    MiniAppManager.getInstance(AssistantApp.getInstance()).refresh();
                }
            }
        });
    }

    @Override
    protected void onShow() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // The shown broadcast goes out through LocalBroadcastManager, so only receivers in
                // this process get it. It is sent only while expanded and when the manager reports
                // that the app list changed.
                if (!folded && AppSuggestionManager.getInstance(getContext()).isAppListChanged()) {
                    Intent intent = new Intent("com.meizu.assistant.action.ACTION_APP_SUGGESTION_CARD_SHOWN");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        onPause();

        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                unregisterFoldReceiver();
                unregisterSuggestionListener();
            }
        });
    }

    private void registerFoldReceiver() {
        IntentFilter filter = new IntentFilter("AppSuggestionCard.ACTION_FOLD");
        getContext().registerReceiver(foldReceiver, filter);
    }

    private void unregisterFoldReceiver() {
        getContext().unregisterReceiver(foldReceiver);
    }

    private void registerSuggestionListener() {
        AppSuggestionManager.getInstance(getContext()).addListener(this);
    }

    private void unregisterSuggestionListener() {
        AppSuggestionManager.getInstance(getContext()).removeListener(this);
    }

    @Override
    public void onSuggestionChanged(final List<String> packageNames) {
        // Resolves the package names to beans through the PackageManager. A null bean list
        // produces no views and leaves the card unchanged; an empty list is not checked and is
        // rendered.
        RxJavaUtil.postRunOnSingleObserveOnCard(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                PackageManager pm = getContext().getPackageManager();
                List<SuggestionAppBean> beans =
                    AppSuggestionManager.getInstance(getContext()).getAppBeans(pm, packageNames, 8);
                if (beans != null) {
                    boolean isFolded = ServiceLocator.getDataService().cardFoldSetting.isAppSuggestionFolded();
                    return AppSuggestionCard.buildAppSuggestionView(getContext(), beans, isFolded);
                }
                return null;
            }
        }, new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews views) {
                if (views != null) {
                    updateSuggestionCard(views);
                }
            }
        });
    }

    @Override
    protected boolean onCardAction(String action, String data, long token, Intent intent) {
        ActivityJump.openSuggestionApps(getContext());
        return true;
    }

    /**
     * true renders the manager's stored list immediately, skipping a null or empty list; false
     * sends a prediction request instead.
     */
    private void loadSuggestions(boolean fromCache) {
        if (fromCache) {
            List<String> suggestions = AppSuggestionManager.getInstance(getContext()).getSuggestionApps();
            if (suggestions != null && suggestions.size() > 0) {
                onSuggestionChanged(suggestions);
            }
        } else {
            AppSuggestionManager.getInstance(getContext()).requestPredictApps(1000 * 60);
        }
    }

    /**
     * Adds the card once, with the hide-suggestion popup views as its second argument; later
     * rebuilds update it by id.
     */
    private void updateSuggestionCard(RemoteViews views) {
        if (cardViewId <= 0) {
            cardViewId = addCard(views, AppSuggestionCard.buildHideSuggestionPopup(getContext()), 0L, 0L);
        } else {
            updateCard(cardViewId, views);
        }
    }

    /**
     * Debounce example: with a broadcast accepted at t, one at t+200 ms is dropped (200 < 300) and
     * does not move lastFoldTime, so one at t+350 ms is accepted. A null intent is ignored.
     */
    private final BroadcastReceiver foldReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            long thisTime = System.currentTimeMillis();
            long interval = Math.abs(thisTime - lastFoldTime);
            if (interval < 300) {
                return;
            } else {
                lastFoldTime = thisTime;
            }
            toggleFold();
        }
    };

    /**
     * Reads the stored state rather than the field, flips it, persists it under the app-suggestion
     * key and updates the field. It then applies only the collapsed or expanded views with an
     * animated partial update.
     */
    private void toggleFold() {
        RxJavaUtil.postRunOnSingleObserveOnCard(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer integer) {
                CardFoldSetting foldSetting = ServiceLocator.getDataService().cardFoldSetting;
                boolean isFolded = foldSetting.isAppSuggestionFolded();
                folded = !isFolded;
                foldSetting.setFolded("key_app_suggestion_fold", folded);
                return AppSuggestionCard.buildCollapsedView(getContext(), folded);
            }
        }, new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews views) {
                updateCardPartialAnimated(cardViewId, views);
            }
        });
    }
}
