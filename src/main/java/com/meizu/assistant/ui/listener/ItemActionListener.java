package com.meizu.assistant.ui.listener;

import android.view.View;

import flyme.support.v7.widget.RecyclerView;

/**
 * RecyclerView列表中的点击事件回调监听器
 */
public interface ItemActionListener {

  /**
   * itemView点击事件
   * @param view itemView
   * @param position 位置
   */
  void onItemClick(View view, int position);

  /**
   * itemView长按事件
   * @param view itemView
   * @param holder viewHolder
   * @param position 位置
   */
  void onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);

  /**
   * 开关按钮切换事件
   * @param isChecked 是否选中
   * @param position 位置
   */
  void onStateChanged(boolean isChecked, int position);
}
