/*
 * Keeps a single video card whose content comes from a cached bean or from a network request.
 * onCreate calls onResume and initialises a statistics SDK on the main thread. On the default
 * single thread it then registers suggestion and network listeners, renders the cached bean or a
 * placeholder, and requests fresh data. A successful response is saved with the current time, and
 * onShow refetches only when that time is ten minutes or more away. A network-available event
 * refetches while the card is shown and it had no network or no data. Every render goes through
 * updateViews, which adds the card once and updates it afterwards.
 */
package com.meizu.assistant.ui.card;

import android.content.Context;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.manager.SwitchManager;
import com.meizu.assistant.api.manager.SuggestionManager;
import com.meizu.assistant.api.settings.MiGuVideoCardCache;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.location.RequestManager2;
import com.meizu.assistant.service.location.ResponseCallback;
import com.meizu.assistant.service.module.MiGuVideoCardBean;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.PhoneUtils;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.cardmanager.CardProvider;

import rx.functions.Action1;
import rx.functions.Func1;

public final class MiGuVideoCardProvider extends CardProvider implements SuggestionManager.SuggestionCallback {
    private static final String TAG = "MiGuVideoCardProvider";
    /**
     * Zero until the first addCard; updateViews treats any non-positive value as no card yet.
     */
    private int cardId;
    private MiGuVideoCardCache cache;
    /**
     * exposed follows onShow and onHide. noNetwork is set when the placeholder is built offline
     * and read by the network listener.
     */
    private boolean exposed, noNetwork;
    private NetworkStateListener networkListener;

    @Override
    protected void onCreate(Context context) {
        cache = ServiceLocator.getDataService().miGuVideoCardCache;

        // Calls onResume directly during creation; onDestroy mirrors it with onPause.
        onResume();

        // 静态SDK初始化
        RxJavaUtil.postRunOnMainThread(new Action1<Integer>() {
            @Override
            public void call(Integer ignored) {
                initStatisticsSdk();
            }
        });
        // loadCacheData only queues its read as a further task, while loadData starts the request
        // at once. The network response and the cached render are therefore not ordered relative
        // to each other.
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer ignored) {
                registerSuggestionListener();
                registerNetworkListener();
                loadCacheData();
                loadData();
            }
        });
    }

    /**
     * Runs on the main thread as posted from onCreate, passing the literal arguments unchanged
     * along with the device id and this package's name.
     */
    private void initStatisticsSdk() {
        Log.i(TAG, "initMiGuStaticsSdk");
        com.valrerex.analitics.sdk.AnaliticsSdk.initWithPname(getContext(),
                "SoaZZAtyR3tjEAtdL2RI4MUBBnGhaiXvjcKbRBpKOmkBkN56261MZu71bRx+LDQikCzEHhCakhYl\nYR6YIjjqu9rgP/Rmdb/xCu/r0GLDIYPBMqfBncW/73nSQabGsrG7p78xst10dcHsyEu1ttnJKueH\nF5lUNAsvkbOJiWRYCfbFO0hjEto8DcZ1S0XBIH0nOizwbqUg1gG3lXKDYYjlkbktnmOY8YeBMn7p\ntm00KUIUfc6TlAT/c0CLiUiDfENP1zrjocl8LhFIkbISzZNDo4MDxCAcJVRb7qemVFHcmxDn63cM\nsQ5e9ScKEQtvBJ8I+g4AQ9X9OO/C24PmEEZfk3/yeb/0AmKLIfTBUu8GhtB91O/y9UATSKkhgzI5\n/M0G4hqdc853MndPhgsD6keCh0u0rLKvSVB5sDeKewBQYcZm3JXb6tSOH1+ssdodvjFYrCe4MP13\nzadgbPOPwj6b9OzCvMVmBPmn0f769VKLl2/hlC+b0IvHU0C1QcPq+SPE", "APP_ID_PLACEHOLDER", "APP_KEY_PLACEHOLDER", PhoneUtils.getDeviceId(getContext()),
                getContext().getPackageName());
    }

    @Override
    protected void onShow() {
        exposed = true;
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer ignored) {
                // Math.abs makes a saved time in the future count as well. 600000 ms is ten
                // minutes: with a save at time t, a show at t+599999 ms does nothing and a show at
                // t+600000 ms reloads.
                if (Math.abs(cache.getExposedTime() - System.currentTimeMillis()) >= 600000L) {
                    Log.d(TAG, "exposed time reached, load data");
                    loadData();
                }
            }
        });
    }

    @Override
    protected void onHide() {
        exposed = false;
    }

    /**
     * Reads the cached bean on the default single thread and renders it. Without one it shows the
     * placeholder, which also records whether the network was down.
     */
    private void loadCacheData() {
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer ignored) {
                final MiGuVideoCardBean bean = cache.getMiGuVideoBean();
                if (bean != null) {
                    AssistantLog.debug(TAG, "loadCacheData");
                    renderBean(bean);
                } else {
                    showNoDataView();
                }
            }
        });
    }

    /**
     * Without a network nothing is requested and the current view stays, leaving a retry to the
     * network listener. On success a non-null bean is cached, the exposure time is reset to now
     * and the bean is rendered. A null bean or an error leaves the cache and the view as they
     * were.
     */
    private void loadData() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            RequestManager2.getInstance(getContext()).getMiGuVideoCard(WorkerScheduler.single,
                    new ResponseCallback<MiGuVideoCardBean>() {
                        @Override
                        public void onSuccess(int code, MiGuVideoCardBean bean) {
                            Reporter.report(TAG, "data:" + bean);
                            if (bean != null) {
                                cache.saveMiGuVideoBean(bean);
                                cache.setExposedTime(System.currentTimeMillis());
                                renderBean(bean);
                            }
                        }

                        @Override
                        public void onError(int code, Exception e) {
                            Log.w(TAG, "onFailed");
                        }
                    });
        }
    }

    private void showNoDataView() {
        // The Func1 builds the placeholder and the Action1 applies it through updateViews. Setting
        // noNetwork inside the Func1 lets the network listener know a reload is wanted.
        RxJavaUtil.postRunOnSingleObserveOnCard(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer ignored) {
                AssistantLog.debug(TAG, "update no data view");
                boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getContext());
                noNetwork = !isNetworkAvailable;
                return MiguVideoCard.buildPlaceholderCard(getContext(), isNetworkAvailable);
            }
        }, new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews views) {
                updateViews(views);
            }
        });
    }

    private void registerNetworkListener() {
        // The null check keeps repeated calls to a single registration; unregisterNetworkListener
        // clears the field so the listener can be registered again.
        if (networkListener == null) {
            networkListener = new NetworkStateListener();
            ServiceLocator.getBookingManager().addSwitchListener(networkListener);
        }
    }

    private void unregisterNetworkListener() {
        if (networkListener != null) {
            ServiceLocator.getBookingManager().removeSwitchListener(networkListener);
            networkListener = null;
        }
    }

    private void registerSuggestionListener() {
        ServiceLocator.getNotificationManager().addSuggestionListener(this);
    }

    private void unregisterSuggestionListener() {
        ServiceLocator.getNotificationManager().removeSuggestionListener(this);
    }

    @Override
    public void onSuggestion(String packageName, String extra, int type) {
        // Only this one package name triggers a re-render, and it uses the cache without making a
        // network request.
        if ("com.cmcc.valrerex".equals(packageName)) {
            loadCacheData();
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors the onResume call in onCreate; listener removal is posted to the same default
        // single thread used for registration.
        onPause();
        RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
            @Override
            public void call(Integer ignored) {
                unregisterSuggestionListener();
                unregisterNetworkListener();
            }
        });
    }

    private void renderBean(final MiGuVideoCardBean bean) {
        // The Func1 builds the card views from the bean and the Action1 applies them through
        // updateViews; the threads are left to RxJavaUtil.
        RxJavaUtil.postRunOnSingleObserveOnCard(new Func1<Integer, RemoteViews>() {
            @Override
            public RemoteViews call(Integer ignored) {
                return MiguVideoCard.buildCard(getContext(), bean);
            }
        }, new Action1<RemoteViews>() {
            @Override
            public void call(RemoteViews views) {
                updateViews(views);
            }
        });
    }

    private void updateViews(RemoteViews view) {
        // The first render of any kind adds the card and keeps its id. Every later render, whether
        // cached, fresh or placeholder, replaces the views of that same card.
        if (cardId <= 0) {
            cardId = addCard(view);
        } else {
            updateCard(cardId, view);
        }
    }

    /**
     * Receives network availability changes and posts the check to the default single thread. A
     * reload needs the network to be available, the card to be shown, and either an offline
     * placeholder or no cached bean. noNetwork is cleared first, so later events reload again only
     * while no bean is cached.
     */
    private final class NetworkStateListener implements SwitchManager.BoolCallback {
        @Override
        public void onBoolChanged(final boolean available) {
            // 可用 && 可见 && 之前无网或无数据
            RxJavaUtil.postRunOnSingleThreadDefault(new Action1<Integer>() {
                @Override
                public void call(Integer ignored) {
                    if (available && exposed && (noNetwork || cache.getMiGuVideoBean() == null)) {
                        noNetwork = false;
                        loadData();
                    }
                }
            });
        }
    }
}
