/*
 * Singleton implementation of the NativeBridge stub. It turns each incoming call from a host into
 * work on the card thread, routed to CardProviderManager, NewsFlowManager, AppRecommendManager,
 * UsageStatics, ActivityJump or an in-process LocalBroadcastManager broadcast. Every overridden
 * stub method except resolveIntent only posts a Runnable through postToWorker and returns at once,
 * so callers never wait for the work to finish. What each stub method does is set by its body
 * rather than its name; for example, addListener tears a host down through onHostDestroy.
 */
package com.meizu.assistant.ui.cardmanager;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.meizu.assistant.StockSettings;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.remote.NativeBridge;
import com.meizu.assistant.remote.NativeCallback;
import com.meizu.assistant.remote.data.SportsEventsLeagueBean;
import com.meizu.assistant.remote.data.SportsEventsTeamMatchBean;
import com.meizu.assistant.remote.data.StockBean;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.util.CtaUtil;
import com.meizu.assistant.tools.RxJavaUtil;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.activity.Flyme6GuideDialogActivity;
import com.meizu.assistant.ui.util.PendingIntentUtil;

import rx.functions.Action1;

public final class CardServiceImpl extends NativeBridge.NativeBridgeStub {

    /**
     * Holds only the Application, which lives as long as the process, so the static field does not
     * pin an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static CardServiceImpl instance;
    /**
     * Left null until a posted task first calls getCardManager.
     */
    private CardProviderManager cardManager;
    private final Application application;

    /**
     * Not synchronized; each caller in this class runs inside a Runnable posted by postToWorker.
     */
    private CardProviderManager getCardManager() {
        if (cardManager == null) {
            cardManager = CardProviderManager.getInstance(application);
        }
        return cardManager;
    }

    @Keep
    public synchronized static CardServiceImpl getInstance(Application application) {
        if (instance == null) {
            instance = new CardServiceImpl(application);
        }
        return instance;
    }

    private CardServiceImpl(Application application) {
        this.application = application;
    }

    /**
     * Adapts a Runnable to the Action1 callback that RxJavaUtil.postRunOnCardThread takes; the
     * Integer it receives is ignored.
     */
    private void postToWorker(Runnable action){
        RxJavaUtil.postRunOnCardThread(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                action.run();
            }
        });
    }

    /**
     * A NATIVE_BRIDGE action only triggers a NATIVE_BRIDGE_STARTED broadcast and never reaches the
     * card manager. Any other intent, including null, is passed to handleIntent on the card
     * thread.
     */
    final void onStartCommand(Intent intent, int flags, int startId) {
        Log.d(CardServiceImpl.class.getSimpleName(), "onStartCommand intent = " + intent);
        if (intent != null && "com.meizu.assistant.action.NATIVE_BRIDGE".equals(intent.getAction())) {
            Intent nativeBridgeStartIntent = new Intent("com.meizu.assistant.action.NATIVE_BRIDGE_STARTED");
            // FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at run time;
            // manifest-declared receivers are not started for it.
            nativeBridgeStartIntent.setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            application.sendBroadcast(nativeBridgeStartIntent);
        } else {
            postToWorker(new Runnable() {
                @Override
                public void run() {
                    getCardManager().handleIntent(intent);
                }
            });
        }
    }


    @Override
    public void addListenerWithPriority(final String from, final NativeCallback callback, final int position) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                Log.d(CardServiceImpl.class.getSimpleName(), "onHostCreate : " + from);
                getCardManager().onHostCreate(from, callback, position);
            }
        });
    }

    @Override
    public void addListener(final String from, final NativeCallback callback) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                Log.d(CardServiceImpl.class.getSimpleName(), "onHostDestroy : " + from);
                getCardManager().onHostDestroy(from, callback);
            }
        });
    }

    @Override
    public void setFlags(final String from, final boolean shouldBlock, final boolean needReport) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                Log.d(CardServiceImpl.class.getSimpleName(), "onHostResume : " + from);
                getCardManager().onHostResume(from, shouldBlock);
            }
        });
    }

    @Override
    public void cancel(final String from) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                Log.d(CardServiceImpl.class.getSimpleName(), "onHostPause : " + from);
                getCardManager().onHostPause(from);
            }
        });
    }

    @Override
    public void sendBundle(final String from, final Bundle param) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                Log.d(CardServiceImpl.class.getSimpleName(), "onCardPageEnter : " + from);
                getCardManager().onCardPageEnter(from, param);
            }
        });
    }

    @Override
    public void enable(final String from) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                Log.d(CardServiceImpl.class.getSimpleName(), "onCardPageLeave : " + from);
                getCardManager().onCardPageLeave(from);
            }
        });
    }

    @Override
    public void setAnimation(final String from, final String url, final boolean needCacheOnDisk, final boolean needCacheOnMemory, final float bitmapSizePercent) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                Reporter.report(CardServiceImpl.class.getSimpleName(), "requestRemoteImage : " + url);
                getCardManager().loadImage(from, url, needCacheOnDisk, needCacheOnMemory, bitmapSizePercent);
            }
        });
    }

    @Override
    public void setAlias(final String from, final String url) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                Reporter.report(CardServiceImpl.class.getSimpleName(), "cancelRequestRemoteImage : " + url);
                getCardManager().cancelImage(from, url);
            }
        });
    }

    @Override
    public void setLevel(final String cardUid, final int powerLevel, final boolean shouldPreGrowRoot) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                getCardManager().exposeCard(cardUid, powerLevel, shouldPreGrowRoot);
            }
        });
    }

    @Override
    public Intent resolveIntent(PendingIntent mIntent) {
        return PendingIntentUtil.getIntentFrom(mIntent);
    }

    @Override
    public void disable(final String itemId) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                Log.d(CardServiceImpl.class.getSimpleName(), "exposeNewsItem");
                NewsFlowManager.getInstance(application).onNewsItemClick(itemId);
            }
        });
    }

    @Override
    public void setEnabled(final String itemId, final boolean canShareApk) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                Log.d(CardServiceImpl.class.getSimpleName(), "onNewsItemClick");
                NewsFlowManager.getInstance(application).openNewsDetail(application, itemId, canShareApk);
            }
        });
    }

    @Override
    public void open(final String params) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                Log.d(CardServiceImpl.class.getSimpleName(), "onAdInstallBtnClick");
                NewsFlowManager.getInstance(application).onAdItemClick(params);
            }
        });
    }

    @Override
    public void close(final String params) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                Log.d(CardServiceImpl.class.getSimpleName(), "onAdClose");
                NewsFlowManager.getInstance(application).onAdIgnore(params);
            }
        });
    }

    @Override
    public void initialize() {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                Log.d(CardServiceImpl.class.getSimpleName(), "loadMoreNews");
                NewsFlowManager.getInstance(application).pullToRefresh();
            }
        });
    }

    @Override
    public void release() {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                Log.d(CardServiceImpl.class.getSimpleName(), "onNewsRefreshBtnClick");
                NewsFlowManager.getInstance(application).onRefreshButtonClick();
            }
        });
    }

    @Override
    public void setOptions(final Bundle args) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                if ("extra_launch_app_from_hot_news_card".equals(args.getString("assistant.extra.launch_quick_app_from"))) {
                    NewsFlowManager.getInstance(application).launchQuickApp(args);
                }
            }
        });
    }

    @Override
    public void setExtras(final Bundle extras) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                Log.d(CardServiceImpl.class.getSimpleName(), "exposeQuickGameItem");
                NewsFlowManager.getInstance(application).onRemoteMoreGameExposed(extras);
            }
        });
    }

    @Override
    public void setAliasIndex(final String pkgName, final String appName, final int menuType) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.meizu.assistant.action.ACTION_MINI_APP_DELETE_HISTORY");
                intent.putExtra("pkgName", pkgName);
                intent.putExtra("appName", appName);
                intent.putExtra("menuType", menuType);
                LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
            }
        });
    }

    @Override
    public void pause() {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.meizu.assistant.action.ACTION_RECOMMEND_MINI_APP_SWITCH");
                LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
            }
        });
    }

    @Override
    public void resume() {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                Log.d(CardServiceImpl.class.getSimpleName(), "exposeMiniAppCard");
                Intent intent = new Intent("com.meizu.assistant.action.ACTION_MINI_APP_CARD_EXPOSED");
                LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
            }
        });
    }

    @Override
    public void register(final String hotSearchTitle) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                Log.d(CardServiceImpl.class.getSimpleName(), "onHotSearchItemClick");
                Intent intent = new Intent("com.meizu.assistant.action.ACTION_HOT_SEARCH_ITEM_CLICK");
                intent.putExtra("assistant_extra.HOT_SEARCH_TITLE", hotSearchTitle);
                LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
            }
        });
    }

    @Override
    public void stop() {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                if (!CtaUtil.needShowCtaDialog(application)) {
                    return;
                }
                Log.i("CardServiceImpl", "showGuideDialog really");
                Intent intent = new Intent(application, Flyme6GuideDialogActivity.class);
                // Starting an activity from an Application context requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
            }
        });
    }

    @Override
    public void unregister(final String itemId) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                AppRecommendManager.getInstance(application).onAdItemClick(itemId);
            }
        });
    }

    @Override
    public void bind(final String itemId) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                AppRecommendManager.getInstance(application).onAdInstallClick(itemId);
            }
        });
    }

    @Override
    public void unbind(final String itemId) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                AppRecommendManager.getInstance(application).onAdExposed(itemId);
            }
        });
    }

    @Override
    public void setMode(final int pageId) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                UsageStatics.getInstance().reportNegativeScreenExpose(pageId);
            }
        });
    }

    @Override
    public void setParams(final Bundle arg) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                Log.d(CardServiceImpl.class.getSimpleName(), "onStockItemClick");
                StockBean stockBean = new StockBean();
                stockBean.fromBundle(arg);
                ActivityJump.openStockWeb(application,StockSettings.getStockKey(stockBean));
                ActivityJump.returnToAssistant(application);
                UsageStatics.getInstance().reportStockItemClick(stockBean.stockName);
            }
        });
    }

    @Override
    public void setState(final Bundle extras) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                Log.d(CardServiceImpl.class.getSimpleName(), "onSportsLeaguesItemClick");
                Intent intent = new Intent("com.meizu.assistant.action.SPORTS_LEAGUE_TAB_CHANGED");
                SportsEventsLeagueBean leagueBean = new SportsEventsLeagueBean();
                leagueBean.fromBundle(extras);
                intent.putExtra("extra_foucus_league_id", leagueBean.id);
                LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
                UsageStatics.getInstance().reportSportsTabClick();
            }
        });
    }

    @Override
    public void setData(final Bundle arg) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                Log.d(CardServiceImpl.class.getSimpleName(), "onSportsMatchItemClick");
                SportsEventsTeamMatchBean teamMatchBean = new SportsEventsTeamMatchBean();
                teamMatchBean.fromBundle(arg);
                ActivityJump.openCainiaoLogistics(application,teamMatchBean.h5Url, String.valueOf(teamMatchBean.id));
                UsageStatics.getInstance().reportSportsMatchClick();
            }
        });
    }
}
