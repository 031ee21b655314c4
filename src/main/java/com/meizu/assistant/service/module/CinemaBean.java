/*
 * Plain data bean for a cinema: a jikeListCheck string, a blacklist flag that defaults to false,
 * and a nested CinemasInfo carrying name, city, image and detailUrl, all exposed through getters
 * and setters and printed by toString.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class CinemaBean {

    private String jikeListCheck;

    private boolean shopInBlackList = false; //是否在黑名单中

    private CinemasInfo cinemasInfo;

    public String getJikeListCheck() {
        return jikeListCheck;
    }

    public void setJikeListCheck(String jikeListCheck) {
        this.jikeListCheck = jikeListCheck;
    }

    public boolean isShopInBlackList() {
        return shopInBlackList;
    }

    public void setShopInBlackList(boolean shopInBlackList) {
        this.shopInBlackList = shopInBlackList;
    }

    public CinemasInfo getCinemasInfo() {
        return cinemasInfo;
    }

    public void setCinemasInfo(CinemasInfo cinemasInfo) {
        this.cinemasInfo = cinemasInfo;
    }

    /**
     * Prints the nested info through its own toString, or null when it is unset.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CinemaBean{");
        sb.append("jikeListCheck='").append(jikeListCheck).append('\'');
        sb.append(", isShopInBlackList=").append(shopInBlackList);
        sb.append(", cinemasInfo=").append(cinemasInfo);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Descriptive fields for one cinema, all nullable strings that the setters store without
     * checks.
     */
    @BeanClass
    public static class CinemasInfo {
        private String name;
        private String city;
        private String image;
        private String detailUrl;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        /**
         * The output begins with CinemaBean{ like the outer class, so nested log output reads as
         * CinemaBean{... cinemasInfo=CinemaBean{name=...}}.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("CinemaBean{");
            sb.append("name='").append(name).append('\'');
            sb.append(", city='").append(city).append('\'');
            sb.append(", image='").append(image).append('\'');
            sb.append(", detailUrl='").append(detailUrl).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

}
