/*
 * Animates card additions, removals, moves and changes in a RecyclerView. Each animate* callback
 * ends any animation already on the holder, gives its view a starting state and queues an info
 * object in a pending list. runPendingAnimations then starts removals at once, then moves and
 * changes, then additions. A later group is posted to the next animation frame whenever an earlier
 * group was queued in the same pass. Started holders sit in the *Holders lists and scheduled
 * batches in the *List lists; isRunning checks all of them, and each end callback clears its entry
 * and calls dispatchIfFinished. A change that reuses one card holder may be driven by an Animator
 * from CardContainer, whose AnimatorInfo is handed back through setCardCallback.
 */
package com.meizu.assistant.remote;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import flyme.support.v7.widget.RecyclerView;
import flyme.support.v7.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Because every animate* method that queues work returns true, SimpleItemAnimator's contract
 * expects runPendingAnimations to be called afterwards to actually start the queued animations.
 */
public class CardItemAnimator extends SimpleItemAnimator {

    /**
     * Requests recorded by the animate* callbacks and not yet started; runPendingAnimations,
     * endAnimation or endAnimations drain them.
     */
    private final ArrayList<RemoveInfo> pendingRemovals = new ArrayList<>();
    private final ArrayList<AddInfo> pendingAdditions = new ArrayList<>();
    private final ArrayList<MoveInfo> pendingMoves = new ArrayList<>();
    private final ArrayList<ChangeInfo> pendingChanges = new ArrayList<>();

    /**
     * Batches copied out of the pending lists while their runnable waits for the next frame; each
     * runnable removes its own batch once it has started the animations, so a non-empty entry here
     * means scheduled but not yet started.
     */
    private final ArrayList<ArrayList<AddInfo>> additionsList = new ArrayList<>();
    private final ArrayList<ArrayList<MoveInfo>> movesList = new ArrayList<>();
    private final ArrayList<ArrayList<ChangeInfo>> changesList = new ArrayList<>();
    /**
     * Holders whose view animation has been started and not yet ended; each end callback removes
     * its holder before calling dispatchIfFinished.
     */
    private final ArrayList<RecyclerView.ViewHolder> addingHolders = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> movingHolders = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> removingHolders = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> changingHolders = new ArrayList<>();

    /**
     * Starts false, so until setAnimationsEnabled(true) is called, move, add and remove animations
     * run with zero duration. They still go through the same start and end callbacks, so finish
     * dispatching is unchanged.
     */
    private boolean animationsEnabled = false;
    private final CardContainer cardContainer;
    private final RecyclerView recyclerView;
    /**
     * Shared by all instances and created lazily in resetForAnimation from a plain ValueAnimator's
     * default interpolator.
     */
    private static TimeInterpolator defaultInterpolator;
    /**
     * All three use the same cubic curve on API 21 and above, where PathInterpolator exists, and a
     * linear curve on older releases.
     */
    private final Interpolator addInterpolator;
    private final Interpolator removeInterpolator;
    private final Interpolator moveInterpolator;

    CardItemAnimator(CardContainer cardContainer, RecyclerView recyclerView) {
        this.cardContainer = cardContainer;
        this.recyclerView = recyclerView;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            addInterpolator = new PathInterpolator(0.3f, 0.65f, 0.2f, 1f);
            removeInterpolator = new PathInterpolator(0.3f, 0.65f, 0.2f, 1f);
            moveInterpolator = new PathInterpolator(0.3f, 0.65f, 0.2f, 1f);
        } else {
            addInterpolator = new LinearInterpolator();
            removeInterpolator = new LinearInterpolator();
            moveInterpolator = new LinearInterpolator();
        }
        // Durations are in milliseconds. The change duration applies only to the two-view change
        // path; the card Animator path sets its own 300 ms.
        setRemoveDuration(300);
        setAddDuration(400);
        setMoveDuration(300);
        setChangeDuration(330);
    }

    /**
     * Durations are read when each animation is built in the *Impl methods, so the flag affects
     * only animations started after this call.
     */
    void setAnimationsEnabled(boolean animationsEnabled) {
        this.animationsEnabled = animationsEnabled;
    }

    /**
     * Returns zero while animations are disabled, so the move finishes almost immediately but
     * still dispatches its callbacks; the add and remove overrides below follow the same rule.
     */
    @Override
    public long getMoveDuration() {
        if (!animationsEnabled) {
            return 0;
        }
        return super.getMoveDuration();
    }

    @Override
    public long getAddDuration() {
        if (!animationsEnabled) {
            return 0;
        }
        return super.getAddDuration();
    }

    @Override
    public long getRemoveDuration() {
        if (!animationsEnabled) {
            return 0;
        }
        return super.getRemoveDuration();
    }

    @Override
    public void runPendingAnimations() {
        log("runPendingAnimations :" + animationsEnabled);
        // The flags are captured before any list is cleared, so the later scheduling decisions
        // reflect what was queued on entry.
        final boolean removalsPending = !pendingRemovals.isEmpty();
        final boolean movesPending = !pendingMoves.isEmpty();
        final boolean changesPending = !pendingChanges.isEmpty();
        final boolean additionsPending = !pendingAdditions.isEmpty();
        if (!removalsPending && !movesPending && !additionsPending && !changesPending) {
            return;
        }
        // Removals start immediately and never wait for another group.
        for (RemoveInfo remove : pendingRemovals) {
            animateRemoveImpl(remove);
        }
        pendingRemovals.clear();
        if (movesPending) {
            // The batch is copied into its own list so that animate* calls made during the wait go
            // into a fresh pendingMoves, while movesList keeps this batch visible to isRunning and
            // endAnimation.
            final ArrayList<MoveInfo> moves = new ArrayList<>();
            moves.addAll(pendingMoves);
            movesList.add(moves);
            pendingMoves.clear();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    for (MoveInfo moveInfo : moves) {
                        animateMoveImpl(moveInfo);
                    }
                    moves.clear();
                    movesList.remove(moves);
                }
            };
            // Moves wait one animation frame only if removals were started in this pass. The first
            // move's view merely hosts the posted runnable; the list is non-empty here because
            // movesPending was true.
            if (removalsPending) {
                View view = moves.get(0).holder.itemView;
                ViewCompat.postOnAnimationDelayed(view, runnable, 0L);
            } else {
                runnable.run();
            }
        }
        if (changesPending) {
            final ArrayList<ChangeInfo> changes = new ArrayList<>();
            changes.addAll(pendingChanges);
            changesList.add(changes);
            pendingChanges.clear();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    for (ChangeInfo change : changes) {
                        animateChangeImpl(change);
                    }
                    changes.clear();
                    changesList.remove(changes);
                }
            };
            // Changes follow the same rule as moves and use the first change's old view as the
            // posting host.
            if (removalsPending) {
                View view = changes.get(0).oldHolder.itemView;
                ViewCompat.postOnAnimationDelayed(view, runnable, 0L);
            } else {
                runnable.run();
            }
        }
        if (additionsPending) {
            final ArrayList<AddInfo> additions = new ArrayList<>();
            additions.addAll(pendingAdditions);
            additionsList.add(additions);
            pendingAdditions.clear();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    for (AddInfo add : additions) {
                        animateAddImpl(add);
                    }
                    additions.clear();
                    additionsList.remove(additions);
                }
            };
            // Additions are deferred whenever any other group was queued in this pass, so new
            // cards appear after the other animations have started.
            if (removalsPending || movesPending || changesPending) {
                View view = additions.get(0).holder.itemView;
                ViewCompat.postOnAnimationDelayed(view, runnable, 0L);
            } else {
                runnable.run();
            }
        }
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder item) {
        log("animateRemove holder = " + item);
        // Ends any running or queued animation on this holder first, so leftover alpha, scale or
        // translation does not leak into the removal.
        resetForAnimation(item);
        View itemView = item.itemView;
        int top = 0;
        if (item.getLayoutPosition() == -1) {
            top = recyclerView.getPaddingTop() - itemView.getTop();
        }
        log("deltaY:" + top);
        pendingRemovals.add(new RemoveInfo(item, top));
        return true;
    }

    private void animateRemoveImpl(final RemoveInfo info) {
        View view = info.holder.itemView;
        log("animateRemoveImpl holder = " + info.holder);
        final ViewPropertyAnimatorCompat builder = ViewCompat.animate(view);
        // Both cancel and end restore full alpha, scale 1 and no translation, because the recycled
        // view would otherwise keep the faded, shrunken state. Only end reports the removal as
        // finished and updates the running list.
        EmptyAnimatorListener listener = new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                dispatchRemoveStarting(info.holder);
            }

            private void resetView(View v) {
                ViewCompat.setAlpha(v, 1f);
                ViewCompat.setScaleX(v, 1f);
                ViewCompat.setScaleY(v, 1f);
                ViewCompat.setTranslationY(v, 0.0f);
            }

            @Override
            public void onAnimationCancel(View view) {
                log("onAnimationCancel remove");
                resetView(view);
            }

            @Override
            public void onAnimationEnd(View view) {
                log("onAnimationEnd remove");
                // The listener is cleared first so that a later animation built on the same view's
                // animator does not call back into this removal.
                builder.setListener((ViewPropertyAnimatorListener) null);
                resetView(view);
                dispatchRemoveFinishedInternal(info.holder);
                removingHolders.remove(info.holder);
                dispatchIfFinished();
            }
        };
        // The holder is registered before start so isRunning already reports true while the
        // animation runs.
        removingHolders.add(info.holder);
        builder.setDuration(getRemoveDuration()).alpha(0f).scaleX(0.9f).scaleY(0.9f).translationY(info.deltaY).setInterpolator(removeInterpolator)
                .setListener(listener).start();
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder item) {
        log("animateAdd holder = " + item);
        resetForAnimation(item);
        // The starting state is applied right away, not when the batch starts, so the new card
        // does not show at full size and opacity while it waits in the queue.
        ViewCompat.setAlpha(item.itemView, 0f);
        ViewCompat.setScaleX(item.itemView, 0.7f);
        ViewCompat.setScaleY(item.itemView, 0.7f);
        pendingAdditions.add(new AddInfo(item, item.getLayoutPosition()));
        return true;
    }

    private void animateAddImpl(final AddInfo info) {
        log("animateAddImpl holder = " + info.holder);
        final ViewPropertyAnimatorCompat builder = ViewCompat.animate(info.holder.itemView);
        EmptyAnimatorListener listener = new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                dispatchAddStarting(info.holder);
            }

            private void resetView(View v) {
                ViewCompat.setAlpha(v, 1f);
                ViewCompat.setScaleX(v, 1f);
                ViewCompat.setScaleY(v, 1f);
                ViewCompat.setTranslationY(v, 0.0f);
            }

            @Override
            public void onAnimationCancel(View view) {
                log("onAnimationCancel add");
                resetView(view);
            }

            @Override
            public void onAnimationEnd(View view) {
                log("onAnimationEnd add");
                builder.setListener((ViewPropertyAnimatorListener) null);
                resetView(view);
                dispatchAddFinishedInternal(info.holder);
                addingHolders.remove(info.holder);
                dispatchIfFinished();
            }
        };
        addingHolders.add(info.holder);
        // Grows from 0.7 to full size and fades in after a 50 ms delay; translationY(0) clears any
        // offset left over on the recycled view.
        builder.alpha(1f).scaleX(1f).scaleY(1f).setStartDelay(50L).translationY(0f).setDuration(getAddDuration()).setInterpolator(addInterpolator)
                .setListener(listener).start();
    }

    @Override
    public boolean animateMove(final RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        log("animateMove holder = " + holder);
        final View view = holder.itemView;
        fromX = (int) (fromX + ViewCompat.getTranslationX(holder.itemView));
        fromY = (int) (fromY + ViewCompat.getTranslationY(holder.itemView));
        // This runs after the translations are read because ending the previous animation resets
        // them to 0.
        resetForAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // With no distance to travel, the move is finished at once and false tells the framework
        // that nothing was queued for this holder.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinishedInternal(holder);
            return false;
        }
        if (deltaX != 0) {
            ViewCompat.setTranslationX(view, (float) -deltaX);
        }
        if (deltaY != 0) {
            ViewCompat.setTranslationY(view, (float) -deltaY);
        }
        // fromBottom is fromY plus the view's current height.
        pendingMoves.add(new MoveInfo(holder, holder.getLayoutPosition(), fromX, fromY, toX, toY, fromY + holder.itemView.getHeight()));
        return true;
    }

    /**
     * ViewCompat.animate returns the same per-view animator each time it is called. The
     * translation targets set below therefore join the one animation that gets its duration,
     * listener and start() from builder.
     */
    private void animateMoveImpl(final MoveInfo info) {
        log("animateMoveImpl holder = " + info.holder);
        View view = info.holder.itemView;
        final int deltaX = info.toX - info.fromX;
        final int deltaY = info.toY - info.fromY;
        if (deltaX != 0) {
            ViewCompat.animate(view).translationX(0f);
        }
        if (deltaY != 0) {
            ViewCompat.animate(view).translationY(0f);
        }
        final ViewPropertyAnimatorCompat builder = ViewCompat.animate(view);
        EmptyAnimatorListener listener = new EmptyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                dispatchMoveStarting(info.holder);
            }

            // Only the axes that actually moved are reset, together with alpha.
            private void resetView(View view) {
                if (deltaX != 0) {
                    ViewCompat.setTranslationX(view, 0f);
                }
                if (deltaY != 0) {
                    ViewCompat.setTranslationY(view, 0f);
                }
                ViewCompat.setAlpha(view, 1f);
            }

            @Override
            public void onAnimationCancel(View view) {
                log("onAnimationCancel move");
                resetView(view);
            }

            @Override
            public void onAnimationEnd(View view) {
                log("onAnimationEnd move");
                builder.setListener((ViewPropertyAnimatorListener) null);
                resetView(view);
                dispatchMoveFinishedInternal(info.holder);
                movingHolders.remove(info.holder);
                dispatchIfFinished();
            }
        };
        movingHolders.add(info.holder);
        builder.setDuration(getMoveDuration()).setStartDelay(0L).setInterpolator(moveInterpolator).setListener(listener).start();
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
        log("animateChange  holder = " + oldHolder);
        // The translation and alpha are captured before resetForAnimation zeroes them, so they can
        // be restored or folded into the deltas.
        float startLeft = ViewCompat.getTranslationX(oldHolder.itemView);
        float startTop = ViewCompat.getTranslationY(oldHolder.itemView);
        float startAlpha = ViewCompat.getAlpha(oldHolder.itemView);
        resetForAnimation(oldHolder);
        AnimatorInfo animator = null;
        //change animator
        if (oldHolder == newHolder && newHolder instanceof CardAdapter.CardViewHolder) {
            // May return null or an AnimatorInfo without an animator; animateChangeImpl then
            // reports the change as finished without animating.
            animator = cardContainer.getCardAnimatorInfo(((CardAdapter.CardViewHolder) newHolder).getCard());
        } else {
            // The current translation is subtracted so the new view starts where the old one is
            // drawn. Example: fromY 100, toY 160 and startTop 10 give deltaY 50, so the new view
            // starts at translationY -50.
            int deltaX = (int) (toX - fromX - startLeft);
            int deltaY = (int) (toY - fromY - startTop);
            // recover prev translation state after ending animation
            ViewCompat.setTranslationX(oldHolder.itemView, startLeft);
            ViewCompat.setTranslationY(oldHolder.itemView, startTop);
            ViewCompat.setAlpha(oldHolder.itemView, startAlpha);
            if (newHolder != null) {
                // carry over translation values
                resetForAnimation(newHolder);
                ViewCompat.setTranslationX(newHolder.itemView, (float) -deltaX);
                ViewCompat.setTranslationY(newHolder.itemView, (float) -deltaY);
                ViewCompat.setAlpha(newHolder.itemView, 0f);
            }
        }
        // The animator stays null in the two-view case.
        pendingChanges.add(new ChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY, animator));
        return true;
    }

    private void animateChangeImpl(final ChangeInfo changeInfo) {
        log("animateChangeImpl holder = " + changeInfo.oldHolder);
        final RecyclerView.ViewHolder holder = changeInfo.oldHolder;
        final View view = holder == null ? null : holder.itemView;
        final RecyclerView.ViewHolder newHolder = changeInfo.newHolder;
        final View newView = newHolder != null ? newHolder.itemView : null;
        // Card path: this matches the same-holder condition that animateChange used to obtain the
        // AnimatorInfo.
        if (holder == newHolder && holder instanceof CardAdapter.CardViewHolder) {
            final AnimatorInfo animatorInfo = changeInfo.changeAnimator;
            if (animatorInfo != null && animatorInfo.animator != null) {
                //change with animator
                final Animator animator = animatorInfo.animator;
                changingHolders.add(holder);
                // Uses a fixed 300 ms regardless of getChangeDuration or animationsEnabled, with
                // the move interpolator.
                animator.setDuration(300);
                animator.setStartDelay(0);
                animator.setInterpolator(moveInterpolator);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        dispatchChangeStarting(holder, false);
                    }
                    // The view argument is ignored; the card and its AnimatorInfo are passed back
                    // to the container both on cancel and on end.
                    private void applyCardCallback(View view) {
                        cardContainer.setCardCallback(((CardAdapter.CardViewHolder) holder).getCard(), animatorInfo);
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        log("onAnimationCancel change");
                        applyCardCallback(view);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        log("onAnimationEnd change");
                        // The listeners are removed so that, if the Animator is started again, it
                        // does not run this finish logic a second time.
                        animator.removeAllListeners();
                        applyCardCallback(view);
                        dispatchChangeFinishedInternal(holder, false);
                        changingHolders.remove(holder);
                        dispatchIfFinished();
                    }
                });
                animator.start();
            } else {
                // With no Animator, the change starts and finishes immediately, flagged as the old
                // item, and the container receives a null AnimatorInfo.
                dispatchChangeStarting(changeInfo.oldHolder, true);
                cardContainer.setCardCallback(((CardAdapter.CardViewHolder) holder).getCard(), null);
                dispatchChangeFinishedInternal(changeInfo.oldHolder, true);
                dispatchIfFinished();
            }
        } else {
            // need to animate views
            if (view != null) {
                // The later setDuration(1L) overrides the change duration, so the old view jumps
                // to its target offset and becomes transparent almost at once. Its end callback
                // then restores alpha and translation for reuse.
                final ViewPropertyAnimatorCompat oldViewAnim = ViewCompat.animate(view).setDuration(getChangeDuration());
                changingHolders.add(changeInfo.oldHolder);
                EmptyAnimatorListener listener = new EmptyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        dispatchChangeStarting(changeInfo.oldHolder, true);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        log("onAnimationEnd change2");
                        oldViewAnim.setListener((ViewPropertyAnimatorListener) null);
                        ViewCompat.setAlpha(view, 1f);
                        ViewCompat.setTranslationX(view, 0f);
                        ViewCompat.setTranslationY(view, 0f);
                        dispatchChangeFinishedInternal(changeInfo.oldHolder, true);
                        changingHolders.remove(changeInfo.oldHolder);
                        dispatchIfFinished();
                    }
                };
                oldViewAnim.translationX((float) (changeInfo.toX - changeInfo.fromX)).translationY(changeInfo.toY - changeInfo.fromY).setDuration(1L).alpha(0f).setListener(listener).start();
            }
            // The new view returns within 1 ms from the offset and zero alpha set in animateChange
            // to its laid-out position at full opacity.
            if (newView != null) {
                final ViewPropertyAnimatorCompat newViewAnimation = ViewCompat.animate(newView);
                changingHolders.add(changeInfo.newHolder);
                EmptyAnimatorListener listener = new EmptyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        dispatchChangeStarting(changeInfo.newHolder, false);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        log("onAnimationEnd change3");
                        newViewAnimation.setListener((ViewPropertyAnimatorListener) null);
                        ViewCompat.setAlpha(newView, 1f);
                        ViewCompat.setTranslationX(newView, 0f);
                        ViewCompat.setTranslationY(newView, 0f);
                        dispatchChangeFinishedInternal(changeInfo.newHolder, false);
                        changingHolders.remove(changeInfo.newHolder);
                        dispatchIfFinished();
                    }
                };
                newViewAnimation.translationX(0f).translationY(0f).setDuration(1L).alpha(1f).setListener(listener).start();
            }
        }
    }

    /**
     * Walks backwards so removals by index do not skip entries. An entry is dropped only once both
     * of its holders have been cleared.
     */
    private void removeChangeInfoFor(List<ChangeInfo> list, RecyclerView.ViewHolder item) {
        for (int i = list.size() - 1; i >= 0; i--) {
            ChangeInfo changeInfo = list.get(i);
            if (clearChangeHolder(changeInfo, item)) {
                if (changeInfo.oldHolder == null && changeInfo.newHolder == null) {
                    list.remove(changeInfo);
                }
            }
        }
    }

    /**
     * For a shared holder, the container first receives the stored AnimatorInfo (which may be
     * null), and a single clearChangeHolder call then clears both references.
     */
    private void endChangeAnimation(final ChangeInfo changeInfo) {
        if (changeInfo.oldHolder != null && changeInfo.oldHolder == changeInfo.newHolder) {
            cardContainer.setCardCallback(((CardAdapter.CardViewHolder) changeInfo.oldHolder).getCard(), changeInfo.changeAnimator);
            clearChangeHolder(changeInfo, changeInfo.oldHolder);
        } else {
            if (changeInfo.oldHolder != null) {
                clearChangeHolder(changeInfo, changeInfo.oldHolder);
            }
            if (changeInfo.newHolder != null) {
                clearChangeHolder(changeInfo, changeInfo.newHolder);
            }
        }
    }

    /**
     * newHolder is checked first, so for oldHolder == newHolder both are cleared together, and the
     * finish is dispatched once with oldItem false. Returns false without touching anything when item
     * matches neither holder.
     */
    private boolean clearChangeHolder(ChangeInfo changeInfo, RecyclerView.ViewHolder item) {
        boolean oldItem = false;
        if (changeInfo.newHolder == item) {
            changeInfo.newHolder = null;
            if (changeInfo.oldHolder == item) {
                changeInfo.oldHolder = null;
            }
        } else if (changeInfo.oldHolder == item) {
            changeInfo.oldHolder = null;
            oldItem = true;
        } else {
            return false;
        }
        if (item != null) {
            ViewCompat.setAlpha(item.itemView, 1f);
            ViewCompat.setTranslationX(item.itemView, 0f);
            ViewCompat.setTranslationY(item.itemView, 0f);
        }
        dispatchChangeFinishedInternal(item, oldItem);
        return true;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        log("endAnimation item = " + item);
        final View view = item.itemView;
        // this will trigger end callback which should set properties to their target values.
        ViewCompat.animate(view).cancel();
        // then remove the item from any pending queues
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            MoveInfo moveInfo = pendingMoves.get(i);
            if (moveInfo.holder == item) {
                ViewCompat.setAlpha(view, 1f);
                ViewCompat.setTranslationY(view, 0f);
                ViewCompat.setTranslationX(view, 0f);
                dispatchMoveFinishedInternal(item);
                pendingMoves.remove(i);
            }
        }
        for (int i = pendingChanges.size() - 1; i >= 0; i--) {
            ChangeInfo changeInfo = pendingChanges.get(i);
            if (clearChangeHolder(changeInfo, item)) {
                if (changeInfo.oldHolder == null && changeInfo.newHolder == null) {
                    pendingChanges.remove(changeInfo);
                }
            }
        }
        for (int i = pendingRemovals.size() - 1; i >= 0; i--) {
            RemoveInfo removeInfo = pendingRemovals.get(i);
            if (removeInfo.holder == item) {
                ViewCompat.setAlpha(view, 1f);
                ViewCompat.setScaleX(view, 1f);
                ViewCompat.setScaleY(view, 1f);
                ViewCompat.setTranslationY(view, 0f);
                dispatchRemoveFinishedInternal(item);
                pendingRemovals.remove(i);
            }
        }
        for (int i = pendingAdditions.size() - 1; i >= 0; i--) {
            AddInfo addInfo = pendingAdditions.get(i);
            if (addInfo.holder == item) {
                ViewCompat.setAlpha(view, 1f);
                ViewCompat.setScaleX(view, 1f);
                ViewCompat.setScaleY(view, 1f);
                ViewCompat.setTranslationY(view, 0f);
                dispatchAddFinishedInternal(item);
                pendingAdditions.remove(i);
            }
        }
        // Changes inside scheduled batches are cleared through removeChangeInfoFor, and any batch
        // that becomes empty is dropped.
        for (int i = changesList.size() - 1; i >= 0; i--) {
            ArrayList<ChangeInfo> changes = changesList.get(i);
            removeChangeInfoFor(changes, item);
            if (changes.isEmpty()) {
                changesList.remove(i);
            }
        }
        for (int i = movesList.size() - 1; i >= 0; i--) {
            ArrayList<MoveInfo> moves = movesList.get(i);
            for (int j = moves.size() - 1; j >= 0; j--) {
                MoveInfo moveInfo = moves.get(j);
                if (moveInfo.holder == item) {
                    ViewCompat.setTranslationY(view, 0f);
                    ViewCompat.setTranslationX(view, 0f);
                    dispatchMoveFinishedInternal(item);
                    moves.remove(j);
                    if (moves.isEmpty()) {
                        movesList.remove(i);
                    }
                    // The search stops at the first match in each batch and moves on to the next
                    // batch.
                    break;
                }
            }
        }
        for (int i = additionsList.size() - 1; i >= 0; i--) {
            ArrayList<AddInfo> additions = additionsList.get(i);
            for (int j = additions.size() - 1; j >= 0; j--) {
                AddInfo addInfo = additions.get(j);
                if (addInfo.holder == item) {
                    ViewCompat.setAlpha(view, 1f);
                    ViewCompat.setScaleX(view, 1f);
                    ViewCompat.setScaleY(view, 1f);
                    ViewCompat.setTranslationY(view, 0f);
                    dispatchAddFinishedInternal(item);
                    additions.remove(j);
                    if (additions.isEmpty()) {
                        additionsList.remove(i);
                    }
                    break;
                }
            }
        }

        // Dropping the holder from the running lists covers the case where no end callback removed
        // it.
        removingHolders.remove(item);
        addingHolders.remove(item);
        changingHolders.remove(item);
        movingHolders.remove(item);

        dispatchIfFinished();
    }

    /**
     * Restores the default interpolator on the platform view animator, then ends everything
     * pending or running for the holder. Every animate* method calls this first.
     */
    private void resetForAnimation(RecyclerView.ViewHolder holder) {
        if (defaultInterpolator == null) {
            defaultInterpolator = new ValueAnimator().getInterpolator();
        }
        holder.itemView.animate().setInterpolator(defaultInterpolator);
        endAnimation(holder);
    }

    /**
     * Reports true while anything is queued, scheduled in a batch or running, so
     * dispatchIfFinished fires only once all three stages are empty.
     */
    @Override
    public boolean isRunning() {
        return (!pendingAdditions.isEmpty()
                || !pendingChanges.isEmpty()
                || !pendingMoves.isEmpty()
                || !pendingRemovals.isEmpty()
                || !movingHolders.isEmpty()
                || !removingHolders.isEmpty()
                || !addingHolders.isEmpty()
                || !changingHolders.isEmpty()
                || !movesList.isEmpty()
                || !additionsList.isEmpty()
                || !changesList.isEmpty()
        );
    }

    private void dispatchIfFinished() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Pending requests are flushed first; if that leaves nothing running, the method returns
     * early. Otherwise it finishes the scheduled batches, cancels running view animations and then
     * always dispatches animationsFinished.
     */
    @Override
    public void endAnimations() {
        log("endAnimations begin..");

        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            MoveInfo item = pendingMoves.get(i);
            View view = item.holder.itemView;
            ViewCompat.setAlpha(view, 1f);
            ViewCompat.setTranslationY(view, 0f);
            ViewCompat.setTranslationX(view, 0f);
            dispatchMoveFinishedInternal(item.holder);
            pendingMoves.remove(i);
        }

        for (int i = pendingRemovals.size() - 1; i >= 0; i--) {
            RemoveInfo item = pendingRemovals.get(i);
            View view = item.holder.itemView;
            ViewCompat.setAlpha(view, 1f);
            ViewCompat.setScaleX(view, 1f);
            ViewCompat.setScaleY(view, 1f);
            ViewCompat.setTranslationY(view, 0f);
            dispatchRemoveFinishedInternal(item.holder);
            pendingRemovals.remove(i);
        }

        for (int i = pendingAdditions.size() - 1; i >= 0; i--) {
            AddInfo item = pendingAdditions.get(i);
            View view = item.holder.itemView;
            ViewCompat.setAlpha(view, 1f);
            ViewCompat.setScaleX(view, 1f);
            ViewCompat.setScaleY(view, 1f);
            ViewCompat.setTranslationY(view, 0f);
            dispatchAddFinishedInternal(item.holder);
            pendingAdditions.remove(i);
        }

        // Each pending change is finished through endChangeAnimation, and the list is cleared
        // afterwards in one step.
        for (int i = pendingChanges.size() - 1; i >= 0; i--) {
            endChangeAnimation(pendingChanges.get(i));
        }
        pendingChanges.clear();

        if (!isRunning()) {
            return;
        }

        for (int i = movesList.size() - 1; i >= 0; i--) {
            ArrayList<MoveInfo> moves = movesList.get(i);
            for (int j = moves.size() - 1; j >= 0; j--) {
                MoveInfo item = moves.get(j);
                View view = item.holder.itemView;
                ViewCompat.setAlpha(view, 1f);
                ViewCompat.setTranslationY(view, 0f);
                ViewCompat.setTranslationX(view, 0f);
                dispatchMoveFinishedInternal(item.holder);
                moves.remove(j);
                if (moves.isEmpty()) {
                    movesList.remove(moves);
                }
            }
        }

        for (int i = additionsList.size() - 1; i >= 0; i--) {
            ArrayList<AddInfo> additions = additionsList.get(i);
            for (int j = additions.size() - 1; j >= 0; j--) {
                AddInfo item = additions.get(j);
                View view = item.holder.itemView;
                ViewCompat.setAlpha(view, 1f);
                ViewCompat.setScaleX(view, 1f);
                ViewCompat.setScaleY(view, 1f);
                ViewCompat.setTranslationY(view, 0f);
                dispatchAddFinishedInternal(item.holder);
                additions.remove(j);
                if (additions.isEmpty()) {
                    additionsList.remove(additions);
                }
            }
        }

        for (int i = changesList.size() - 1; i >= 0; i--) {
            ArrayList<ChangeInfo> changes = changesList.get(i);
            for (int j = changes.size() - 1; j >= 0; j--) {
                endChangeAnimation(changes.get(j));
                if (changes.isEmpty()) {
                    changesList.remove(changes);
                }
            }
        }

        // Cancelling running views triggers their listeners, whose end callbacks take the holders
        // out of these same lists.
        cancelAnimations(removingHolders);
        cancelAnimations(movingHolders);
        cancelAnimations(addingHolders);
        cancelAnimations(changingHolders);

        dispatchAnimationsFinished();
    }

    /**
     * Iterates backwards because cancel callbacks may remove holders from the list being walked.
     */
    private void cancelAnimations(List<RecyclerView.ViewHolder> holders) {
        for (int i = holders.size() - 1; i >= 0; i--) {
            ViewCompat.animate(holders.get(i).itemView).cancel();
        }
    }

    /**
     * Each *Internal helper calls the matching SimpleItemAnimator hook and then the generic
     * per-holder finish that RecyclerView waits for.
     */
    private void dispatchRemoveFinishedInternal(RecyclerView.ViewHolder item) {
        log("dispatchRemoveFinished2 holder = " + item);
        onRemoveFinished(item);
        dispatchAnimationFinished(item);
    }

    private void dispatchMoveFinishedInternal(RecyclerView.ViewHolder item) {
        log("dispatchMoveFinished2 holder = " + item);
        onMoveFinished(item);
        dispatchAnimationFinished(item);
    }

    private void dispatchAddFinishedInternal(RecyclerView.ViewHolder item) {
        log("dispatchAddFinished2 holder = " + item);
        onAddFinished(item);
        dispatchAnimationFinished(item);
    }

    private void dispatchChangeFinishedInternal(RecyclerView.ViewHolder item, boolean oldItem) {
        log("dispatchChangeFinished2 holder = " + item);
        onChangeFinished(item, oldItem);
        dispatchAnimationFinished(item);
    }

    private void log(String msg) {
    }

    @Override
    public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
        return true;
    }

    /**
     * A no-op base class, so the anonymous listeners above override only the callbacks they need.
     */
    public static class EmptyAnimatorListener implements ViewPropertyAnimatorListener {
        @Override
        public void onAnimationStart(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
        }

        @Override
        public void onAnimationCancel(View view) {
        }
    }

    /**
     * Holds a queued move. fromX and fromY already include the view's translation at queue time,
     * and deltaX and deltaY are recomputed from them in animateMoveImpl.
     */
    private static class MoveInfo {
        RecyclerView.ViewHolder holder;
        int fromX, fromY, toX, toY, layoutPosition, fromBottom;

        private MoveInfo(RecyclerView.ViewHolder holder, int layoutPosition, int fromX, int fromY, int toX, int toY, int fromBottom) {
            this.holder = holder;
            this.layoutPosition = layoutPosition;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
            this.fromBottom = fromBottom;
        }

        @Override
        public String toString() {
            return "MoveInfo{" +
                    "holder=" + holder +
                    ", layoutPosition=" + layoutPosition +
                    ", fromX=" + fromX +
                    ", fromY=" + fromY +
                    ", toX=" + toX +
                    ", toY=" + toY +
                    ", fromBottom=" + fromBottom +
                    '}';
        }
    }

    /**
     * Each holder reference is set to null once it has been finished; an entry whose holders are
     * both null is removed from its list.
     */
    private static class ChangeInfo {
        RecyclerView.ViewHolder oldHolder;
        RecyclerView.ViewHolder newHolder;
        int fromX;
        int fromY;
        int toX;
        int toY;
        AnimatorInfo changeAnimator;

        private ChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder) {
            this.oldHolder = oldHolder;
            this.newHolder = newHolder;
        }

        private ChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY, AnimatorInfo changeAnimator) {
            this(oldHolder, newHolder);
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
            this.changeAnimator = changeAnimator;
        }

        @Override
        public String toString() {
            return "ChangeInfo{" +
                    "oldHolder=" + oldHolder +
                    ", newHolder=" + newHolder +
                    ", fromX=" + fromX +
                    ", fromY=" + fromY +
                    ", toX=" + toX +
                    ", toY=" + toY +
                    '}';
        }
    }

    private static class RemoveInfo {
        RecyclerView.ViewHolder holder;
        /**
         * The vertical offset the removed view animates to, as computed in animateRemove.
         */
        int deltaY;

        private RemoveInfo(RecyclerView.ViewHolder holder, int deltaY) {
            this.holder = holder;
            this.deltaY = deltaY;
        }

        @Override
        public String toString() {
            return "RemoveInfo{" +
                    "holder=" + holder +
                    ", deltaY=" + deltaY +
                    '}';
        }
    }

    private static class AddInfo {
        RecyclerView.ViewHolder holder;
        /**
         * The holder's layout position when animateAdd queued it.
         */
        int layoutPosition;
        int deltaY;

        private AddInfo(RecyclerView.ViewHolder holder, int layoutPosition) {
            this.holder = holder;
            this.layoutPosition = layoutPosition;
        }

        @Override
        public String toString() {
            return "AddInfo{" +
                    "holder=" + holder +
                    ", layoutPosition=" + layoutPosition +
                    ", deltaY=" + deltaY +
                    '}';
        }
    }
}
