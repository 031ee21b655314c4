package com.meizu.assistant.ui.listener;

import flyme.support.v7.widget.RecyclerView;

/**
 * item拖动过程监听
 * <p>
 */
public interface DragStateListener {

  /**
   * item拖动开始
   */
  void onDragStarted();

  /**
   * item 结束拖动
   *
   * @param holder 拖动view的holder
   */
  void onDragEnded(RecyclerView.ViewHolder holder);
}
