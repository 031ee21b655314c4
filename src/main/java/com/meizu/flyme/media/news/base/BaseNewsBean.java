/*
 * Empty abstract root type that news data classes such as BaseNewsResponse extend.
 */
package com.meizu.flyme.media.news.base;

public abstract class BaseNewsBean {

}
