/*
 * Holds two page flags, at-top and news-fullscreen, and copies them to and from a Bundle under
 * fixed keys. A Bundle lacking those keys restores both flags as false.
 */
package com.meizu.assistant.remote;

import android.os.Bundle;

public class CardPageState {
    public boolean atTop;
    public boolean newsFullScreen;

    public void saveToBundle(Bundle bundle) {
        bundle.putBoolean("is_news_fullscreen", this.newsFullScreen);
        bundle.putBoolean("is_at_top", this.atTop);
    }

    public void restoreFromBundle(Bundle bundle) {
        this.newsFullScreen = bundle.getBoolean("is_news_fullscreen");
        this.atTop = bundle.getBoolean("is_at_top");
    }

    @Override
    public String toString() {
        return "CardPageState{isNewsFullScreen=" + this.newsFullScreen + ", isAtTop=" + this.atTop + '}';
    }
}
