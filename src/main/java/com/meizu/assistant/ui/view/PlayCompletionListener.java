/*
 * Forwards playback completion to a record layout's notifyManager, holding the layout weakly so
 * this listener does not keep it alive; a collected layout is skipped.
 */
package com.meizu.assistant.ui.view;

import android.media.MediaPlayer;

import java.lang.ref.WeakReference;

public class PlayCompletionListener implements MediaPlayer.OnCompletionListener {
    WeakReference<RecordRelativeLayout> layoutRef;

    public PlayCompletionListener(RecordRelativeLayout layout) {
        layoutRef = new WeakReference<>(layout);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        RecordRelativeLayout layout = layoutRef.get();
        if (layout != null) {
            layout.notifyManager();
        }
    }
}
