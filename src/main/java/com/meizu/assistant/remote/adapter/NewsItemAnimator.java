package com.meizu.assistant.remote.adapter;

import flyme.support.v7.widget.DefaultItemAnimator;

/**
 * Item animations of the news list (insert, remove, move and change).
 */
public class NewsItemAnimator extends DefaultItemAnimator {
}
