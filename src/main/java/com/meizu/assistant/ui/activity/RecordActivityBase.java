/*
 * Coordinates playback across RecordRelativeLayout views: at most one layout is current, and
 * playing a different one pauses the previous one. Audio focus is requested on each play and
 * abandoned when the current layout is paused or stopped, or when the activity is destroyed. The
 * focus listener pauses on a transient loss and resumes on regain only if that pause came from the
 * loss. A permanent loss pauses the view but leaves the state at playing.
 */
package com.meizu.assistant.ui.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import com.meizu.assistant.ui.view.RecordRelativeLayout;

/**
 * Record states: 0 stopped, 1 playing, 2 paused.
 */
public abstract class RecordActivityBase extends BaseActivity implements RecordRelativeLayout.RecordPlayManager {

    /**
     * Set only when a transient focus loss paused playback, so a regain resumes only in that case.
     */
    private boolean focusLost = false;
    /**
     * The layout currently playing or paused; null after a stop.
     */
    private RecordRelativeLayout recordLayout;
    private int recordState;
    private AudioManager audioManager;

    private final AudioManager.OnAudioFocusChangeListener audioFocusListener
            = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Resumes only when the state is paused and that pause was caused by a focus
                    // loss.
                    if (2 != recordState
                            || !focusLost) {
                        break;
                    }
                    focusLost = false;
                    // Goes through onPlay, which sets the state back to 1 and requests focus
                    // again.
                    onPlay(recordLayout);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (1 != recordState) {
                        break;
                    }
                    focusLost = true;
                    if (null != recordLayout) {
                        recordLayout.pause();
                        setRecordState(2);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // The view is paused, but the state stays 1 and focusLost is not set, so a
                    // later gain does not resume it.
                    if (1 != recordState) {
                        break;
                    }
                    if (null != recordLayout) {
                        recordLayout.pause();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every focus request and release depends on this manager being set here.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onDestroy() {
        if (null != recordLayout) {
            // Stops the current layout through onMenuRequest, which also clears the state.
            onMenuRequest(recordLayout);
            recordLayout = null;
        }
        abandonAudioFocus();
        super.onDestroy();
    }

    private void requestAudioFocus() {
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus() {
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    private void setRecordState(int state) {
        recordState = state;
    }

    @Override
    public void onPlay(RecordRelativeLayout layout) {
        if (null == layout) {
            return;
        }
        // Changing to another layout pauses the old one first, so only one plays at a time.
        if (layout != recordLayout) {
            if (null != recordLayout) {
                recordLayout.pause();
            }
        }
        recordLayout = layout;
        recordLayout.play();
        setRecordState(1);
        requestAudioFocus();
    }

    @Override
    public void onPause(RecordRelativeLayout layout) {
        if (null == layout) {
            return;
        }
        // Any layout gets paused, but state and focus change only for the current one.
        layout.pause();
        if (layout == recordLayout) {
            setRecordState(2);
            abandonAudioFocus();
        }
    }

    @Override
    public void onMenuRequest(RecordRelativeLayout layout) {
        if (null == layout) {
            return;
        }
        // Stopping a layout that is not current leaves the current one and its focus alone.
        layout.stop();
        if (layout == recordLayout) {
            recordLayout = null;
            setRecordState(0);
            abandonAudioFocus();
        }
    }
}
