/*
 * The presenters here check view for null before each delivery, since detachView clears it while a
 * request may still be pending.
 */
package com.meizu.flyme.quickcardsdk.presenter;

/**
 * Holds the view that receives a presenter's results, between attachView and detachView.
 */
public abstract class BasePresenter<V> {
    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }
}
