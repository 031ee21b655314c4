/*
 * Builds a quick card view from up to three parts, a header, an entity body and a footer of
 * buttons, kept by key in a map shared between the view and its Builder. A Builder turns each
 * CardNode into a view with createItemView, and the caller registers the results with setHeader,
 * setEntity and setFooter. build2 then attaches them to the view from top to bottom. Body items
 * are rendered by CardTemplate creators from the default factory, and the view keeps each creator
 * it used. Button clicks are reported to StatsReporter and routed through handleAction, which
 * either follows an in-card link or launches a quick app by deep link.
 */
package com.meizu.flyme.quickcardsdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.flyme.quickcardsdk.QuickCardManager;
import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.card.CardItem;
import com.meizu.flyme.quickcardsdk.card.CardContainer2;
import com.meizu.flyme.quickcardsdk.card.CardNode;
import com.meizu.flyme.quickcardsdk.card.QuickCardBuilder.ButtonGroup;
import com.meizu.flyme.quickcardsdk.card.QuickCardBuilder.TextItem;
import com.meizu.flyme.quickcardsdk.internal.CardUrlUtil;
import com.meizu.flyme.quickcardsdk.internal.StringUtils2;
import com.meizu.flyme.quickcardsdk.internal.TextViewUtil;
import com.meizu.flyme.quickcardsdk.install.QuickAppLauncher;
import com.meizu.flyme.quickcardsdk.install.QuickAppUtils;
import com.meizu.flyme.quickcardsdk.stats.StatsReporter;
import com.meizu.flyme.quickcardsdk.models.CardButtonActionModel;
import com.meizu.flyme.quickcardsdk.models.CardCustomType;
import com.meizu.flyme.quickcardsdk.models.QuickAppRequest;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;
import com.meizu.flyme.quickcardsdk.presenter.BasePresenter;
import com.meizu.flyme.quickcardsdk.presenter.CardPresenter;
import com.meizu.flyme.quickcardsdk.cardcontext.holder.CardViewHolder;
import com.meizu.flyme.quickcardsdk.view.creator.CardViewCreatorFactory;
import com.meizu.flyme.quickcardsdk.view.creator.DefaultCardViewCreatorFactory;
import com.meizu.flyme.quickcardsdk.view.creator.card.CardTemplate;
import com.meizu.flyme.quickcardsdk.widget.rclayout.RCLinearLayout;
import com.meizu.flyme.quickcardsdk.widget.theme.ThemeGlideImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TemplateView extends BaseCardView {
    /**
     * Parts keyed "header", "entity" and "footer". It stays null until setViewMap or the
     * Builder(TemplateView) constructor supplies a map, so the getters below return null before
     * that.
     */
    private Map<String, View> viewMap;
    /**
     * Optional. When set, createItemView stores the header title, icon and arrow views, and every
     * button text and container, in it.
     */
    private CardViewHolder holder;
    /**
     * Grows by one creator per body item each time createItemView handles a CardContainer2;
     * nothing here clears it.
     */
    private List<CardTemplate> creators=new ArrayList<>();

    public TemplateView(Context context, AttributeSet attrs, QuickCardModel quickCardModel, CardCustomType type) {
        super(context, attrs, quickCardModel, type);
    }

    @Override
    protected BasePresenter createPresenter() {
        // handleAction casts cardPresenter to CardPresenter, which matches the type created here.
        return new CardPresenter(quickCardModel);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setViewMap(Map<String, View> viewMap) {
        this.viewMap = viewMap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns null both when no map is attached and when no header was registered.
     */
    public View getHeader() {
        if (viewMap != null) {
            return viewMap.get("header");
        }
        return null;
    }

    /**
     * The cast expects the footer to be a LinearLayout; a registered view of any other type makes
     * this throw ClassCastException.
     */
    public LinearLayout getFooter() {
        if (viewMap != null) {
            return (LinearLayout) viewMap.get("footer");
        }
        return null;
    }

    /**
     * Same lookup and cast rule as getFooter, for the entity body.
     */
    public LinearLayout getEntity() {
        if (viewMap != null) {
            return (LinearLayout) viewMap.get("entity");
        }
        return null;
    }

    /**
     * Returns the live map, not a copy, so Builder(TemplateView) writes straight into this view's
     * parts.
     */
    public Map<String, View> getBuildMap() {
        return viewMap;
    }

    public CardViewHolder getHolder() {
        return holder;
    }

    public void setHolder(CardViewHolder holder) {
        this.holder = holder;
    }
    public List<CardTemplate> getCreators(){
        return creators;
    }

    /**
     * Does nothing when StringUtils2 reports the action empty. Actions starting with "quickcard"
     * go to CardUrlUtil with the given model and this view's presenter. Any other action is
     * launched as a deep link through QuickAppLauncher with launchType, tagged with a source
     * channel built from the SDK context and the place id of this view's own quickCardModel, not
     * the model argument.
     */
    public void handleAction(Context context, String action, QuickCardModel model, int launchType) {
        if (!StringUtils2.isEmpty(action)) {
            if (action.startsWith("quickcard")) {
                CardUrlUtil.skipLink(action, model, (CardPresenter) cardPresenter);
            } else {
                QuickAppLauncher.launch(context, launchType, new QuickAppRequest.Builder().
                        deepLink(action).sourceChannel(QuickAppUtils.
                        buildCacheKey(QuickCardManager.getInstance().getContext(), quickCardModel.getLongPlaceId())).build());
            }
        }
    }

    /**
     * Uses -1 as the launch type; the button click listeners call this form.
     */
    public void handleAction(Context context, String action, QuickCardModel model) {
        handleAction(context, action, model, -1);
    }


    /**
     * Collects parts into the map and attaches them with build2. With no template view, as after
     * the no-argument constructor, build2 attaches nothing and returns null.
     */
    public static class Builder {
        private Map<String, View> viewMap;
        private TemplateView templateView;

        public Builder() {
            if (viewMap == null) {
                viewMap = new ConcurrentHashMap<>();
            }
        }

        /**
         * Reuses the view's existing map so parts registered by earlier builders are kept. When
         * the view has none, a ConcurrentHashMap is created and attached so the view's getters see
         * what this builder puts in.
         */
        public Builder(TemplateView templateView) {
            this.templateView = templateView;
            this.viewMap = templateView.getBuildMap();
            if (viewMap == null) {
                viewMap = new ConcurrentHashMap<>();
                templateView.setViewMap(viewMap);             //建立每个构建器的view管理器
            }
        }

        /**
         * Copies references only, so both builders share one map and one template view.
         */
        public Builder(Builder builder) {
            this.viewMap=builder.viewMap;
            this.templateView=builder.templateView;
        }

        /**
         * A null argument is ignored, so an earlier header is never cleared; a non-null view
         * replaces the previous one under the same key.
         */
        public Builder setHeader(View header) {
            if (header != null) {
                viewMap.put("header", header);
            }
            return this;
        }

        /**
         * Same rule as setHeader, for the "footer" key.
         */
        public Builder setFooter(View footer) {
            if (footer != null) {
                viewMap.put("footer", footer);
            }
            return this;
        }

        /**
         * Same rule as setHeader, for the "entity" key.
         */
        public Builder setEntity(View entity) {
            if (entity != null) {
                viewMap.put("entity", entity);
            }
            return this;
        }

        /**
         * Turns one CardNode into a view based on its runtime type and returns null for any other
         * type. The result is not attached anywhere; the caller passes it to a setter. It reads
         * the card config from templateView, so the builder must have been made from a view.
         */
        public View createItemView(final Context context, CardNode itemData) {

            if (itemData instanceof TextItem) {
                // Inflated with templateView as parent so layout params are generated, but not
                // attached, since attachToRoot is false.
                View header = LayoutInflater.from(context).inflate(templateView.getCardConfig().getHeaderLayout(), templateView, false);
                TextView tvHead = (TextView) header.findViewById(R.id.tv_header);
                ImageView imageHeader = (ImageView) header.findViewById(R.id.img_header);
                ImageView headerArrow = (ImageView) header.findViewById(R.id.img_header_arrow);
                tvHead.setText(((TextItem) itemData).getTitle());
                ((ThemeGlideImageView) imageHeader).loadImage(((TextItem) itemData).getIcon());
                // The header arrow is hidden in every header built here.
                headerArrow.setVisibility(View.GONE);

                // The holder gets references to these views so code holding it can restyle the
                // header later.
                if (templateView.getHolder() != null) {
                    templateView.getHolder().titleView = tvHead;
                    templateView.getHolder().iconView = imageHeader;
                    templateView.getHolder().expandIcon = headerArrow;
                }
                return header;
            } else if (itemData instanceof ButtonGroup) {
                RCLinearLayout buttonContainer = new RCLinearLayout(context);
                // Row size comes from the config's footer width and height.
                buttonContainer.setLayoutParams(new LinearLayout.LayoutParams(templateView.getCardConfig().getFooterWidth(),
                        templateView.getCardConfig().getFooterHeight()));
                buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
                List<CardButtonActionModel> buttonList = ((ButtonGroup) itemData).getButtons();
                // A null or empty button list yields no footer at all, so the caller gets null.
                if (buttonList != null && !buttonList.isEmpty()) {
                    int listSize = buttonList.size();
                    int index = 0;
                    for (final CardButtonActionModel button : ((ButtonGroup) itemData).getButtons()) {
                        RelativeLayout footer = (RelativeLayout) LayoutInflater.from(context).
                                inflate(templateView.getCardConfig().getFooterLayout(), buttonContainer, false);
                        TextView footerText = (TextView) footer.findViewById(R.id.tv_footer_item);
                        LinearLayout footerContainer = (LinearLayout) footer.findViewById(R.id.ll_footer_container);
                        if (templateView.getHolder() != null) {
                            templateView.getHolder().buttonTexts.add(footerText);
                            templateView.getHolder().buttonViews.add(footerContainer);
                        }
                        // Zero width with weight 1 splits the row equally: with three buttons,
                        // each takes a third of the row width.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                        footer.setLayoutParams(params);
                        TextViewUtil.setColoredText(footerText, button.getActionName());
                        // The listener captures this button, so each click opens the URL of the
                        // button it belongs to. It reports the click first when a StatsReporter
                        // instance exists.
                        footerContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (StatsReporter.getInstance() != null) {
                                    StatsReporter.getInstance()
                                            .reportClickQuickCard(null, templateView.getQuickCardModel(), "click_button_action");
                                }
                                templateView.handleAction(context, button.getActionUrl(), templateView.getQuickCardModel());
                            }
                        });

                        buttonContainer.addView(footer);
                        // the last button (or a single one) has no divider after it
                        if (listSize == 1) {
                            footer.findViewById(R.id.divide_column_line).setVisibility(View.GONE);
                        } else {
                            // For example, with three buttons, indices 0 and 1 keep their divider
                            // and index 2 hides it.
                            if (index == listSize - 1) {
                                footer.findViewById(R.id.divide_column_line).setVisibility(View.GONE);
                            }
                        }
                        //设置选择器
                        footerContainer.setBackground(context.getDrawable(R.drawable.button_click_no_radius_bg));
                        // index tracks the position in the list so the last button can be found.
                        index++;
                    }
                    // Rounding is applied after all buttons are added, so it shapes the whole row
                    // rather than each button.
                    applyBottomRound(context, buttonContainer);
                    return buttonContainer;
                } else {
                    return null;
                }
            } else if (itemData instanceof CardContainer2) {
                //展示卡片内容
                CardViewCreatorFactory cardViewCreatorFactory = DefaultCardViewCreatorFactory.getInstance();
                // Sized from the config's item width and height; children stack vertically.
                RCLinearLayout rcLayout = new RCLinearLayout(context);
                rcLayout.setLayoutParams(new LinearLayout.LayoutParams(templateView.getCardConfig().getItemWidth(),
                        templateView.getCardConfig().getItemHeight()));
                rcLayout.setOrientation(LinearLayout.VERTICAL);
                applyTopRound(context, rcLayout);
                List<CardItem> builderList = ((CardContainer2) itemData).getItems();
                if (builderList != null) {
                    for (CardItem customItem : builderList) {
                        // A new creator is requested for every item, all from the same card model,
                        // and kept on the view through getCreators.
                        CardTemplate creator = cardViewCreatorFactory.createCreator(templateView.getQuickCardModel());
                        templateView.getCreators().add(creator);
                        // Each creator builds its item view with the container and template view
                        // passed in, and the results are appended in list order.
                        rcLayout.addView(creator.createView(context,customItem,rcLayout,templateView));
                    }
                }
                return rcLayout;
            }
            return null;
        }
        /**
         * Attaches header, entity and footer to the view in that order, skipping missing parts. A
         * part that already has a parent is skipped, so calling build2 again after adding parts
         * attaches only the new ones instead of failing in addView with IllegalStateException.
         */
        public TemplateView build2(Context context) {
            if (templateView != null) {
                templateView.setOrientation(LinearLayout.VERTICAL);
                templateView.setGravity(Gravity.CENTER);
                if (viewMap.get("header") != null) {
                    if (viewMap.get("header").getParent() == null) {
                        templateView.addView(viewMap.get("header"));
                    }
                }
                if (viewMap.get("entity") != null) {
                    if (viewMap.get("entity").getParent() == null) {
                        templateView.addView(viewMap.get("entity"));
                        // The divider goes at the end of the entity only when a footer is already
                        // registered and the config's divider layout is not -1. It is added only
                        // on the call that first attaches the entity.
                        if (viewMap.get("footer") != null && (templateView.getCardConfig().getDividerLayout() != -1)) {
                            //新增一个间隔条
                            View line = LayoutInflater.from(context).inflate(templateView.getCardConfig().getDividerLayout(),
                                    templateView, false);
                            ((LinearLayout) viewMap.get("entity")).addView(line);
                        }
                    }
                }
                if (viewMap.get("footer") != null) {
                    if (viewMap.get("footer").getParent() == null) {
                        templateView.addView(viewMap.get("footer"));
                    }
                }
            }
            // Returns the view given to the builder, or null when none was given.
            return templateView;
        }
        /**
         * FLYME_DEFAULT turns corner rounding off. FLYME_CALENDAR rounds only the top corners with
         * radius 6 and drops the background. Other types leave the container as it is.
         */
        private void applyTopRound(Context context,RCLinearLayout buttonContainer){
            switch (templateView.getCardConfig().getCustomType()) {
                case FLYME_DEFAULT:
                    buttonContainer.setRound(false);
                    break;
                case FLYME_CALENDAR:
                    buttonContainer.setRound(true);
                    buttonContainer.setClipBackground(false);
                    buttonContainer.setBackground(null);
                    buttonContainer.setTopLeftRadius(6);
                    buttonContainer.setTopRightRadius(6);
                    break;
                default:
                    break;
            }
        }
        /**
         * FLYME_DEFAULT rounds the bottom corners with the template_container_bg_radius dimension
         * and no background. FLYME_CALENDAR sets the calendar footer drawable, clips it and rounds
         * the bottom corners with radius 6. Other types leave the row as it is.
         */
        private void applyBottomRound(Context context,RCLinearLayout buttonContainer){
            switch (templateView.getCardConfig().getCustomType()) {
                case FLYME_DEFAULT:
                    buttonContainer.setRound(true);
                    buttonContainer.setClipBackground(false);
                    buttonContainer.setBackground(null);
                    buttonContainer.setBottomLeftRadius(context.getResources().getDimensionPixelSize(R.dimen.template_container_bg_radius));
                    buttonContainer.setBottomRightRadius(context.getResources().getDimensionPixelSize(R.dimen.template_container_bg_radius));
                    break;
                case FLYME_CALENDAR:
                    buttonContainer.setRound(true);
                    buttonContainer.setClipBackground(true);
                    buttonContainer.setBackground(context.getDrawable(R.drawable.footer_calendar_bg));
                    buttonContainer.setBottomLeftRadius(6);
                    buttonContainer.setBottomRightRadius(6);
                    break;
                default:
                    break;
            }
        }

    }
}
