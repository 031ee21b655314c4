/*
 * Supplies BaseNewsActivity with its delegate; each createDelegate call builds a fresh
 * NewsLiteDetailDelegate rather than reusing one.
 */
package com.meizu.flyme.media.news.lite;

import android.support.annotation.NonNull;

import com.meizu.flyme.media.news.base.ActivityDelegate;
import com.meizu.flyme.media.news.base.BaseNewsActivity;

/**
 * The article detail page; all screen behavior comes from NewsLiteDetailDelegate.
 */
public class NewsLiteDetailActivity extends BaseNewsActivity {

    @NonNull
    @Override
    protected ActivityDelegate createDelegate() {
        return new NewsLiteDetailDelegate();
    }
}
