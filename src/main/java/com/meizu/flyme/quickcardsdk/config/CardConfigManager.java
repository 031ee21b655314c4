/*
 * Fills a CardTemplateConfig with layout, background, size, divider and placeholder settings for a
 * given card style. applyConfig first writes a full default set through defaultConfig and then
 * overrides part of it per CardCustomType, so any setting a style leaves alone keeps its default
 * rather than a value from an earlier call on the same config. Pixel sizes and the calendar
 * loading drawable are read from the context held by QuickCardManager, which must be available
 * before applyConfig runs. The class is a lazily created singleton whose only state is a style
 * field.
 */
package com.meizu.flyme.quickcardsdk.config;

import android.view.ViewGroup;

import com.meizu.flyme.quickcardsdk.QuickCardManager;
import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.models.CardCustomType;

public class CardConfigManager {
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CardConfigManager instance;
    /**
     * 卡片样式
     */
    private CardCustomType cardType = CardCustomType.FLYME_DEFAULT;

    public static CardConfigManager getInstance() {
        if (instance == null) {
            synchronized (CardConfigManager.class) {
                // Second check inside the lock: a thread that waited on the monitor finds the
                // instance another thread created and does not build a second one.
                if (instance == null) {
                    instance = new CardConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Writes every style-dependent setting into config, overwriting whatever it held. A null
     * cardCustomType passes defaultConfig and then throws NullPointerException at the enum switch.
     */
    public void applyConfig(CardTemplateConfig config, CardCustomType cardCustomType) {
        defaultConfig(config);

        switch (cardCustomType) {
            // Calendar style: two items per row, fixed pixel item and footer sizes from dimension
            // resources, a full-width container, its own header and footer, and -1 stored as the
            // divider layout in place of a layout id.
            case FLYME_CALENDAR:
                config.setHeaderLayout(R.layout.header_calendar_view);
                config.setContainerBackground(R.drawable.container_white_no_radius_bg);
                config.setSpanCount(2);
                config.setFooterLayout(R.layout.footer_calendar_item_view);
                config.setContainerPadding(QuickCardManager.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.card_calendar_container_padding));
                config.setItemWidth(QuickCardManager.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.card_calendar_entity_width));
                config.setItemHeight(QuickCardManager.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.card_calendar_entity_height));
                config.setFooterWidth(QuickCardManager.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.card_calendar_footer_width));
                config.setFooterHeight(QuickCardManager.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.card_calendar_footer_height));

                config.setContainerWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                config.setContainerHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                config.setDividerLayout(-1);

                //设置默认的图片
                config.setLoadingDrawable(QuickCardManager.getInstance().getContext().getDrawable(R.drawable.loading_pic_bg));
                config.setPlaceholderColor(R.color.firebrick_color);

                break;

            // News style keeps the default header, footer, span count and item sizes, and changes
            // only the container, the placeholder color and the divider flag.
            case FLYME_NEWS:
                config.setContainerBackground(R.drawable.container_white_no_radius_bg);
                config.setContainerWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                config.setContainerHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                config.setPlaceholderColor(R.color.blue_color);
                config.setDividerEnabled(false);
                break;

            // Game style only widens the container to the parent and swaps the background;
            // everything else stays at the defaults.
            case FLYME_GAME:
                config.setContainerBackground(R.drawable.container_white_no_radius_bg);
                config.setContainerWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                config.setContainerHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                break;

            // FLYME_DEFAULT and any other style keep exactly what defaultConfig wrote.
            default:

                break;
        }
    }

    /**
     * Resets every setting applyConfig may change, so values written for one style never carry
     * into the next call; here the container width is a fixed pixel dimension rather than
     * MATCH_PARENT.
     */
    private void defaultConfig(CardTemplateConfig templateConfig) {
        templateConfig.setHeaderLayout(R.layout.header_view);
        templateConfig.setContainerBackground(R.drawable.template_container_bg);
        templateConfig.setSpanCount(1);
        templateConfig.setFooterLayout(R.layout.footer_item_view);
        templateConfig.setContainerPadding(QuickCardManager.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.card_container_padding));
        templateConfig.setItemWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        templateConfig.setItemHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        templateConfig.setFooterWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        templateConfig.setFooterHeight(QuickCardManager.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.footer_container_height));
        templateConfig.setContainerWidth(QuickCardManager.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.template_container_width));
        templateConfig.setContainerHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        templateConfig.setDividerLayout(R.layout.divide_row_line);
        //设置默认的图片
        templateConfig.setLoadingDrawable(null);
        // The placeholder color is stored as a color resource id; resolving it to an actual color
        // is left to whoever reads the config.
        templateConfig.setPlaceholderColor(R.color.firebrick_color);
        templateConfig.setDividerEnabled(true);
    }

    /**
     * Returns the style field, initialized to FLYME_DEFAULT; applyConfig takes its style as an
     * argument and neither reads nor writes this field.
     */
    public CardCustomType getCardType() {
        return cardType;
    }
}
