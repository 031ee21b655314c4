/*
 * Holds one card's server description as mutable fields, each with a getter and a setter and no
 * checks, so any field may be null, zero or false until set. RequestManager2 receives these models
 * inside the parsed BaseData envelope, and the presenters read them. longPlaceId and packageName
 * become the placeId and mediaPackageName query of a single-card refresh. A missing or empty
 * content list makes CardPresenter report no data. Setters store the given references, so a list
 * passed to setContent or setButtonConfig stays shared with the caller.
 */
package com.meizu.flyme.quickcardsdk.models;

import java.io.Serializable;
import java.util.List;

/**
 * A card as the card server describes it: place, style, header, buttons and its items.
 */
public class QuickCardModel implements Serializable {
    private String title;
    private String description;
    private String image;
    private String largeImage;
    private String largeImageSkipUrl;
    private String actionUrl;
    private String buttonActionName;
    private String rpkPackageName;
    /**
     * Sent as mediaPackageName when the card is refreshed. A null value is sent as the text null,
     * because the query builder uses String.valueOf.
     */
    private String packageName;
    private String playerNum;
    private String bgColor;
    private String recommendWord;
    private String center;
    private String name;
    /**
     * Sent as the placeId query parameter by RequestManager2.requestCardByModel; a model that was
     * never given one sends 0.
     */
    private long longPlaceId;
    private int type;
    private int minPlatformVersion;
    /**
     * Kept as an int, not a boolean; it is 0 until set.
     */
    private int showClose;
    private String iconUrl;
    private String versionName;
    private String cardStyleName;
    /**
     * Typed as the CardType enum rather than a string, so a style that the enum lacks cannot be
     * held here.
     */
    private CardType cardStyleUniqueId;
    /**
     * The card's items. CardPresenter treats a null or empty list the same as no card at all and
     * reports no data.
     */
    private List<CardItemModel> content;
    /**
     * Stored and returned as the same list reference, never copied.
     */
    private List<CardButtonActionModel> buttonConfig;
    private int configType;
    /**
     * Kept as given, like the other list fields; null until set.
     */
    private List<String> higherParameter;
    private long higherContentUpdateTime;
    private boolean showName;
    private boolean activity;
    /**
     * Starts false and changes only through setExposed.
     */
    private boolean exposed;
    /**
     * Starts null; nothing in this model derives it from the other fields.
     */
    private String cardCacheKey;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLargeImage() {
        return largeImage;
    }

    public void setLargeImage(String largeImage) {
        this.largeImage = largeImage;
    }

    public String getLargeImageSkipUrl() {
        return largeImageSkipUrl;
    }

    public void setLargeImageSkipUrl(String largeImageSkipUrl) {
        this.largeImageSkipUrl = largeImageSkipUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getButtonActionName() {
        return buttonActionName;
    }

    public void setButtonActionName(String buttonActionName) {
        this.buttonActionName = buttonActionName;
    }

    public String getRpkPackageName() {
        return rpkPackageName;
    }

    public void setRpkPackageName(String rpkPackageName) {
        this.rpkPackageName = rpkPackageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPlayerNum() {
        return playerNum;
    }

    public void setPlayerNum(String playerNum) {
        this.playerNum = playerNum;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getRecommendWord() {
        return recommendWord;
    }

    public void setRecommendWord(String recommendWord) {
        this.recommendWord = recommendWord;
    }

    public String getCenter() {
        return center;
    }

    public void setCenter(String center) {
        this.center = center;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLongPlaceId() {
        return longPlaceId;
    }

    /**
     * Any long is accepted; the setter does not check that the id is positive.
     */
    public void setLongPlaceId(long longPlaceId) {
        this.longPlaceId = longPlaceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMinPlatformVersion() {
        return minPlatformVersion;
    }

    public void setMinPlatformVersion(int minPlatformVersion) {
        this.minPlatformVersion = minPlatformVersion;
    }

    public int getShowClose() {
        return showClose;
    }

    public void setShowClose(int showClose) {
        this.showClose = showClose;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getCardStyleName() {
        return cardStyleName;
    }

    public void setCardStyleName(String cardStyleName) {
        this.cardStyleName = cardStyleName;
    }

    public CardType getCardStyleUniqueId() {
        return cardStyleUniqueId;
    }

    public void setCardStyleUniqueId(CardType cardStyleUniqueId) {
        this.cardStyleUniqueId = cardStyleUniqueId;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this model.
     */
    public List<CardItemModel> getContent() {
        return content;
    }

    /**
     * Keeps the caller's list without copying. Null is allowed, and CardPresenter later reads it
     * as no data.
     */
    public void setContent(List<CardItemModel> content) {
        this.content = content;
    }

    public List<CardButtonActionModel> getButtonConfig() {
        return buttonConfig;
    }

    public void setButtonConfig(List<CardButtonActionModel> buttonConfig) {
        this.buttonConfig = buttonConfig;
    }

    public int getConfigType() {
        return configType;
    }

    public void setConfigType(int configType) {
        this.configType = configType;
    }

    public List<String> getHigherParameter() {
        return higherParameter;
    }

    public void setHigherParameter(List<String> higherParameter) {
        this.higherParameter = higherParameter;
    }

    public long getHigherContentUpdateTime() {
        return higherContentUpdateTime;
    }

    public void setHigherContentUpdateTime(long higherContentUpdateTime) {
        this.higherContentUpdateTime = higherContentUpdateTime;
    }

    public boolean isShowName() {
        return showName;
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
    }

    public boolean isActivity() {
        return activity;
    }

    public void setActivity(boolean activity) {
        this.activity = activity;
    }

    public boolean isExposed() {
        return exposed;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    public String getCardCacheKey() {
        return cardCacheKey;
    }

    public void setCardCacheKey(String cardCacheKey) {
        this.cardCacheKey = cardCacheKey;
    }

}
