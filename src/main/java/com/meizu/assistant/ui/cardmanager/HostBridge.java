/*
 * Sends card-host operations to the remote NativeCallback binders held in a BinderDeathRegistry,
 * filtered by the cookie each record carries. Each public method returns at once after posting a
 * Runnable to one static HandlerThread, so delivery happens off the caller's thread and in posting
 * order. Each Runnable walks registry.getCallbacks() by index, reading one record at a time under
 * the map's monitor and calling the binder outside it. A failure on one binder is logged and the
 * loop moves on, so the remaining binders still get the call.
 */
package com.meizu.assistant.ui.cardmanager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.ArrayMap;
import android.util.Log;
import android.widget.RemoteViews;

import com.meizu.assistant.remote.CardAidlInfo;
import com.meizu.assistant.remote.CardState;
import com.meizu.assistant.remote.NativeCallback;
import com.meizu.assistant.remote.PopupMenuParams;

import java.util.List;

public class HostBridge
{
    /**
     * Bound to the looper of the "HostBridge" thread started below; no code in this class quits
     * that thread.
     */
    private static final Handler handler;

    /**
     * Runs once when the class loads, so the thread and handler exist before any method can post
     * to them.
     */
    static
    {
        HandlerThread thread = new HandlerThread("HostBridge");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * 1、通过handler将代码块post到hostbridge的线程中执行
     * 2、BinderDeathRegistry有一个binder列表，每个binder都需要调用相应方法
     * 3、每个binder同时还有一个cookie，只有cardProviders为null或cookie在cardProviders中时才调用
     * 4、注意加锁同步
     */
    public static void addCard2(final BinderDeathRegistry<NativeCallback> registry, final List<String> cardProviders, final CardAidlInfo cardInfo)
    {
        // The arguments are captured as references: cardInfo is read when the Runnable runs, not
        // when addCard2 is called.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The map is fetched inside run, so binders registered or removed between posting
                // and running are reflected in the walk.
                ArrayMap<IBinder, BinderDeathRegistry<NativeCallback>.BinderDeathRecord> list = registry.getCallbacks();
                BinderDeathRegistry<NativeCallback>.BinderDeathRecord record;

                // The size is read outside the lock at each step. The re-check inside the
                // synchronized block catches a map that shrank after that test, leaving record
                // null so the index is skipped instead of valueAt throwing.
                for (int i = 0; i < list.size(); i++)
                {
                    record = null;
                    // The monitor is held only while reading one entry, so a slow or blocking
                    // remote call never runs with the map locked.
                    synchronized (list)
                    {
                        if (i < list.size())
                            record = list.valueAt(i);
                    }
                    // Records with no binder are skipped.
                    if (record == null || record.binder == null)
                        continue;
                    // A null cardProviders sends to every record; otherwise only records whose
                    // cookie is in the list. Example: with cardProviders ["a"] and records with
                    // cookies "a" and "b", only the "a" binder receives addCard.
                    if (cardProviders == null || cardProviders.contains(record.cookie))
                    {
                        // Catching Exception, which also covers RemoteException from a dead
                        // process, keeps the loop going; only the message is logged.
                        try
                        {
                            record.binder.addCard(cardInfo);
                        } catch (Exception e)
                        {
                            Log.w("HostBridge", "addCard Exception:" + e.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Same delivery and filtering as addCard2, but the whole cardInfo array goes to each matching
     * binder in one call, and every binder gets the same array reference.
     */
    public static void addOrUpdateCards2(final BinderDeathRegistry<NativeCallback> registry, final List<String> cardProviders, final CardAidlInfo[] cardInfo)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ArrayMap<IBinder, BinderDeathRegistry<NativeCallback>.BinderDeathRecord> list = registry.getCallbacks();
                BinderDeathRegistry<NativeCallback>.BinderDeathRecord record;

                for (int i = 0; i < list.size(); i++)
                {
                    record = null;
                    synchronized (list)
                    {
                        if (i < list.size())
                            record = list.valueAt(i);
                    }
                    if (record == null || record.binder == null)
                        continue;
                    if (cardProviders == null || cardProviders.contains(record.cookie))
                    {
                        try
                        {
                            record.binder.addOrUpdateCards(cardInfo);
                        } catch (Exception e)
                        {
                            Log.w("HostBridge", "addOrUpdateCards Exception:" + e.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends one card's RemoteViews and both change flags, as given, to each matching binder; the
     * same cardView object is passed to all of them.
     */
    public static void updateCard2(final BinderDeathRegistry<NativeCallback> registry, final List<String> cardProviders, final String cardProvider, final int cardId, final RemoteViews cardView, final boolean changeVisibility, final boolean changeWidth)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ArrayMap<IBinder, BinderDeathRegistry<NativeCallback>.BinderDeathRecord> list = registry.getCallbacks();
                BinderDeathRegistry<NativeCallback>.BinderDeathRecord record;

                for (int i = 0; i < list.size(); i++)
                {
                    record = null;
                    synchronized (list)
                    {
                        if (i < list.size())
                            record = list.valueAt(i);
                    }
                    if (record == null || record.binder == null)
                        continue;
                    if (cardProviders == null || cardProviders.contains(record.cookie))
                    {
                        try
                        {
                            record.binder.updateCard(cardProvider, cardId, cardView, changeVisibility, changeWidth);
                        } catch (Exception e)
                        {
                            Log.w("HostBridge", "updateCard Exception:" + e.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Filtering uses the cardProviders cookie list, not the cardProvider argument, so a null list
     * reaches every binder whatever cardProvider names.
     */
    public static void removeCard2(final BinderDeathRegistry<NativeCallback> registry, final List<String> cardProviders, final String cardProvider, final int cardId)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ArrayMap<IBinder, BinderDeathRegistry<NativeCallback>.BinderDeathRecord> list = registry.getCallbacks();
                BinderDeathRegistry<NativeCallback>.BinderDeathRecord record;

                for (int i = 0; i < list.size(); i++)
                {
                    record = null;
                    synchronized (list)
                    {
                        if (i < list.size())
                            record = list.valueAt(i);
                    }
                    if (record == null || record.binder == null)
                        continue;
                    if (cardProviders == null || cardProviders.contains(record.cookie))
                    {
                        try
                        {
                            record.binder.removeCard(cardProvider, cardId);
                        } catch (Exception e)
                        {
                            Log.w("HostBridge", "removeCard Exception:" + e.getMessage());
                        }
                    }
                }
            }
        });
    }

    public static void removeProviderCards2(final BinderDeathRegistry<NativeCallback> registry, final List<String> cardProviders, final String cardProvider)
    {
        // Unlike the other methods, a null cardProvider is rejected on the caller's thread before
        // anything is queued.
        if (cardProvider == null)
        {
            Log.w("HostBridge", "removeProviderCards cardProvider = null");
            return;
        }
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ArrayMap<IBinder, BinderDeathRegistry<NativeCallback>.BinderDeathRecord> list = registry.getCallbacks();
                BinderDeathRegistry<NativeCallback>.BinderDeathRecord record;

                for (int i = 0; i < list.size(); i++)
                {
                    record = null;
                    synchronized (list)
                    {
                        if (i < list.size())
                            record = list.valueAt(i);
                    }
                    if (record == null || record.binder == null)
                        continue;
                    if (cardProviders == null || cardProviders.contains(record.cookie))
                    {
                        try
                        {
                            record.binder.removeProviderCards(cardProvider);
                        } catch (Exception e)
                        {
                            Log.w("HostBridge", "removeProviderCards Exception:" + e.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * cardIds and cardOrder are passed through as given, once per matching binder. Only the
     * references are captured, so any change the caller makes to these arrays before the Runnable
     * runs is what the binders receive.
     */
    public static void changeCardsOrder2(final BinderDeathRegistry<NativeCallback> registry, final List<String> cardProviders, final String cardProvider, final int[] cardIds, final double[] cardOrder)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ArrayMap<IBinder, BinderDeathRegistry<NativeCallback>.BinderDeathRecord> list = registry.getCallbacks();
                BinderDeathRegistry<NativeCallback>.BinderDeathRecord record;

                for (int i = 0; i < list.size(); i++)
                {
                    record = null;
                    synchronized (list)
                    {
                        if (i < list.size())
                            record = list.valueAt(i);
                    }
                    if (record == null || record.binder == null)
                        continue;
                    if (cardProviders == null || cardProviders.contains(record.cookie))
                    {
                        try
                        {
                            record.binder.changeCardsOrder(cardProvider, cardIds, cardOrder);
                        } catch (Exception e)
                        {
                            Log.w("HostBridge", "changeCardsOrder Exception:" + e.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Same delivery as changeCardsOrder2 but with no provider argument; the id and order arrays go
     * to every matching binder.
     */
    public static void changeAllCardsOrder2(final BinderDeathRegistry<NativeCallback> registry, final List<String> cardProviders, final int[] cardIds, final double[] cardOrder)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ArrayMap<IBinder, BinderDeathRegistry<NativeCallback>.BinderDeathRecord> list = registry.getCallbacks();
                BinderDeathRegistry<NativeCallback>.BinderDeathRecord record;

                for (int i = 0; i < list.size(); i++)
                {
                    record = null;
                    synchronized (list)
                    {
                        if (i < list.size())
                            record = list.valueAt(i);
                    }
                    if (record == null || record.binder == null)
                        continue;
                    if (cardProviders == null || cardProviders.contains(record.cookie))
                    {
                        try
                        {
                            record.binder.changeAllCardsOrder(cardIds, cardOrder);
                        } catch (Exception e)
                        {
                            Log.w("HostBridge", "changeAllCardsOrder Exception:" + e.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Filters differently from the rest: one cardProvider is compared with each cookie using
     * equals, and null reaches every binder. Example: cardProvider "a" reaches only records whose
     * cookie equals "a".
     */
    public static void onRemoteImageFetched2(final BinderDeathRegistry<NativeCallback> registry, final String cardProvider, final String url, final Bitmap bitmap, final boolean succeed)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ArrayMap<IBinder, BinderDeathRegistry<NativeCallback>.BinderDeathRecord> list = registry.getCallbacks();
                BinderDeathRegistry<NativeCallback>.BinderDeathRecord record;

                for (int i = 0; i < list.size(); i++)
                {
                    record = null;
                    synchronized (list)
                    {
                        if (i < list.size())
                            record = list.valueAt(i);
                    }
                    if (record == null || record.binder == null)
                        continue;
                    if (cardProvider == null || cardProvider.equals(record.cookie))
                    {
                        try
                        {
                            record.binder.onRemoteImageFetched(url, bitmap, succeed);
                        } catch (Exception e)
                        {
                            Log.w("HostBridge", "onRemoteImageFetched Exception:" + e.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Filtering uses the cardProviders list, while provider and cardId only travel in the call.
     */
    public static void setCardMenu2(final BinderDeathRegistry<NativeCallback> registry, final List<String> cardProviders, final String provider, final int cardId, final PopupMenuParams menu)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ArrayMap<IBinder, BinderDeathRegistry<NativeCallback>.BinderDeathRecord> list = registry.getCallbacks();
                BinderDeathRegistry<NativeCallback>.BinderDeathRecord record;

                for (int i = 0; i < list.size(); i++)
                {
                    record = null;
                    synchronized (list)
                    {
                        if (i < list.size())
                            record = list.valueAt(i);
                    }
                    if (record == null || record.binder == null)
                        continue;
                    if (cardProviders == null || cardProviders.contains(record.cookie))
                    {
                        try
                        {
                            // The menu is converted to a Bundle inside the try for each binder, so
                            // a conversion failure is logged per binder instead of reaching the
                            // caller.
                            record.binder.setCardMenu(provider, cardId, PopupMenuParams.toBundle(menu));
                        } catch (Exception e)
                        {
                            Log.w("HostBridge", "setCardMenu Exception:" + e.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * cfg is captured by reference and read only when the Runnable runs, so the binders see its
     * state at delivery time.
     */
    public static void setConfig2(final BinderDeathRegistry<NativeCallback> registry, final List<String> cardProviders, final CardState cfg)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ArrayMap<IBinder, BinderDeathRegistry<NativeCallback>.BinderDeathRecord> list = registry.getCallbacks();
                BinderDeathRegistry<NativeCallback>.BinderDeathRecord record;

                for (int i = 0; i < list.size(); i++)
                {
                    record = null;
                    synchronized (list)
                    {
                        if (i < list.size())
                            record = list.valueAt(i);
                    }
                    if (record == null || record.binder == null)
                        continue;
                    if (cardProviders == null || cardProviders.contains(record.cookie))
                    {
                        try
                        {
                            // A new Bundle is filled for each binder, so no two receivers share
                            // one. A failure in saveToBundle is caught and logged like a remote
                            // failure.
                            Bundle p = new Bundle();
                            cfg.saveToBundle(p);
                            record.binder.setConfig(p);
                        } catch (Exception e)
                        {
                            Log.w("HostBridge", "setConfig Exception:" + e.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the same enabled flag to each matching binder, in posting order relative to the other
     * calls.
     */
    public static void setListViewAnimationEnable2(final BinderDeathRegistry<NativeCallback> registry, final List<String> cardProviders, final boolean enabled)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ArrayMap<IBinder, BinderDeathRegistry<NativeCallback>.BinderDeathRecord> list = registry.getCallbacks();
                BinderDeathRegistry<NativeCallback>.BinderDeathRecord record;

                for (int i = 0; i < list.size(); i++)
                {
                    record = null;
                    synchronized (list)
                    {
                        if (i < list.size())
                            record = list.valueAt(i);
                    }
                    if (record == null || record.binder == null)
                        continue;
                    if (cardProviders == null || cardProviders.contains(record.cookie))
                    {
                        try
                        {
                            record.binder.setListViewAnimationEnable(enabled);
                        } catch (Exception e)
                        {
                            Log.w("HostBridge", "setListViewAnimationEnable Exception:" + e.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the resumed flag to each matching binder. Because all methods share one handler, this
     * call lands after any card updates posted before it.
     */
    public static void setRecentTaskResumeState2(final BinderDeathRegistry<NativeCallback> registry, final List<String> cardProviders, final boolean resumed)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ArrayMap<IBinder, BinderDeathRegistry<NativeCallback>.BinderDeathRecord> list = registry.getCallbacks();
                BinderDeathRegistry<NativeCallback>.BinderDeathRecord record;

                for (int i = 0; i < list.size(); i++)
                {
                    record = null;
                    synchronized (list)
                    {
                        if (i < list.size())
                            record = list.valueAt(i);
                    }
                    if (record == null || record.binder == null)
                        continue;
                    if (cardProviders == null || cardProviders.contains(record.cookie))
                    {
                        try
                        {
                            record.binder.setRecentTaskResumeState(resumed);
                        } catch (Exception e)
                        {
                            Log.w("HostBridge", "setListViewAnimationEnable Exception:" + e.getMessage());
                        }
                    }
                }
            }
        });
    }
}
