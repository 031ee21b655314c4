/*
 * A mutable Serializable bean with a getter and setter per field and no checks. Setters store
 * values as given, and the avatars list is kept and returned by reference, so changes made through
 * it show in the item. The package that counts for equality is rpkPackageName; packageName, the
 * images and the rest do not count, and Objects.equals makes a null match a null.
 */
package com.meizu.flyme.quickcardsdk.models;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * One entry of a card (a game or app): what it shows and the link it opens. Equal items have the same
 * title, link and package; exposure state is not part of equality.
 */
public class CardItemModel implements Serializable {
    private String title;
    private String description;
    private String image;
    private String largeImage;
    private String largeImageSkipUrl;
    private String actionUrl;
    private String buttonActionName;
    /**
     * rpkPackageName takes part in equality, while packageName below does not.
     */
    private String rpkPackageName;
    private String packageName;
    private String playerNum;
    private String bgColor;
    private String recommendWord;
    private String center;
    private String name;
    private long longPlaceId;
    private int type;
    private int minPlatformVersion;
    /**
     * An int rather than a boolean; it reads 0 when unset.
     */
    private int showClose;
    private String content;
    /**
     * Typed CardType despite the Id in its name; serializing an item requires this value to be
     * serializable.
     */
    private CardType cardStyleUniqueId;
    /**
     * Serializing the item also serializes this list, so the list object set here must be
     * serializable, as ArrayList is.
     */
    private List<String> avatars;
    private int categoryId;
    private String imageGrId;
    private long recentUpdateTime;
    /**
     * This and the two fields below can change while the item sits in a HashSet or serves as a map
     * key, since hashing ignores them.
     */
    private boolean exposed;
    private int exposedCount;
    private long latestExposedTime;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public CardType getCardStyleUniqueId() {
        return cardStyleUniqueId;
    }

    public void setCardStyleUniqueId(CardType cardStyleUniqueId) {
        this.cardStyleUniqueId = cardStyleUniqueId;
    }

    public List<String> getAvatars() {
        return avatars;
    }

    public void setAvatars(List<String> avatars) {
        this.avatars = avatars;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getImageGrId() {
        return imageGrId;
    }

    public void setImageGrId(String imageGrId) {
        this.imageGrId = imageGrId;
    }

    public long getRecentUpdateTime() {
        return recentUpdateTime;
    }

    public void setRecentUpdateTime(long recentUpdateTime) {
        this.recentUpdateTime = recentUpdateTime;
    }

    public boolean isExposed() {
        return exposed;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    public int getExposedCount() {
        return exposedCount;
    }

    public void setExposedCount(int exposedCount) {
        this.exposedCount = exposedCount;
    }

    public long getLatestExposedTime() {
        return latestExposedTime;
    }

    public void setLatestExposedTime(long latestExposedTime) {
        this.latestExposedTime = latestExposedTime;
    }

    /**
     * Two items with equal title, actionUrl and rpkPackageName are equal even when their images or
     * descriptions differ, so a HashSet keeps only the first one added.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also accepts subclasses of CardItemModel.
        if (!(o instanceof CardItemModel)) {
            return false;
        }
        CardItemModel other = (CardItemModel) o;
        return Objects.equals(title, other.title) && Objects.equals(actionUrl, other.actionUrl)
                && Objects.equals(rpkPackageName, other.rpkPackageName);
    }

    /**
     * Built from the same three fields as equals, as the equals/hashCode contract requires;
     * changing title, actionUrl or rpkPackageName on an item already in a hash set, or used as a
     * map key, strands it under its old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(title, actionUrl, rpkPackageName);
    }

}
