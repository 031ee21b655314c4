/*
 * Describes one recommended mini-app entry: its id, type, name, icon URL, content text, display
 * order, and a tag given by both a type and a URL. toString prints every field and quotes the
 * strings.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class RecommendMiniAppItem {
    public  int id;
    public  int type;
    public  String name;
    public  String iconUrl;
    public  String content;
    public  int order;
    public  int tagType;
    public  String tagUrl;


    @Override
    public String toString() {
        return "RecommendMiniAppItem{" +
                "id=" + id +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", content='" + content + '\'' +
                ", order=" + order +
                ", tagType=" + tagType +
                ", tagUrl='" + tagUrl + '\'' +
                '}';
    }
}
