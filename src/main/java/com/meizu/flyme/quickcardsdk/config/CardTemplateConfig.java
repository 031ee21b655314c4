/*
 * Holds the layout ids, background, span count, sizes, divider and placeholder settings used to
 * build one card. Field initializers set first values, some read from QuickCardManager's context,
 * and the constructor then passes the object to CardConfigManager.applyConfig, which overwrites
 * most of them for the given CardCustomType. Width and height values are either pixel sizes or the
 * negative LayoutParams constants MATCH_PARENT and WRAP_CONTENT. The five item layouts have no
 * setters, so every style shares them.
 */
package com.meizu.flyme.quickcardsdk.config;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.meizu.flyme.quickcardsdk.QuickCardManager;
import com.meizu.flyme.quickcardsdk.R;
import com.meizu.flyme.quickcardsdk.models.CardCustomType;

/**
 * 卡片配置
 * <p>
 * 卡片的一些基础属性
 */
public class CardTemplateConfig {
    /**
     * 卡片头部布局
     */
    private int headerLayout = R.layout.header_view;

    /**
     * 左图右文布局
     */
    private int imageLeftLayout = R.layout.entity_row_item_image_left_view;

    /**
     * 右图左文布局
     */
    private int imageRightLayout = R.layout.entity_row_item_image_right_view;

    /**
     * 方块形图标布局
     */
    private int squareItemLayout = R.layout.entity_column_square_item_view;

    /**
     * 长方形图标布局
     */
    private int rectangleItemLayout = R.layout.entity_column_rectangle_item_view;

    /**
     * 带图的布局
     */
    private int imageItemLayout = R.layout.entity_image_item_view;

    /**
     * 卡片底部布局
     */
    private int footerLayout = R.layout.footer_item_view;

    /**
     * 卡片背景
     */
    private int containerBackground = R.drawable.template_container_bg;

    /**
     * 跨度，默认是1
     */
    private int spanCount = 1;

    /**
     * 卡片宽度
     */
    private int containerWidth = QuickCardManager.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.template_container_width);

    /**
     * 卡片高度
     */
    private int containerHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * 卡片padding
     */
    private int containerPadding = QuickCardManager.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.card_container_padding);

    /**
     * 卡片每一项的宽
     */
    private int itemWidth = ViewGroup.LayoutParams.MATCH_PARENT;

    /**
     * 卡片每一项的高
     */
    private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * 底部布局的宽度
     */
    private int footerWidth = ViewGroup.LayoutParams.MATCH_PARENT;

    /**
     * 底部布局的高度
     */
    private int footerHeight = QuickCardManager.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.footer_container_height);

    /**
     * 卡片分割线布局
     */
    private int dividerLayout = R.layout.divide_row_line;

    /**
     * 图片为空时的占位图片
     */
    private Drawable loadingDrawable = null;

    /**
     * 占位颜色
     */
    private int placeholderColor = R.color.firebrick_color;

    /**
     * 是否显示分割线
     */
    private boolean dividerEnabled = true;

    /**
     * Style this config was built for; set once in the constructor and, lacking a setter, not
     * changed afterwards.
     */
    private CardCustomType customType;

    /**
     * Construction needs QuickCardManager to hold a context, because both the field initializers
     * and applyConfig read dimension resources from it.
     */
    public CardTemplateConfig(CardCustomType customType) {
        this.customType = customType;
        // Runs after all field initializers, so the style-specific values replace the initial
        // ones; applyConfig only calls setters on the object it receives.
        CardConfigManager.getInstance().applyConfig(this, customType);
    }

    public CardCustomType getCustomType() {
        return customType;
    }

    /**
     * Either a pixel width or a LayoutParams constant: a fixed dimension for the default style,
     * MATCH_PARENT for the calendar, news and game styles.
     */
    public int getContainerWidth() {
        return containerWidth;
    }

    public void setContainerWidth(int containerWidth) {
        this.containerWidth = containerWidth;
    }

    public int getContainerHeight() {
        return containerHeight;
    }

    public void setContainerHeight(int containerHeight) {
        this.containerHeight = containerHeight;
    }

    public int getHeaderLayout() {
        return headerLayout;
    }

    public void setHeaderLayout(int headerLayout) {
        this.headerLayout = headerLayout;
    }

    public int getFooterLayout() {
        return footerLayout;
    }

    public void setFooterLayout(int footerLayout) {
        this.footerLayout = footerLayout;
    }

    /**
     * The item layout getters return fixed resource ids that no setter or style in
     * CardConfigManager changes.
     */
    public int getImageItemLayout() {
        return imageItemLayout;
    }

    public int getSquareItemLayout() {
        return squareItemLayout;
    }

    public int getRectangleItemLayout() {
        return rectangleItemLayout;
    }

    public int getImageRightLayout() {
        return imageRightLayout;
    }

    public int getImageLeftLayout() {
        return imageLeftLayout;
    }

    public int getContainerBackground() {
        return containerBackground;
    }

    public void setContainerBackground(int containerBackground) {
        this.containerBackground = containerBackground;
    }

    /**
     * Number of items per row: 1 by default, 2 for the calendar style.
     */
    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    /**
     * Padding in pixels read from a dimension resource; the calendar style uses its own dimension.
     */
    public int getContainerPadding() {
        return containerPadding;
    }

    public void setContainerPadding(int containerPadding) {
        this.containerPadding = containerPadding;
    }

    /**
     * Item width is MATCH_PARENT and item height WRAP_CONTENT for every style except calendar,
     * which uses fixed pixel sizes.
     */
    public int getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public int getFooterWidth() {
        return footerWidth;
    }

    public void setFooterWidth(int footerWidth) {
        this.footerWidth = footerWidth;
    }

    /**
     * Footer height defaults to a pixel dimension while footer width defaults to MATCH_PARENT.
     */
    public int getFooterHeight() {
        return footerHeight;
    }

    public void setFooterHeight(int footerHeight) {
        this.footerHeight = footerHeight;
    }

    /**
     * Layout id for the divider row; the calendar style stores -1 here, which is not a layout id.
     */
    public int getDividerLayout() {
        return dividerLayout;
    }

    public void setDividerLayout(int dividerLayout) {
        this.dividerLayout = dividerLayout;
    }

    /**
     * Drawable shown while an image loads; defaultConfig resets it to null and only the calendar
     * style supplies one.
     */
    public void setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    /**
     * Returns a color resource id, such as R.color.blue_color for the news style, not an ARGB
     * value.
     */
    public int getPlaceholderColor() {
        return placeholderColor;
    }

    public void setPlaceholderColor(int placeholderColor) {
        this.placeholderColor = placeholderColor;
    }

    /**
     * False only for the news style; every applyConfig call first resets it to true.
     */
    public boolean isDividerEnabled() {
        return dividerEnabled;
    }

    public void setDividerEnabled(boolean dividerEnabled) {
        this.dividerEnabled = dividerEnabled;
    }
}
