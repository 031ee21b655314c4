/*
 * Combines three kinds of rows in one list: embedded template views first, then game item rows,
 * then an optional header container at the very last position. getItemCount sums the three parts,
 * and getItemViewType picks 1 or 3 for templates (3 for banner cards), 2 for items and -2 for the
 * header; buildHolder and bindItem switch on these types. Each bind moves a template view into a
 * title container, so a template can sit in only one holder at a time. Exposure bookkeeping goes
 * through ExposeManager keyed by the card's package name, so setQuickCardModel has to run before
 * items are set.
 */
package com.meizu.flyme.quickcardsdk.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.internal.DisplayUtils;
import com.meizu.flyme.quickcardsdk.expose.ExposeManager;
import com.meizu.flyme.quickcardsdk.install.QuickAppLauncher;
import com.meizu.flyme.quickcardsdk.install.QuickAppUtils;
import com.meizu.flyme.quickcardsdk.stats.StatsReporter;
import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.CardType;
import com.meizu.flyme.quickcardsdk.models.QuickAppRequest;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.view.CombineTemplateView;
import com.meizu.flyme.quickcardsdk.view.creator.banner.BannerExposeState;
import com.meizu.flyme.quickcardsdk.widget.expose.Exposable;
import com.meizu.flyme.quickcardsdk.widget.theme.ThemeGlideImageView;

import java.util.ArrayList;
import java.util.List;

public class MultiCardAdapter extends BaseCardAdapter<CardItemModel> implements
		BaseCardAdapter.ClickListener<CardItemModel> {
	private boolean headerAdded = false;
	/**
	 * A single FrameLayout, 55dp high, reused as the header row; views passed to addHeaderView
	 * stack inside it.
	 */
	private FrameLayout headerContainer;
	/**
	 * Template views shown ahead of the items. CardViewHolder.release clears this list and sets it
	 * to null, which is why readers check it for null.
	 */
	private List<CombineTemplateView> combineViews = new ArrayList<>();
	private List<CardItemModel> cardItems = new ArrayList<>();
	private QuickCardModel cardModel;
	/**
	 * 0 means unset, and only a positive value tints the item buttons.
	 */
	private int backgroundColorRes;

	public MultiCardAdapter(Context context) {
		super(context);
		this.headerContainer = new FrameLayout(context);
		headerContainer.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(context,
						55f)));
		setClickListener(this);
	}

	public void setQuickCardModel(QuickCardModel cardModel) {
		this.cardModel = cardModel;
		// setCardItems depends on cardModel being set, because it registers each item's package
		// under this page.
		ExposeManager.getInstance().registerPage(cardModel.getPackageName());
	}

	public void setBackgroundColorRes(int colorRes) {
		this.backgroundColorRes = colorRes;
	}

	public void setCardItems(List<CardItemModel> items) {
		cardItems.clear();
		// Each item's package is registered under the card's page before the items are shown; with
		// no card model set, a non-empty list fails here.
		registerRpkPackages(items);
		cardItems.addAll(items);
		notifyDataSetChanged();
	}

	private void registerRpkPackages(List<CardItemModel> items) {
		for (CardItemModel item : items) {
			ExposeManager.getInstance().addPackage(cardModel.getPackageName(),
					item.getRpkPackageName());
		}
	}

	public void setCombineViews(List<CombineTemplateView> combineViews) {
		this.combineViews.clear();
		this.combineViews.addAll(combineViews);
		notifyDataSetChanged();
	}

	public void addHeaderView(View view) {
		// The flag stays true until removeHeaderView empties the container.
		headerAdded = true;
		headerContainer.addView(view);
		notifyDataSetChanged();
	}

	public void removeHeaderView(View view) {
		headerContainer.removeView(view);
		// The header row is dropped only when its last child view goes; removing one of several
		// views keeps the row.
		if (headerContainer.getChildCount() == 0) {
			headerAdded = false;
		}
		notifyDataSetChanged();
	}

	public void removeCombineViewFromParent(CombineTemplateView combineView) {
		if (combineViews == null || combineView == null
				|| combineView.getParent() == null) {
			return;
		}
		// A template is detached only from a LinearLayout that also holds other children; as a
		// sole child it stays where it is.
		if (((LinearLayout) combineView.getParent()).getChildCount() > 1) {
			((LinearLayout) combineView.getParent()).removeView(combineView);
		}
	}

	/**
	 * 释放资源
	 */
	public void clearItems() {
		// Without a card model nothing is cleared, and template views are kept either way.
		if (cardModel != null) {
			ExposeManager.getInstance().clearPage(cardModel.getPackageName());
			cardItems.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	protected MultiCardAdapter.ItemHolder buildHolder(ViewGroup parent,
			int viewType) {
		// Types 1 and 3 share the title container layout. -2 wraps the one shared header container
		// instead of inflating a layout, and unknown types yield null.
		switch (viewType) {
		case 1:
		case 3:
			View view = LayoutInflater.from(context).inflate(
					R.layout.multi_item_container_layout, parent, false);
			return new TitleViewHolder(view);
		case 2:
			View view2 = LayoutInflater.from(context).inflate(
					R.layout.multi_row_item_limitless_layout, parent, false);
			return new CardViewHolder(view2);
		case -2:
			return new ItemHolder(headerContainer);
		default:
			break;
		}
		return null;
	}

	@Override
	protected void bindItem(MultiCardAdapter.ItemHolder holder, int position) {
		switch (holder.getItemViewType()) {
		case 1:
			TitleViewHolder titleHolder = (TitleViewHolder) holder;
			// Templates come first, so for type 1 the adapter position is used directly as the
			// template index.
			if (combineViews != null && combineViews.get(position) != null) {
				CombineTemplateView innerView = combineViews.get(position);
				String title = innerView.getQuickCardModel().getName();
				if (innerView.getQuickCardModel().isShowName()
						&& !TextUtils.isEmpty(title)) {
					titleHolder.titleView.setVisibility(View.VISIBLE);
					titleHolder.titleView.setText(innerView.getQuickCardModel()
							.getName());
				} else {
					titleHolder.titleView.setVisibility(View.GONE);
				}
				// As in removeCombineViewFromParent, the template leaves a LinearLayout parent
				// only when that parent has other children.
				if (innerView.getParent() != null
						&& ((LinearLayout) innerView.getParent())
								.getChildCount() > 1) {
					((LinearLayout) innerView.getParent())
							.removeView(innerView);
				}
				// 删除旧的模板
				if (((ViewGroup) titleHolder.rootView).getChildCount() > 1) {
					((ViewGroup) titleHolder.rootView).removeViewAt(1);
				}
				// Only the first row gets the top gap, and every type except
				// MULTI_LIMITLESS_BOTTOM gets the bottom gap. For example, a
				// MULTI_LIMITLESS_BOTTOM row at position 0 gets only multi_title_dis_top, while a
				// later row of another type gets only multi_title_dis_bottom.
				CardType type = innerView.getQuickCardModel()
						.getCardStyleUniqueId();
				// 内部没有底部间隙
				if (CardType.MULTI_LIMITLESS_BOTTOM.equals(type)) {
					((ViewGroup) titleHolder.rootView)
							.setPadding(
									0,
									position == 0 ? context
											.getResources()
											.getDimensionPixelSize(
													R.dimen.multi_title_dis_top)
											: 0, 0, 0);
				} else {
					((ViewGroup) titleHolder.rootView)
							.setPadding(
									0,
									position == 0 ? context
											.getResources()
											.getDimensionPixelSize(
													R.dimen.multi_title_dis_top)
											: 0,
									0,
									context.getResources()
											.getDimensionPixelSize(
													R.dimen.multi_title_dis_bottom));
				}
				// 添加新的模板
				((ViewGroup) titleHolder.rootView).addView(innerView, 1);
			}
			break;
		case 2:
			CardViewHolder cardViewHolder = (CardViewHolder) holder;
			if (combineViews != null) {
				// Items follow the templates, so the position is shifted: with 2 templates,
				// position 5 reads cardItems index 3 and reports exposure position 4.
				position -= combineViews.size();
			}
			CardItemModel model = cardItems.get(position);
			if (model != null) {
				((ThemeGlideImageView) cardViewHolder.iconView).load(model.getImage());
				cardViewHolder.titleView.setText(model.getTitle());
				cardViewHolder.messageView.setText(model.getPlayerNum());
				cardViewHolder.message2View.setText(model.getDescription());
				cardViewHolder.buttonView.setText(model.getButtonActionName());
				cardViewHolder.exposeLayout.setQuickCardModel(cardModel);
				cardViewHolder.exposeLayout.setCardItemModel(model);
				cardViewHolder.exposeLayout.setExposedPosition(position + 1);
				cardViewHolder.exposeLayout.reset();
				// Each bind installs a new BannerExposeState keyed by the page and item package,
				// which is the same pair that registerRpkPackages registered.
				cardViewHolder.exposeLayout.setExposedAssistant(new BannerExposeState(
						cardModel.getPackageName(), model.getRpkPackageName()));
				GradientDrawable drawable = (GradientDrawable) cardViewHolder.buttonView
						.getBackground();
				// Skipped while the color is unset, which leaves the button's own background
				// color.
				if(backgroundColorRes > 0) {
                    drawable.setColor(context.getResources().getColor(
                            backgroundColorRes));
                }
				// The holder receives the item-relative index, not the adapter position.
				cardViewHolder.bindData(model, position);
				cardViewHolder.attachClickTarget(cardViewHolder.rootView);
			}
			break;
		case 3:
			TitleViewHolder bannerHolder = (TitleViewHolder) holder;
			// Unlike type 1, a banner is detached from any parent type unconditionally, and no
			// padding is applied.
			CombineTemplateView bannerView = combineViews.get(position);
			String bannerTitle = bannerView.getQuickCardModel().getName();
			if (bannerView.getQuickCardModel().isShowName()
					&& !TextUtils.isEmpty(bannerTitle)) {
				bannerHolder.titleView.setVisibility(View.VISIBLE);
				bannerHolder.titleView.setText(bannerView.getQuickCardModel()
						.getName());
			} else {
				bannerHolder.titleView.setVisibility(View.GONE);
			}
			// 删除旧的模板
			if (((ViewGroup) bannerHolder.rootView).getChildCount() > 1) {
				((ViewGroup) bannerHolder.rootView).removeViewAt(1);
			}
			// 添加新的模板
			if (bannerView.getParent() != null) {
				((ViewGroup) bannerView.getParent()).removeView(bannerView);
			}
			((ViewGroup) bannerHolder.rootView).addView(bannerView, 1);
			break;
		default:
			break;
		}
	}

	@Override
	public int getItemCount() {
		// Example: a header, 3 items and 2 templates give a count of 6.
		int size = headerAdded ? 1 : 0;
		if (cardItems != null) {
			size += cardItems.size();
		}
		if (combineViews != null) {
			size += combineViews.size();
		}
		return size;
	}

	@Override
	public int getItemViewType(int position) {
		// The header takes the last position, so with a count of 6, position 5 is type -2.
		if (headerAdded && position == getItemCount() - 1) {
			return -2;
		}
		// Positions below the template count are templates: banner cards map to 3 and all others
		// to 1.
		if (combineViews != null && position < combineViews.size()) {
			CombineTemplateView innerView = combineViews.get(position);
			if (CardType.MULTI_BANNER.equals(innerView.getQuickCardModel()
					.getCardStyleUniqueId())) {
				return 3;
			}
			return 1;
		}
		// All positions after the templates are item rows.
		return cardItems != null ? 2 : super
				.getItemViewType(position);
	}

	@Override
	public void onItemClick(MultiCardAdapter.ItemHolder holder, View view,
			CardItemModel data, int position) {
		// Only item rows launch, and only after a card model has been set; template, title and
		// header rows do nothing here.
		if (holder instanceof CardViewHolder && cardModel != null) {
			String cacheKey = QuickAppUtils.buildCacheKey(context,
					cardModel.getLongPlaceId());
			QuickAppRequest request = new QuickAppRequest.Builder()
					.deepLink(data.getActionUrl()).sourceChannel(cacheKey)
					.build();
			// The launch uses the item's minimum platform version, and the click report uses a
			// 1-based position.
			QuickAppLauncher.launch(context, data.getMinPlatformVersion(),
					request);
			StatsReporter.getInstance().reportGameIconClick(cardModel, data,
					position + 1);
		}
	}

	@Override
	public void release() {
		super.release();
		// Drops the header container after the base release has run.
		headerContainer = null;
	}

	public class CardViewHolder extends ItemHolder {
		// 曝光事件布局
		private final Exposable exposeLayout;
		private final ImageView iconView;
		private final TextView titleView;
		private final TextView messageView;
		private final TextView message2View;
		private final TextView buttonView;

		CardViewHolder(View itemView) {
			super(itemView);
			exposeLayout = (Exposable) itemView
					.findViewById(R.id.exposed_limitless_layout);
			iconView = (ImageView) itemView
					.findViewById(R.id.img_entity_row_icon);
			titleView = (TextView) itemView
					.findViewById(R.id.tv_entity_row_tittle);
			messageView = (TextView) itemView
					.findViewById(R.id.tv_entity_row_message);
			message2View = (TextView) itemView
					.findViewById(R.id.tv_entity_row_message2);
			buttonView = (TextView) itemView
					.findViewById(R.id.tv_item_row_btn);
		}

		@Override
		public void release() {
			super.release();
			if (exposeLayout != null) {
				exposeLayout.setExposedAssistant(null);
			}
			// Releasing any item holder also empties the adapter-wide template list and sets it to
			// null, after which the count and types ignore templates.
			if (combineViews != null) {
				combineViews.clear();
                combineViews = null;
			}
		}
	}

	public class TitleViewHolder extends ItemHolder {
		// 标题
		private final TextView titleView;

		TitleViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.tv_tittle);
		}
	}
}
