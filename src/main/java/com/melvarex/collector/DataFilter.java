/*
 * Decides whether a collector's data list and payload count as ready.
 */
package com.melvarex.collector;

import java.util.List;

public interface DataFilter {
    boolean accept(List list, Object data);
}
