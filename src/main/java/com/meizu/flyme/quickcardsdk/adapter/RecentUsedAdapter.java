/*
 * Shows recently used quick apps as icon tiles and launches the chosen one by package name. Data
 * enters through setCardItems, which replaces the list and refreshes everything, or through
 * updateCardItems, which diffs the old list against the new one with DiffUtil and dispatches only
 * the changes. bindItem makes each icon the click target and attaches exposure reporting. Because
 * the adapter is its own click listener, onItemClick builds the launch request and reports the
 * click.
 */
package com.meizu.flyme.quickcardsdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.install.QuickAppLauncher;
import com.meizu.flyme.quickcardsdk.install.QuickAppUtils;
import com.meizu.flyme.quickcardsdk.stats.StatsReporter;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickAppRequest;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.view.expose.ExposeHelper;
import com.meizu.flyme.quickcardsdk.widget.expose.Exposable;
import com.meizu.flyme.quickcardsdk.widget.expose.ExposeScrollListener;
import com.meizu.flyme.quickcardsdk.widget.expose.ExposedRelativeLayout;
import com.meizu.flyme.quickcardsdk.widget.theme.ThemeGlideImageView;

import java.util.ArrayList;
import java.util.List;

public class RecentUsedAdapter extends BaseCardAdapter<CardItemModel> implements
		BaseCardAdapter.ClickListener<CardItemModel> {
	/**
	 * An owned list that is never null; its contents are replaced in place rather than the
	 * reference being swapped.
	 */
	private List<CardItemModel> cardItems = new ArrayList<>();

	public RecentUsedAdapter(Context context, QuickCardModel model) {
		super(context, model);
		setClickListener(this);
	}

	public void setCardItems(List<CardItemModel> cardItems) {
		this.cardItems.clear();
		this.cardItems.addAll(cardItems);
		notifyDataSetChanged();
	}

	public void updateCardItems(List<CardItemModel> cardItems) {
		// With nothing shown yet there is nothing to diff, so a full refresh is used.
		if (this.cardItems.size() == 0) {
			setCardItems(cardItems);
		} else {
			// The diff runs synchronously against this.cardItems before the list is cleared, so
			// the callback still sees the old contents. The list is replaced before dispatch so
			// that the adapter's count matches the new list when the notifications arrive.
			android.support.v7.util.DiffUtil.DiffResult result = android.support.v7.util.DiffUtil.calculateDiff(new CardItemDiffCallback(this.cardItems,
					cardItems));
			this.cardItems.clear();
			this.cardItems.addAll(cardItems);
			result.dispatchUpdatesTo(this);
		}
	}

	public class CardItemDiffCallback extends android.support.v7.util.DiffUtil.Callback {

		private List<CardItemModel> oldList;
		private List<CardItemModel> newList;

		CardItemDiffCallback(List<CardItemModel> oldList,
				List<CardItemModel> newList) {
			this.oldList = oldList;
			this.newList = newList;
		}

		@Override
		public int getOldListSize() {
			// A null list counts as size 0.
			return oldList == null ? 0 : oldList.size();
		}

		@Override
		public int getNewListSize() {
			return newList == null ? 0 : newList.size();
		}

		@Override
		public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
			// Identity and contents both use equals, so an item that differs is reported as a
			// removal plus an insertion, never as an in-place change.
			return oldList.get(oldItemPosition).equals(
					newList.get(newItemPosition));
		}

		@Override
		public boolean areContentsTheSame(int oldItemPosition,
				int newItemPosition) {
			return oldList.get(oldItemPosition).equals(
					newList.get(newItemPosition));
		}
	}

	@Override
	protected RecentUsedAdapter.ItemHolder buildHolder(ViewGroup parent,
			int viewType) {
		// Every view type uses the same layout and holder.
		View inflateView = LayoutInflater.from(context).inflate(
				R.layout.multi_recent_used_item_view, parent, false);
		return new RecentUsedViewHolder(inflateView, model);
	}

	@Override
	protected void bindItem(RecentUsedAdapter.ItemHolder holder, int position) {
		RecentUsedViewHolder usedHolder = (RecentUsedViewHolder) holder;
		((ThemeGlideImageView) usedHolder.iconView).load(cardItems.get(position).getImage());
		usedHolder.bindData(cardItems.get(position), position);
		// Only the icon receives clicks.
		usedHolder.attachClickTarget(usedHolder.iconView);
		final Exposable exposeLayout = usedHolder.exposeLayout;
		exposeLayout.setCardItemModel(cardItems.get(position));
		// The exposure position is 1-based, so position 0 reports 1.
		exposeLayout.setExposedPosition(position + 1);
		exposeLayout.reset();
		exposeLayout.setRecyclerScrollListener(new ExposeScrollListener() {
			@Override
			public void onVisibilityChanged(int viewIsVisible) {
				if(ExposeHelper.getInstance().isViewExposable(exposeLayout)) {
					exposeLayout.exposeNormal();
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return cardItems != null ? cardItems.size() : 0;
	}

	@Override
	public void onItemClick(RecentUsedAdapter.ItemHolder holder, View view,
			CardItemModel data, int position) {
		// An item type of 1 marks the launch request as a game.
		boolean isGame = data.getType() == 1;
		String cacheKey = QuickAppUtils.buildCacheKey(context,
				model.getLongPlaceId());
		QuickAppRequest request = new QuickAppRequest.Builder()
				.packageName(data.getRpkPackageName())
				.launchEntry(cacheKey).game(isGame).build();
		// The launch flag comes from the card's center link, not from the item.
		QuickAppLauncher.launch(context, request,
				QuickAppUtils.isQuickGamePackage(model.getCenter()));
		StatsReporter.getInstance().reportGameIconClick(model, data,
				position + 1);
	}

	public class RecentUsedViewHolder extends ItemHolder {

		// 曝光事件布局
		private Exposable exposeLayout;

		private ImageView iconView;

		RecentUsedViewHolder(View itemView, QuickCardModel model) {
			super(itemView);
			// The item view itself must be an ExposedRelativeLayout, because it serves as the
			// exposure container.
			exposeLayout = (ExposedRelativeLayout) itemView;
			exposeLayout.setQuickCardModel(model);
			iconView = (ImageView) itemView.findViewById(R.id.img_recent_used);
		}

		@Override
		public void release() {
			super.release();
			// Detaches the visibility callback that bindItem attached.
			if (exposeLayout != null) {
				exposeLayout.setRecyclerScrollListener(null);
			}
		}
	}
}
