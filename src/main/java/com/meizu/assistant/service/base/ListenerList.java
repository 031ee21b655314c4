/*
 * Keeps unique ResultCallback listeners in a copy-on-write list, so dispatch walks a snapshot and
 * a listener can add or remove itself during onResult without a ConcurrentModificationException.
 */
package com.meizu.assistant.service.base;

import com.meizu.assistant.api.ResultCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages a list of listeners and dispatches values to them.
 */
public class ListenerList<T> {

	private final List<ResultCallback<T>> listeners = new CopyOnWriteArrayList<ResultCallback<T>>();

	public void addListener(ResultCallback<T> listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(ResultCallback<T> listener) {
		listeners.remove(listener);
	}

	public void dispatch(T t) {
		for (final ResultCallback<T> listener : listeners) {
			listener.onResult(t);
		}
	}
}
