package com.meizu.assistant.ui.module;

/**
 * Common parent of the card data beans.
 */
public class BaseCardBean {
}
