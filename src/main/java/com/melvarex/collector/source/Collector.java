/*
 * Sub-collector that BaseCollector keys by getName, calls on collect, and feeds ready data.
 */
package com.melvarex.collector.source;

import com.melvarex.collector.CollectRequest;

import java.util.List;

public interface Collector {
    void onDataReady(List readyCollectData, Object payload);

    String getName();

    void collect(CollectRequest collectRequest);
}
