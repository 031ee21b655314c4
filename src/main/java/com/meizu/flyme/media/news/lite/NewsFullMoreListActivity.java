/*
 * The activity's own code only supplies a new MoreListDelegate through the createDelegate
 * override; onCreate adds nothing beyond calling the base class.
 */
package com.meizu.flyme.media.news.lite;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meizu.flyme.media.news.base.ActivityDelegate;
import com.meizu.flyme.media.news.base.BaseNewsActivity;

public class NewsFullMoreListActivity
        extends BaseNewsActivity {

    @NonNull
    @Override
    protected ActivityDelegate createDelegate() {
        return new MoreListDelegate();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
