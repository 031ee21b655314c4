/*
 * Stand-in for the bubble-layout engine's ActionListener type (see DynamicViewEngine). Not that engine: the
 * wrapper only passes it through, so it has no members.
 */
package com.dynamic.view.engine.api;

public interface ActionListener {
}
