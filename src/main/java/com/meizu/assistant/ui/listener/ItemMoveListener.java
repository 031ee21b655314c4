package com.meizu.assistant.ui.listener;

import flyme.support.v7.widget.RecyclerView;

/**
 * <p>
 * 对RecyclerView列表中的item进行拖动操作的监听器
 */
public interface ItemMoveListener {

  /**
   * item从列表的原来位置移动到新位置
   *
   * @param fromPosition 原来位置
   * @param toPosition   新位置
   */
  void onItemMove(int fromPosition, int toPosition);

  /**
   * item结束拖动, 结束手指操作item时的操作
   *
   * @param holder 当前view的viewHolder
   */
  void onItemClear(RecyclerView.ViewHolder holder);
}
