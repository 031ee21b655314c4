/*
 * Common base for loaders that receive card data of type T through DataCallback and deliver a
 * built result of type K to a ResultCallback. The context is held weakly so a pending request does
 * not keep it alive, which means subclasses must check it for null before use.
 */
package com.meizu.flyme.quickcardsdk.view.loader;

import android.content.Context;

import com.meizu.flyme.quickcardsdk.config.CardConfigManager;
import com.meizu.flyme.quickcardsdk.models.CardCustomType;
import com.meizu.flyme.quickcardsdk.network.DataCallback;
import com.meizu.flyme.quickcardsdk.callback2.ResultCallback;

import java.lang.ref.WeakReference;

public abstract class BaseCardLoader<T, K> implements DataCallback<T> {
    protected CardCustomType cardType;
    protected WeakReference<Context> contextRef;
    protected String searchKey;
    protected ResultCallback<K> callback;
    /**
     * Protected and never set in this class; subclasses read it.
     */
    protected boolean activityFlag = false;

    protected BaseCardLoader(Context context, String searchKey, ResultCallback<K> callback) {
        // Defaults to the globally configured card type; setCardType overrides it afterward.
        this.cardType = CardConfigManager.getInstance().getCardType();
        this.contextRef = new WeakReference<>(context);
        this.searchKey = searchKey;
        this.callback = callback;
    }

    public void setCardType(CardCustomType type) {
        this.cardType = type;
    }

}
