/*
 * Adapts a list of game items into tiles and appends one trailing "more games" tile when that tile
 * is enabled and there are at least three items. getItemCount and getItemViewType decide whether
 * the extra tile exists, buildHolder turns view type 0 into a game holder and -1 into the more
 * tile, and bindItem fills each holder and attaches exposure callbacks. The adapter is its own
 * click listener, so onItemClick either opens the item's deep link or the card's center link and
 * reports the click. The exposed flag is shared between setCardItems and the more tile's
 * visibility callback, so the more tile's show event is reported once per data set.
 */
package com.meizu.flyme.quickcardsdk.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.meizu.flyme.quickcardsdk.widget.theme.ThemeGlideImageView;

import java.util.List;

public class GameOverAdapter extends BaseCardAdapter<CardItemModel> implements
		BaseCardAdapter.ClickListener<CardItemModel> {
	/**
	 * May stay null until setCardItems runs; the count, type and lookup methods all treat null as
	 * no items.
	 */
	private List<CardItemModel> cardItems;
	/**
	 * When false, no trailing more tile is added, whatever the item count.
	 */
	private boolean showMoreEnabled = true;
	/**
	 * Set once the more tile's show event has been reported; setCardItems clears it so that a new
	 * data set reports again.
	 */
	private boolean exposed = false;
	/**
	 * Color resource that bindItem applies to every play button background.
	 */
	private int colorRes;

	public GameOverAdapter(Context context, QuickCardModel model, int colorRes) {
		super(context, model);
		this.colorRes = colorRes;
		setClickListener(this);
	}

	public void setCardItems(List<CardItemModel> items) {
		this.cardItems = items;
		exposed = false;
		notifyDataSetChanged();
	}

	public boolean isExposed() {
		return exposed;
	}

	public void setExposed(boolean exposed) {
		this.exposed = exposed;
	}

	/**
	 * No notifyDataSetChanged here, so the caller must refresh the list for a changed count to
	 * appear.
	 */
	public void setShowMoreEnabled(boolean enabled) {
		this.showMoreEnabled = enabled;
	}

	@Override
	protected GameOverAdapter.ItemHolder buildHolder(ViewGroup parent,
			int viewType) {
		// Type 0 is a game tile and -1 is the more tile; any other type yields null.
		if (viewType == 0) {
			View inflateView = LayoutInflater.from(context).inflate(
					R.layout.entity_game_over_right_item_view, parent, false);
			return new GameItemViewHolder(inflateView, model);
		} else if (viewType == -1) {
			View inflateView = LayoutInflater.from(context).inflate(
					R.layout.entity_game_over_right_right_view, parent, false);
			return new GameOverViewHolder(inflateView);
		}
		return null;
	}

	@Override
	protected void bindItem(GameOverAdapter.ItemHolder holder, int position) {
		// getItem returns null at the more tile's position, and the holder checks below keep that
		// null from being used.
		CardItemModel model = getItem(position);
		if (holder instanceof GameItemViewHolder) {
			if (model != null) {
				final GameItemViewHolder gameHolder = (GameItemViewHolder) holder;
				((ThemeGlideImageView) gameHolder.iconView).load(model.getImage());
				gameHolder.memberView.setText(model.getPlayerNum());
				gameHolder.nameView.setText(model.getTitle());
				gameHolder.playView.setText(model.getButtonActionName());
				GradientDrawable drawable = (GradientDrawable) gameHolder.playView
						.getBackground();
				// Every bind retints the play button's background with colorRes, and that
				// background must be a GradientDrawable for the cast to succeed.
				drawable.setColor(context.getResources().getColor(colorRes));
				gameHolder.bindData(model, position);
				// For a game tile, only the background view is made the click target.
				gameHolder.attachClickTarget(gameHolder.bgView);
				final Exposable exposeLayout = gameHolder.exposeLayout;
				exposeLayout.setCardItemModel(model);
				// The exposure position is 1-based, so the item at position 0 reports 1.
				exposeLayout.setExposedPosition(position + 1);
				exposeLayout.reset();

				// Unlike the more tile's callback below, this callback keeps no record of earlier
				// exposures.
				exposeLayout.setRecyclerScrollListener(new ExposeScrollListener() {
					@Override
					public void onVisibilityChanged(int viewIsVisible) {
						if(ExposeHelper.getInstance().isViewExposable(exposeLayout)) {
							exposeLayout.exposeNormal();
						}
					}
				});
			}
		} else if (holder instanceof GameOverViewHolder) {
			GameOverViewHolder overHolder = (GameOverViewHolder) holder;
			// The whole root is the click target; bindData is never called for this tile, and
			// onItemClick never reads data for it.
			overHolder.attachClickTarget(overHolder.rootView);
			final Exposable exposeLayout = overHolder.exposeLayout;
			exposeLayout.reset();
			exposeLayout.setRecyclerScrollListener(new ExposeScrollListener() {
				@Override
				public void onVisibilityChanged(int viewIsVisible) {
					// The exposed check limits the show report to one call until setCardItems or
					// setExposed(false) clears the flag.
					if(!exposed && ExposeHelper.getInstance().isViewExposable(exposeLayout)) {
						StatsReporter.getInstance().reportMoreGameShow(GameOverAdapter.this.model);
						exposed = true;
					}
				}
			});
		}
	}

	@Override
	public int getItemViewType(int position) {
		// An empty or missing list maps to the more-tile type, although getItemCount reports 0 in
		// that case.
		if (cardItems == null || cardItems.isEmpty()) {
			return -1;
		}
		// Example: with 4 items and the tile enabled the count is 5, positions 0 to 3 are type 0,
		// and position 4 (equal to the size) is the more tile; with 2 items no tile is added.
		if (showMoreEnabled && cardItems.size() >= 3) {
			if (cardItems.size() == position) {
				return -1;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	@Override
	public int getItemCount() {
		// Adds one slot under the same condition that getItemViewType uses, so the two must change
		// together.
		return cardItems == null ? 0 : (showMoreEnabled && cardItems.size() >= 3 ? cardItems
				.size() + 1 : cardItems.size());
	}

	private CardItemModel getItem(int position) {
		if (position < 0) {
			return null;
		}
		// Returns null for the more tile: with 4 items, position 4 fails both position < 3 and
		// size > position. The position < 3 shortcut holds because the tile only exists with at
		// least three items.
		return (cardItems != null) ? ((!showMoreEnabled || position < 3 || cardItems
				.size() > position) ? cardItems.get(position) : null) : null;
	}

	@Override
	public void onItemClick(GameOverAdapter.ItemHolder holder, View view,
			CardItemModel data, int position) {
		if (holder instanceof GameItemViewHolder) {
			// The source channel is a cache key built from the card's long place id, and both
			// branches build it the same way.
			String cacheKey = QuickAppUtils.buildCacheKey(context,
					model.getLongPlaceId());
			QuickAppRequest request = new QuickAppRequest.Builder()
					.deepLink(data.getActionUrl()).sourceChannel(cacheKey)
					.build();
			// A game tile passes the item's minimum platform version, while the more tile below
			// passes whether the center link is a quick game package.
			QuickAppLauncher.launch(context, data.getMinPlatformVersion(),
					request);
			StatsReporter.getInstance().reportGameIconClick(model, data,
					position + 1);
		} else if (holder instanceof GameOverViewHolder) {
			String cacheKey = QuickAppUtils.buildCacheKey(context,
					model.getLongPlaceId());
			QuickAppRequest request = new QuickAppRequest.Builder()
					.deepLink(model.getCenter()).sourceChannel(cacheKey)
					.build();
			QuickAppLauncher.launch(context, request,
					QuickAppUtils.isQuickGamePackage(model.getCenter()));
			StatsReporter.getInstance().reportIconMoreGameClick(model);
		}
	}

	public class GameOverViewHolder extends ItemHolder {
		private Exposable exposeLayout;

		public GameOverViewHolder(View itemView) {
			super(itemView);
			exposeLayout = (Exposable) itemView
					.findViewById(R.id.container_game_item_over);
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

	/**
	 * Caches a tile's views. The exposure container receives the card model once at construction,
	 * and bindItem sets the item model on every bind.
	 */
	protected class GameItemViewHolder extends ItemHolder {
		// 曝光事件布局
		private Exposable exposeLayout;

		private ImageView iconView;
		private TextView nameView;
		private TextView memberView;
		private TextView playView;
        private View bgView;

		GameItemViewHolder(View itemView, QuickCardModel model) {
			super(itemView);
			exposeLayout = (Exposable) itemView
					.findViewById(R.id.container_game_item_icon);
			exposeLayout.setQuickCardModel(model);
			iconView = (ImageView) itemView
					.findViewById(R.id.img_game_item_icon);
			nameView = (TextView) itemView.findViewById(R.id.tv_game_item_name);
			memberView = (TextView) itemView
					.findViewById(R.id.tv_game_item_menber);
			playView = (TextView) itemView.findViewById(R.id.tv_game_item_play);
            bgView = itemView.findViewById(R.id.view_game_item_bg);
		}

		@Override
		public void release() {
			super.release();
		}
	}
}
