/*
 * Public-field holder for an online theme result: id, name, image URL, grade and price.
 */
package com.meizu.assistant.api.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class SearchOnlineTheme {

    public String id;
    public String name;
    public String imageUrl;
    public int grade;
    public double price;

}
