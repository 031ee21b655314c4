/*
 * Public-field holder for an online video result; playCount is kept as a string.
 */
package com.meizu.assistant.api.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class SearchOnlineVideo {

    public String id;
    public String title;
    public String imgeUrl;
    public String playCount;
    public String type;

}
