/*
 * Null-tolerant list helpers: map, copyToList and safeSubList each return a new ArrayList, empty
 * for null or empty input, while mapInto does the element conversion that map delegates to.
 */
package com.meizu.flyme.media.news.util;

import com.meizu.flyme.media.news.protocol.Converter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CollectionUtils {

    private static final TypeRef<?> typeRef = new TypeRef<Object>() {
    };

    /**
     * Presizes the result to the source size, then fills it through mapInto; converter results,
     * null included, are added unchanged.
     */
    public static <X, Y> ArrayList<Y> map(Collection<X> collection, Converter<X, Y> converter) {
        if (collection != null && !collection.isEmpty()) {
            ArrayList result = new ArrayList(collection.size());
            mapInto(collection, result, converter);
            return result;
        } else {
            return new ArrayList(0);
        }
    }

    public static <T> ArrayList<T> copyToList(Collection<T> collection) {
        if (collection != null && !collection.isEmpty()) {
            return new ArrayList(collection);
        } else {
            return new ArrayList(0);
        }
    }

    /**
     * Only toIndex is clamped to the size; a negative fromIndex still reaches subList and throws.
     * Example: size 5, from 2, to 10 gives elements 2 to 4, while from 5 or more gives an empty
     * list.
     */
    public static <T> ArrayList<T> safeSubList(List<T> collection, int fromIndex, int toIndex) {
        if (collection != null && !collection.isEmpty()) {
            int maxIndex = Math.min(toIndex, collection.size());
            return fromIndex < maxIndex ? new ArrayList(collection.subList(fromIndex, maxIndex)) : new ArrayList(0);
        } else {
            return new ArrayList(0);
        }
    }

    public static <T> ArrayList<T> subListFrom(List<T> collection, int fromIndex) {
        return safeSubList(collection, fromIndex, sizeOf(collection));
    }

    public static <T> int sizeOf(Collection<T> collection) {
        return collection != null ? collection.size() : 0;
    }

    /**
     * Unlike map, source must not be null; elements are appended to target in iteration order.
     */
    public static <X, Y> void mapInto(Collection<X> source, Collection<Y> target, Converter<X, Y> converter) {
        for (X item : source) {
            target.add(converter.convert(item));
        }
    }

    /**
     * A null result means either a null or empty list or a last element that is itself null.
     */
    public static <T> T lastElement(List<T> list) {
        if (list != null && !list.isEmpty()) {
            return list.get(list.size() - 1);
        }
        return null;
    }

    public interface TypeRef<T> {
    }
}
