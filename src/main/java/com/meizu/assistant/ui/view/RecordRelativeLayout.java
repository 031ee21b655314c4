/*
 * Shows a play/pause control for one recorded audio file, with its elapsed and total time and two
 * RecordView children that animate while it plays. loadRecord prepares a MediaPlayer on the io
 * worker to learn the duration; play, pause and stop make their player calls off the main thread
 * and then update the button icon, playState and animations on the main thread. Taps are not acted
 * on here but forwarded to a RecordPlayManager, which decides whether to call play or pause. All
 * chains share the mediaPlayer field, and most end through takeUntil(detachSubject) when the view
 * leaves the window.
 */
package com.meizu.assistant.ui.view;

import android.animation.Animator;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meizu.assistant.R;
import com.meizu.assistant.service.module.TodoDao;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.util.TimeFormatUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * Layout with a play button for an audio record. Each layout keeps its own media player,
 * so that playback can be paused and resumed.
 */
public class RecordRelativeLayout extends RelativeLayout {
    private final String logTag = "RecordLinearLayout";
    private ImageButton playButton;
    private TextView totalTimeView;
    private TextView passTimeView;
    private RecordView animView, lineView;
    private MediaPlayer mediaPlayer;
    /**
     * State codes: 0 idle (never played or stopped), 1 playing, 2 paused, 3 record file missing;
     * setPlayState keeps the button icon and content description in step with them.
     */
    private int playState = 0;
    private PlayCompletionListener completionListener;
    private RecordPlayManager recordPlayManager;
    /**
     * Only grows while playing, so the shown elapsed time never steps back; states 0 and 3 reset
     * it to 0.
     */
    private int maxPlayedPosition;  // the max position played of the record
    private View timeContainer;
    private String recordName, recordType;
    private long duration = 0;
    /**
     * Width of passTimeView, negated in right-to-left layouts; 0 means not yet measured.
     * timeContainer rests at -slideOffset while idle and slides to 0 during playback.
     */
    private int slideOffset = 0;

    /**
     * Receives play-button taps and menu requests; the owner decides what to do and calls play or
     * pause on the given layout.
     */
    public interface RecordPlayManager {
        void onPlay(RecordRelativeLayout layout);

        void onPause(RecordRelativeLayout layout);

        void onMenuRequest(RecordRelativeLayout layout);
    }

    public RecordRelativeLayout(Context context) {
        this(context, null);
    }

    public RecordRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run after inflation because it looks children up by id, which is why onFinishInflate
     * calls it.
     */
    private void initViews() {
        timeContainer = findViewById(R.id.time_container);
        playButton = (ImageButton) findViewById(R.id.player_control);
        totalTimeView = (TextView) findViewById(R.id.player_totaltime);
        passTimeView = (TextView) findViewById(R.id.player_passtime);
        passTimeView.setText(TimeFormatUtil.formatDuration(0) + "/");
        // Fires on every layout pass but sets the offset only once a non-zero width is measured;
        // e.g. a width of 120 px in a left-to-right layout gives slideOffset 120 and parks
        // timeContainer at -120, hiding the elapsed time.
        passTimeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (slideOffset == 0) {
                    slideOffset = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ?
                            -passTimeView.getWidth() : passTimeView.getWidth();
                    timeContainer.setTranslationX(-slideOffset);
                }
            }
        });
        animView = (RecordView) findViewById(R.id.anim);
        lineView = (RecordView) findViewById(R.id.line_transition);
        // Starting idle also sets the play icon and its description.
        setPlayState(0);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // State 3 has no case because the button is disabled in that state.
                // recordPlayManager must be set before the first tap.
                switch (playState) {
                    case 0: // play
                        recordPlayManager.onPlay(RecordRelativeLayout.this);
                        break;
                    case 1: // pause
                        recordPlayManager.onPause(RecordRelativeLayout.this);
                        break;
                    case 2: // play again
                        recordPlayManager.onPlay(RecordRelativeLayout.this);
                        break;
                }
            }
        });
        // One listener instance is shared by every MediaPlayer this layout creates.
        completionListener = new PlayCompletionListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setRecordPlayManager(RecordPlayManager recordPlayManager) {
        this.recordPlayManager = recordPlayManager;
    }

    private boolean autoPlay = true;

    /**
     * Points the layout at a record and, if its file exists, prepares a new player off the main
     * thread to read the duration; that prepared player is kept and reused by play.
     */
    public void loadRecord(String name, String type) {
        recordName = name;
        recordType = type;
        final File recordFile = TodoDao.getRecordFile(getContext(), recordName, recordType);
        if (!recordFile.exists()) {
            // Missing file: state 3 disables the button and the total time is cleared.
            setPlayState(3);
            totalTimeView.setText(null);
        } else {
            // INVISIBLE keeps the view's space in the layout until onNext fades in the real
            // duration.
            totalTimeView.setText(TimeFormatUtil.formatDuration(0));
            totalTimeView.setVisibility(View.INVISIBLE);
            Observable.create(new Observable.OnSubscribe<Long>() {
                @Override
                public void call(Subscriber<? super Long> subscriber) {
                    try {
                        // A player left from an earlier load is released before being replaced.
                        MediaPlayer previous = mediaPlayer;
                        if (previous != null) {
                            previous.release();
                        }
                        MediaPlayer player = mediaPlayer = new MediaPlayer();
                        player.setDataSource(recordFile.getPath());
                        player.setOnCompletionListener(completionListener);
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        player.prepare();
                        // Kept in whole seconds by integer division; e.g. 65432 ms gives 65.
                        duration = player.getDuration() / 1000;
                        subscriber.onNext(duration);
                        subscriber.onCompleted();
                    } catch (IOException e) {
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(WorkerScheduler.io)
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            // Runs on the main thread, because the later subscribeOn(mainThread)
                            // wraps this step, while the create block above runs on the io worker.
                            playButton.setEnabled(false);
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .takeUntil(detachSubject)
                    .subscribe(new Subscriber<Long>() {
                        @Override
                        public void onCompleted() {
                            playButton.setEnabled(true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed prepare leaves no usable player, so it is released and
                            // cleared, and play will build a new one.
                            MediaPlayer player = mediaPlayer;
                            mediaPlayer = null;
                            if (player != null) {
                                player.release();
                            }
                            playButton.setEnabled(true);
                            Log.e(logTag, Log.getStackTraceString(e));
                        }

                        @Override
                        public void onNext(Long aLong) {
                            // Uses the duration field, which holds the same value as the emitted
                            // one.
                            totalTimeView.setText(TimeFormatUtil.formatDuration(duration));
                            totalTimeView.setVisibility(View.VISIBLE);
                            totalTimeView.setAlpha(0);
                            totalTimeView.animate().alpha(1).start();
                            passTimeView.setText(TimeFormatUtil.formatDuration(0) + "/");
                        }
                    });
        }
    }

    /**
     * Entering 0 or 3 clears maxPlayedPosition; state 3 disables the button and no state here
     * enables it again.
     */
    private void setPlayState(int state) {
        playState = state;
        switch (playState) {
            case 0:
                playButton.setImageResource(R.drawable.btn_record_play);
                playButton.setContentDescription(getResources().getString(R.string.play));
                maxPlayedPosition = 0;
                break;
            case 1:
                playButton.setImageResource(R.drawable.mz_ic_pause);
                playButton.setContentDescription(getResources().getString(R.string.pause));
                break;
            case 2:
                playButton.setImageResource(R.drawable.btn_record_play);
                playButton.setContentDescription(getResources().getString(R.string.play));
                break;
            case 3:
                playButton.setImageResource(R.drawable.btn_record_play);
                playButton.setEnabled(false);
                playButton.setContentDescription(getResources().getString(R.string.play));
                maxPlayedPosition = 0;
                break;
        }
    }

    /**
     * Reuses an existing player if there is one; otherwise creates, prepares and seeks a new one
     * on the io worker and starts it once the seek completes. On success this chain emits nothing;
     * resumePlayback re-enables the button.
     */
    public void play() {
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                // restart loading in stop or none state
                if (mediaPlayer == null) {
                    MediaPlayer player = mediaPlayer = new MediaPlayer();
                    File recordFile = TodoDao.getRecordFile(getContext(), recordName, recordType);
                    if (!recordFile.exists()) {
                        Toast.makeText(getContext(), R.string.tip_no_file, Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        player.setDataSource(recordFile.getPath());
                        player.setOnCompletionListener(completionListener);
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        player.prepare();
                    } catch (IOException e) {
                        subscriber.onError(e);
                    }
                    player.seekTo(seekPosition); // start from the position set by setSeekPosition
                    player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            resumePlayback();
                        }
                    });
                } else {
                    // An existing player, freshly loaded or paused, continues from its current
                    // position without seeking.
                    resumePlayback();
                }
            }
        }).subscribeOn(WorkerScheduler.io)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs on the main thread before the worker step; with a player already
                        // present the time animation starts at once.
                        playButton.setEnabled(false);
                        if (mediaPlayer != null && autoPlay) {
                            showTimeAnimation();
                            autoPlay = true;
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        // Only affects onNext after detach; play emits no items, so errors still
                        // reach the subscriber.
                        return !detached;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        MediaPlayer player = mediaPlayer;
                        mediaPlayer = null;
                        if (player != null) {
                            player.release();
                        }
                        playButton.setEnabled(true);
                        Log.e(logTag, Log.getStackTraceString(e));
                    }

                    @Override
                    public void onNext(Void aVoid) {
                    }
                });
    }

    /**
     * Resume the playback
     */
    private void resumePlayback() {
        // Has no subscribeOn, so player.start() runs synchronously on whichever thread calls this
        // method; only the UI updates move to the main thread. On success it shows the time,
        // starts the wave, enters state 1 and begins polling progress.
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                MediaPlayer player = mediaPlayer;
                if (player != null) {
                    player.start();
                }
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .takeUntil(detachSubject)
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        playButton.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        MediaPlayer player = mediaPlayer;
                        mediaPlayer = null;
                        if (player != null) {
                            player.release();
                        }
                        playButton.setEnabled(true);
                        Log.e(logTag, Log.getStackTraceString(e));
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        showTimeAnimation();
                        animView.setPauseEx(false);
                        setPlayState(1);
                        // Each call starts another polling interval; its ticks are dropped
                        // whenever playState is not 1.
                        startProgressUpdates();
                    }
                });
    }

    /**
     * Does nothing without a player. The player is paused on the io worker, then the wave flattens
     * and the state becomes 2, which keeps maxPlayedPosition so the elapsed time holds.
     */
    public void pause() {
        if (mediaPlayer == null) {
            return;
        }
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                MediaPlayer player = mediaPlayer;
                if (player != null) {
                    player.pause();
                }
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(WorkerScheduler.io)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        playButton.setEnabled(false);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(detachSubject)
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        playButton.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        playButton.setEnabled(true);
                        Log.e(logTag, Log.getStackTraceString(e));
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        animView.setPauseEx(true);
                        setPlayState(2);
                    }
                });
    }

    // stops and releases the current player
    private void releasePlayer() {
        // The field is cleared before release so later reads of mediaPlayer see null rather than a
        // released player.
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
        }
    }

    /**
     * Unlike pause, drops the player, so the next play creates and prepares a new one and seeks to
     * seekPosition. The main-thread step resets the wave, slides the time back out and returns to
     * state 0.
     */
    public void stop(){
        if (mediaPlayer == null) {
            return;
        }
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                releasePlayer();
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(WorkerScheduler.io)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        playButton.setEnabled(false);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(detachSubject)
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        playButton.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        playButton.setEnabled(true);
                        Log.e(logTag, Log.getStackTraceString(e));
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // Zero amplitude and stops the wave's redraw loop.
                        animView.reset();
                        hideTimeAnimation();
                        mediaPlayer = null;
                        setPlayState(0);
                        playButton.setEnabled(true);
                    }
                });

    }

    /**
     * Polls the player position every 400 ms on the interval's own scheduler and shows the largest
     * position seen, in seconds, against the total. E.g. readings of 1200, 1600 and 1550 ms leave
     * maxPlayedPosition at 1600, shown as 1 second elapsed.
     */
    private void startProgressUpdates() {
        Observable.interval(400, TimeUnit.MILLISECONDS)
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long aLong) {
                        MediaPlayer player = mediaPlayer;
                        return player != null ? player.getCurrentPosition() : 0;
                    }
                }).filter(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer integer) {
                // Ticks while paused or stopped are dropped, but the interval keeps running until
                // detachSubject fires.
                return playState == 1;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .takeUntil(detachSubject)
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(logTag, Log.getStackTraceString(e));
                    }

                    @Override
                    public void onNext(Integer integer) {
                        maxPlayedPosition = integer > maxPlayedPosition ?
                                integer : maxPlayedPosition;
                        totalTimeView.setText(TimeFormatUtil.formatDuration(duration));
                        passTimeView.setText(TimeFormatUtil.formatDuration(maxPlayedPosition / 1000) + "/");
                    }
                });
    }

    /**
     * Fired on detach to end every chain subscribed with takeUntil(detachSubject) at that moment;
     * a PublishSubject does not replay, so chains started after a reattach are not ended by an
     * earlier detach.
     */
    private final PublishSubject<Void> detachSubject = PublishSubject.create();
    /**
     * Read by play's filter; set on detach and cleared on attach.
     */
    private boolean detached = false;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        switch (playState) {
            case 0:
            case 1:
            case 2:
                // do not forget release player
                if (mediaPlayer != null) {
                    // The release runs on WorkerScheduler.single; releasePlayer reads the field
                    // itself, so the emitted player serves only as a trigger.
                    Observable.just(mediaPlayer).observeOn(WorkerScheduler.single)
                            .subscribe(new Action1<MediaPlayer>() {
                                @Override
                                public void call(MediaPlayer mediaPlayer) {
                                    releasePlayer();
                                }
                            });
                }
                break;
        }
        // end the subscriptions bound to this view
        detachSubject.onNext(null);
        detached = true;
    }

    @Override
    protected void onAttachedToWindow() {
        // Lets play emit again after reattaching; subscriptions ended at detach are not restarted.
        super.onAttachedToWindow();
        detached = false;
    }

    /**
     * Requires recordPlayManager to have been set.
     */
    public void notifyManager() {
        recordPlayManager.onMenuRequest(this);
    }

    /**
     * Slides the elapsed time into view and moves lineView aside by slideOffset over 333 ms,
     * fading the elapsed text in after an 88 ms delay. API 21 and above use cubic Bézier path
     * interpolators, older versions accelerate-decelerate. The button is disabled while lineView
     * moves; at the end lineView is hidden and the wave starts.
     */
    private void showTimeAnimation() {
        BaseInterpolator pathInter;
        if (Build.VERSION.SDK_INT >= 21) {
            pathInter = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
        } else {
            pathInter = new AccelerateDecelerateInterpolator();
        }
        BaseInterpolator pathInter2;
        if (Build.VERSION.SDK_INT >= 21) {
            pathInter2 = new PathInterpolator(0.33f, 0.f, 0.2f, 1.0f);
        } else {
            pathInter2 = new AccelerateDecelerateInterpolator();
        }
        passTimeView.animate().alpha(1).setInterpolator(pathInter).setDuration(250).setStartDelay(88).start();
        timeContainer.animate().translationX(0).setInterpolator(pathInter2).setDuration(333).start();
        lineView.animate().translationX(slideOffset).setInterpolator(pathInter2).setDuration(333).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                playButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                lineView.setAlpha(0);
                animView.setPauseEx(false);
                playButton.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
    }

    /**
     * Reverses showTimeAnimation: fades the elapsed time out, parks timeContainer back at
     * -slideOffset and returns lineView to 0, making it visible as soon as it starts moving.
     */
    private void hideTimeAnimation() {
        BaseInterpolator pathInter;
        if (Build.VERSION.SDK_INT >= 21) {
            pathInter = new PathInterpolator(0.33f, 1.0f, 0.0f, 0.0f);
        } else {
            pathInter = new AccelerateDecelerateInterpolator();
        }
        BaseInterpolator pathInter2;
        if (Build.VERSION.SDK_INT >= 21) {
            pathInter2 = new PathInterpolator(0.33f, 0.f, 0.2f, 1.0f);
        } else {
            pathInter2 = new AccelerateDecelerateInterpolator();
        }
        passTimeView.animate().alpha(0).setInterpolator(pathInter).setDuration(250).start();
        timeContainer.animate().translationX(-slideOffset).setInterpolator(pathInter2).setDuration(333).start();
        lineView.animate().translationX(0).setInterpolator(pathInter2).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                lineView.setAlpha(1);
                playButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                playButton.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).setDuration(333).start();
    }

    /**
     * One of the state codes 0 to 3 described at playState.
     */
    public int getPlayState() {
        return playState;
    }

    /**
     * Position in milliseconds used only when play has to create a new player; resuming an
     * existing player ignores it.
     */
    private int seekPosition;

    public void setSeekPosition(int seekPosition) {
        this.seekPosition = seekPosition;
    }
}
