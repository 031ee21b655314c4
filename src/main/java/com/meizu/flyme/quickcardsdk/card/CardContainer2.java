/*
 * Models a grid container as an ordered list of card items, plus four item kinds: column cards
 * holding item models, image cards, custom cards wrapping a quick-card model, and row cards with
 * text, image and price fields. Each item kind fixes its type string in its constructor. Column
 * and row cards reject any type outside their three allowed names by throwing RuntimeException.
 * Setters return the item itself so calls can be chained, and addItem returns the container for
 * the same reason. QuickCardBuilder hands the container to the renderer's grid binding.
 */
package com.meizu.flyme.quickcardsdk.card;

import com.meizu.flyme.quickcardsdk.models.CardItemModel;
import com.meizu.flyme.quickcardsdk.models.QuickCardModel;

import java.util.ArrayList;
import java.util.List;

public class CardContainer2 extends CardNode {
    /**
     * Items keep insertion order, and duplicates and nulls are accepted; getItems hands out this
     * same list, so callers can change it.
     */
    private List<CardItem> items = new ArrayList<>();

    public CardContainer2 addItem(CardItem cardItem) {
        items.add(cardItem);
        return this;
    }

    public List<CardItem> getItems() {
        return items;
    }


    public static class ColumnCard extends CardItem {
        private List<CardItemModel> items;
        private int count;

        public ColumnCard(String type) {
            // A null type throws NullPointerException from trim. Surrounding spaces are ignored in
            // the check, so " column_well " is accepted.
            if ("column_square".equals(type.trim()) || "column_rectangle".equals(type.trim())
                    || "column_well".equals(type.trim())) {
                // The type is stored as passed, untrimmed, so " column_well " keeps its spaces.
                setType(type);
            } else {
                throw new RuntimeException("type input error");
            }
        }

        public ColumnCard setItems(List<CardItemModel> items) {
            this.items = items;
            return this;
        }

        /**
         * Sets both fields together; setItems alone leaves count at its previous value, which is 0
         * if it was never set.
         */
        public ColumnCard setItemsAndCount(List<CardItemModel> items, int count) {
            this.items = items;
            this.count = count;
            return this;
        }

        public List<CardItemModel> getItems() {
            return items;
        }

        public int getCount() {
            return count;
        }
    }

    public static class ImageCard extends CardItem {
        private String url;
        private String title;

        public ImageCard() {
            setType("image");
        }

        public ImageCard setUrl(String url) {
            this.url = url;
            return this;
        }

        public ImageCard setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * count stays 0 until setCount is called.
     */
    public static class CustomCard extends CardItem {
        private QuickCardModel model;
        private int count;

        public CustomCard() {
            setType("custom");
        }

        public int getCount() {
            return count;
        }

        public CustomCard setCount(int count) {
            this.count = count;
            return this;
        }

        public QuickCardModel getModel() {
            return model;
        }

        public CustomCard setModel(QuickCardModel model) {
            this.model = model;
            return this;
        }
    }

    public static class RowCard extends CardItem {
        private String title;
        private String subtitle;
        private String imageUrl;

        private String price;
        private String label;
        private String extra;

        public RowCard(String type) {
            if ("row_left".equals(type.trim()) || "row_right".equals(type.trim())
                    || "row_news".equals(type.trim())) {
                // Stored trimmed, so " row_left " becomes "row_left".
                setType(type.trim());
            } else {
                throw new RuntimeException("type input error");
            }
        }

        public RowCard setTitle(String title) {
            this.title = title;
            return this;
        }

        public RowCard setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public RowCard setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public RowCard setPrice(String price) {
            this.price = price;
            return this;
        }

        public RowCard setLabel(String label) {
            this.label = label;
            return this;
        }

        public RowCard setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getPrice() {
            return price;
        }

        public String getLabel() {
            return label;
        }

        public String getExtra() {
            return extra;
        }
    }
}
