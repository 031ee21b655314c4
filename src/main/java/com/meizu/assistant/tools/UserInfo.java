/*
 * Mutable holder for one account profile, with getters only for userId, nickname and icon. equals
 * and hashCode use the same eight fields, so two instances parsed from the same JSON compare
 * equal, which saveUserInfo relies on to skip redundant writes.
 */
package com.meizu.assistant.tools;

public class UserInfo {
    private String userId;
    private String nickname;
    private String accountName;
    private String flyme;
    private String extra;
    private String icon;
    private String phone;
    private boolean defaultIcon;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setFlyme(String flyme) {
        this.flyme = flyme;
    }

    /**
     * Returns null when the profile marks its icon as the default, even if an icon value is
     * stored; equals still compares the stored value.
     */
    public String getIcon() {
        return defaultIcon ? null : icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setDefaultIcon(boolean defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserInfo userInfo = (UserInfo) o;

        // Each field is compared null-safely, so two nulls count as equal.
        if (userId != null ? !userId.equals(userInfo.userId) : userInfo.userId != null) return false;
        if (defaultIcon != userInfo.defaultIcon) return false;
        if (nickname != null ? !nickname.equals(userInfo.nickname) : userInfo.nickname != null)
            return false;
        if (accountName != null ? !accountName.equals(userInfo.accountName) : userInfo.accountName != null)
            return false;
        if (flyme != null ? !flyme.equals(userInfo.flyme) : userInfo.flyme != null) return false;
        if (extra != null ? !extra.equals(userInfo.extra) : userInfo.extra != null) return false;
        if (icon != null ? !icon.equals(userInfo.icon) : userInfo.icon != null) return false;
        return phone != null ? phone.equals(userInfo.phone) : userInfo.phone == null;
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier scheme over the same fields as equals, so equal objects always
        // get equal hashes.
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (nickname != null ? nickname.hashCode() : 0);
        result = 31 * result + (accountName != null ? accountName.hashCode() : 0);
        result = 31 * result + (flyme != null ? flyme.hashCode() : 0);
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (defaultIcon ? 1 : 0);
        return result;
    }
}
