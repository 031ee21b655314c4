package com.meizu.flyme.media.news.protocol;

/**
 * 数据类型转换
 */
public interface Converter<I, O> {

    /**
     * The interface sets no rule for null input or failure.
     */
    O convert(I input);
}
