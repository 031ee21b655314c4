/*
 * Holds a "more" entry, a link URL with its display text, used by the panel modules.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class WorldCupBoardMore {
    private String url;
    private String text;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Text is quoted like the URL, so a null text prints as 'null'.
        return "WorldCupBoardMore{" +
                "url='" + url + '\'' +
                ", text='" + text + '\'' +
                '}';
    }
}
