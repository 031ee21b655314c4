/*
 * Lets an ItemTouchHelper drag items of view type 2 in a RecyclerView laid out by a
 * LinearLayoutManager. It reports moves and drag end to an ItemMoveListener. Long-press drag and
 * swipe are both switched off, so a drag must be started explicitly, for example with
 * ItemTouchHelper.startDrag.
 */
package com.meizu.assistant.ui.listener;

import android.content.Context;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;
import flyme.support.v7.widget.helper.ItemTouchHelper;

/**
 * <p>
 * 处理RecyclerView中元素拖动事件的回调接口
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {
  private ItemMoveListener moveListener;

  private Context context;

  public ItemMoveCallback(Context context, ItemMoveListener switchRecyclerAdapter) {
    this.context = context;
    this.moveListener = switchRecyclerAdapter;
  }

  @Override
  public boolean isLongPressDragEnabled() {
    return false;
  }

  @Override
  public boolean isItemViewSwipeEnabled() {
    return false;
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    int layoutManagerOrientation;
    int dragFlags = 0;
    int swipeFlags = 0;
    // Do nothing for unknown view
    int viewType = viewHolder.getItemViewType();
    // Other view types get no movement flags and cannot be dragged.
    if (viewType != 2) {
      return 0;
    }

    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

    if (layoutManager instanceof LinearLayoutManager) {
      LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
      layoutManagerOrientation = linearLayoutManager.getOrientation();
    } else {
      // A layout manager that is not linear gets 0, which disables movement.
      return dragFlags;
    }
    // Drag follows the list orientation: up/down for vertical, left/right for horizontal. Swipe
    // flags are set across it, but isItemViewSwipeEnabled returns false.
    if (layoutManagerOrientation == LinearLayoutManager.VERTICAL) {
      dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
      swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
    } else {
      dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
      swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
    }
    return makeMovementFlags(dragFlags, swipeFlags);
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                        RecyclerView.ViewHolder target) {

    // Refusing targets of other types keeps a dragged item from passing over them. The adapter
    // positions of both holders go to the listener, and true tells ItemTouchHelper the move was
    // made.
    if (target.getItemViewType() != 2) {
      return false;
    }

    final int fromPosition = source.getAdapterPosition();
    final int toPosition = target.getAdapterPosition();
    moveListener.onItemMove(fromPosition, toPosition);
    return true;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

  }

  @Override
  public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    super.onSelectedChanged(viewHolder, actionState);
  }

  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // Notifies the listener after the base class resets the dragged view.
    super.clearView(recyclerView, viewHolder);
    moveListener.onItemClear(viewHolder);
  }
}
