/*
 * Holds one collector's latest data list and payload for reads on another thread.
 */
package com.melvarex.collector;

import java.util.List;

public class CollectData {
    public volatile Object payload;
    public volatile List items;
}
