/*
 * Checks two news-library helpers. UrlUtils.buildUrl must add a query parameter to a link whose
 * fragment contains its own query. PreferencesHelper's wrapped editor must keep a value when a put
 * of the already stored value follows a clear or a remove in the same edit.
 */
package com.meizu.flyme.media.news.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;

import com.meizu.flyme.media.news.helper.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * The news library's URL builder on an article link with a hash route, and its preferences editor
 * when a clear or remove is followed by a put of the value already stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsUtilsTest {

    @Test
    public void buildUrlKeepsFragmentWithQuestionMarkOnce() {
        // The parameter goes before the fragment, and the fragment's /, ? and = are
        // percent-encoded as %2F, %3F and %3D. The only literal question mark is then the one that
        // starts the real query.
        assertEquals("http://reader.example/a?from=card#%2Fdetail%3Fid%3D1",
                UrlUtils.buildUrl("http://reader.example/a#/detail?id=1", Collections.singletonMap("from", "card")));
    }

    @Test
    public void putAfterClearOrRemoveKeepsStoredValue() {
        SharedPreferences prefs = PreferencesHelper.getPreferences(RuntimeEnvironment.getApplication(), "news-test");
        prefs.edit().putString("k", "v").commit();

        // v is already stored, so the value survives only if the put is applied after the clear
        // rather than compared with the old value.
        PreferencesHelper.wrapEditor(prefs).clear().putString("k", "v").commit();
        assertEquals("v", prefs.getString("k", null));

        PreferencesHelper.wrapEditor(prefs).remove("k").putString("k", "v").commit();
        assertEquals("v", prefs.getString("k", null));
    }
}
