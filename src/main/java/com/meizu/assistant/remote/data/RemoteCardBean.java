/*
 * Holds one remote card as a mutable bean: text fields, links, an int type and count, two flags
 * and a free-form extra string. Each field is set and read through plain accessors with no checks,
 * so nulls, empty strings and any int value pass through unchanged.
 */
package com.meizu.assistant.remote.data;

public class RemoteCardBean {

    private String title;
    private String subtitle;
    private String label;
    private String url;
    private String image;
    private String action;
    private String icon;
    private String tag;
    private String desc;
    private int type;
    /**
     * Both flags start false explicitly, so a new card is neither visible nor clicked until a
     * setter changes it.
     */
    private boolean visible = false;
    private boolean clicked = false;
    /**
     * count and type start at 0 when never set, because Java int fields default to zero.
     */
    private int count;
    private String extra;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * image, type, visible, clicked and extra are written through setters that have no matching
     * getter in this class.
     */
    public void setImage(String image) {
        this.image = image;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * extra is stored exactly as given; the bean neither parses nor validates it.
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

}
