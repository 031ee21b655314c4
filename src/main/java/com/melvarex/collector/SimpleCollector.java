/*
 * Adds nothing to BaseCollector; subclasses still supply canCollect, createInstance and process.
 */
package com.melvarex.collector;

import android.os.Handler;
import android.support.annotation.NonNull;

public abstract class SimpleCollector extends BaseCollector {
    public SimpleCollector(@NonNull String nameKey, @NonNull Handler handler) {
        super(nameKey, handler);
    }
}
