package com.meizu.assistant.ui.listener;

import com.meizu.assistant.ui.adapter.StockManagerAdapter;

/**
 * Callbacks a card's list uses to report dismissal, item binding, errors and refresh requests back
 * to its owner.
 */
public interface CardActionListener {
  /**
   * dismiss card
   */
  void onDismiss();

  /**
   * item绑定完成
   * @param holder StockViewHolder
   * @param position 位置
   */
  void onItemBound(StockManagerAdapter.StockViewHolder holder, int position);

  /**
   * error
   * @param error error message
   */
  void onError(String error);

  /**
   * refresh
   * refresh data
   */
  void onRefresh();
}
