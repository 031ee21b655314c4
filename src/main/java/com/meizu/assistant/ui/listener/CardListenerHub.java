/*
 * Keeps a list of CardListener objects and forwards each dispatch call to all of them in
 * registration order. The copy-on-write list lets a listener add or remove listeners during a
 * dispatch without breaking the loop; the change takes effect from the next dispatch.
 */
package com.meizu.assistant.ui.listener;

import com.meizu.advertise.api.AdData;
import com.meizu.assistant.ui.cardmanager.NewsFlowManager;
import com.meizu.assistant.ui.module.ModuleItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CardListenerHub {
  public interface CardListener {
    /**
     * 卡片更新
     */
    void onCardsUpdated(List<ModuleItem> items, int oldSize);

    /**
     * 卡片信息加载完毕
     *
     * @param viewHolders 卡片信息
     */
    void onCardsLoaded(List<NewsFlowManager.RemoteViewsHolder> viewHolders);

    /**
     * 卡片位置更新
     */
    void onPositionChanged(int position);

    /**
     * 卡片位置移除
     */
    void onPositionRemoved(int position);

    /**
     * 广告加载
     */
    void onAdLoaded(String moduleId, AdData adData);
  }

  private final List<CardListener> listeners = new CopyOnWriteArrayList<CardListener>();

  /**
   * Ignores a listener already registered (compared by equals), so each one receives an event only
   * once.
   */
  public void addListener(CardListener l) {
    if (!listeners.contains(l)) {
      listeners.add(l);
    }
  }

  public void removeListener(CardListener l) {
    listeners.remove(l);
  }

  public void dispatchCardsUpdated(List<ModuleItem> items, int oldSize) {
    for (CardListener l : listeners) {
      l.onCardsUpdated(items, oldSize);
    }
  }

  public void dispatchCardsLoaded(List<NewsFlowManager.RemoteViewsHolder> viewHolders) {
    for (CardListener l : listeners) {
      l.onCardsLoaded(viewHolders);
    }
  }

  public void dispatchPositionChanged(int position) {
    for (CardListener l : listeners) {
      l.onPositionChanged(position);
    }
  }

  public void dispatchPositionRemoved(int position) {
    for (CardListener l : listeners) {
      l.onPositionRemoved(position);
    }
  }

  public void dispatchAdLoaded(String moduleId, AdData ad) {
    for (CardListener l : listeners) {
      l.onAdLoaded(moduleId, ad);
    }
  }
}
