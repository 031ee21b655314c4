/*
 * Header that sits inside a MiniAppPullLayout and reveals a card as the user pulls down. setConfig
 * must come before addCardView, because it supplies the ids that createHeadView uses to find the
 * card, dot indicator, title, left, right and footer views in the added header. While pulling,
 * onPull drives the ExpendPoint indicator. Once the pull passes the measured header height, onPull
 * also moves the card and its parts at different rates. showCardWithAnimation or
 * setState(UI_STATE_CONTENT_SHOWN) marks the content as shown, and UI_STATE_NONE or
 * UI_STATE_ON_RESET hides it and clears the offsets.
 */
package com.meizu.assistant.remote.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.meizu.assistant.remote.CardState;
import com.meizu.assistant.remote.util.DensityUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Miniapp的headview
 */
@RemoteViews.RemoteView
public class MiniAppHeadLayout extends FrameLayout {

  /**
   * Pull thresholds are in pixels converted from dp. The indicator shows between pullMinDistance
   * and pullMaxDistance, and pullLoadingDistance splits its two animation phases.
   */
  public static final int pullStartOffset = DensityUtils.dpToPx(5.0f);
  public static final float pullMinDistance = DensityUtils.dpToPx(20.0f);
  public static final float pullLoadingDistance = DensityUtils.dpToPx(80.0f);
  public static final float pullMaxDistance = DensityUtils.dpToPx(120.0f);
  public static final float cardMaxOffset = DensityUtils.dpToPx(300f);
  public static final float cardMaxHeight = DensityUtils.dpToPx(300f);
  public static final float cardMinHeight = DensityUtils.dpToPx(100f);
  /**
   * The states are plain values. UNDEFINED is the initial state, so the first setState call with
   * any of the other three always dispatches.
   */
  private static final int UI_STATE_UNDEFINED = -1;
  private static final int UI_STATE_NONE = 0x1;
  private static final int UI_STATE_ON_RESET = 0x2;
  private static final int UI_STATE_CONTENT_SHOWN = 0x4;

  @IntDef({UI_STATE_UNDEFINED, UI_STATE_NONE, UI_STATE_ON_RESET,
      UI_STATE_CONTENT_SHOWN}) @Retention(RetentionPolicy.SOURCE) public @interface UiState {
  }

  /**
   * Set once the card is revealed. While true, onPull leaves the indicator alone and
   * showCardWithAnimation returns at once.
   */
  private boolean                            contentShown;
  private boolean                            configEnabled;
  @UiState private int                       state           = UI_STATE_UNDEFINED;
  @IdRes private int                         cardContainerId;
  @IdRes private int                         pointViewId;
  @IdRes private int                         titleViewId;
  @IdRes private int                         leftContainerId;
  @IdRes private int                         rightContainerId;
  @IdRes private int                         footerContainerId;
  private ViewGroup                          cardContainer;
  private ExpendPoint                        pointView;
  private TextView                           titleView;
  private ViewGroup                          leftContainer;
  private ViewGroup                          rightContainer;
  private ViewGroup                          footerContainer;
  /**
   * Set when the content is shown. onMeasure then scrolls the parent to the new height when the
   * header resizes.
   */
  private boolean loadingViewsRefreshed = false;
  private boolean cardAdded;
  private ObjectAnimator showAnimator;
  private int listHeight;
  private int loadingViewHeight;
  /**
   * Last measured height of this layout, or 0 after resetToNoneState, which stops the next
   * onMeasure from scrolling the parent.
   */
  private int headHeight;
  private final PathInterpolator interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 0.1f);

  public MiniAppHeadLayout(Context context) {
    this(context, null);
  }

  public MiniAppHeadLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MiniAppHeadLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Needs setConfig and addCardView to have found the card and indicator. It slides the card from
   * -headHeight down to 0 over 300 ms and hides the indicator when the slide starts. Cancel and
   * end both apply the shown state, so a cancelled run still leaves the content marked as shown.
   */
  public void showCardWithAnimation() {
    if (contentShown) return;

    if (cardContainer == null || pointView == null) return;
    if (!cardAdded) return;

    if (null != showAnimator && showAnimator.isRunning()) {
      showAnimator.cancel();
      showAnimator = null;
    }

    logDebug("startCardShowAnimation");
    showAnimator = ObjectAnimator.ofFloat(cardContainer, "translationY", -headHeight, 0);
    showAnimator.setDuration(300L);
    showAnimator.setInterpolator(interpolator);
    showAnimator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationStart(Animator animation) {
        if (pointView != null) pointView.setVisibility(View.INVISIBLE);
        setCardVisible(true);
      }

      @Override public void onAnimationCancel(Animator animation) {
        applyEndState();
      }

      @Override public void onAnimationEnd(Animator animation) {
        applyEndState();
      }

      private void applyEndState() {
        state = UI_STATE_CONTENT_SHOWN;
        loadingViewsRefreshed = true;
        contentShown = true;
      }
    });
    showAnimator.start();
  }

  /**
   * Only the magnitude of y is used. With thresholds of 20, 80 and 120 px, a 50px pull gives
   * percent1 (50-20)/60 = 0.5, so the dot grows. A 100px pull gives percent2 (100-80)/40 = 0.5, so
   * the dots fade. Beyond 120px the indicator is hidden.
   */
  public void onPull(int y) {
    int absY = Math.abs(y);
    logDebug("onPull--->" + y + ",mMiniAppContentShown:" + contentShown + ",mHeadHeight:"
        + headHeight);
    if (!contentShown) {
      boolean loading = absY >= pullMinDistance && absY <= pullMaxDistance;
      if (pointView != null) {
        pointView.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        if (loading) {
          float percent1 = (absY - pullMinDistance) / (pullLoadingDistance - pullMinDistance);
          if (percent1 <= 1.0f) {
            pointView.setPointShow(true);
            pointView.setPercent(percent1);
            // The division is on integers, so a 51px pull moves the indicator by -25 plus half its
            // own height.
            pointView.setTranslationY(-Math.abs(y) / 2 + pointView.getHeight() / 2);
          } else {
            float percent2 = (absY - pullLoadingDistance) / (pullMaxDistance - pullLoadingDistance);
            if (percent2 <= 1.0f) {
              pointView.setPointShow(false);
              pointView.setPercent(percent2);
              pointView.setTranslationY(-Math.abs(y) / 2 + pointView.getHeight() / 2);
            }
          }
        }
      }
    }

    // This runs even when the content is shown. Past the header height the indicator is hidden,
    // and the excess pull moves the card up while the title or side containers and the footer move
    // down at fractions of it. For example, 40px extra gives card -40, title 20, left 10, right 20
    // and footer 32.
    if (absY > headHeight) {
      if (pointView != null) pointView.setVisibility(View.INVISIBLE);
      int extra = absY - headHeight;
      logDebug("translationY--->" + extra);
      if (null != cardContainer) {
        cardContainer.setTranslationY(-extra);
      }
      if (isSubTitleVisible()) {
        titleView.setTranslationY(extra * (1.0f/2.0f));
      } else {
        if (null != leftContainer) {
          leftContainer.setTranslationY(extra * (1.0f/4.0f));
        }
        if (null != rightContainer) {
          rightContainer.setTranslationY(extra * (1.0f/2.0f));
        }
      }
      if (null != footerContainer) {
        footerContainer.setTranslationY(extra * (4.0f/5.0f));
      }
    }
  }

  /**
   * A null view is ignored. Otherwise the header is added and the state moves to NONE, which
   * resets the heights and hides the card unless the state was already NONE.
   */
  public void addCardView(View quickAppHeadView) {
    logDebug("addCardView");
    if (quickAppHeadView != null) {
      createHeadView(quickAppHeadView);
      setState(UI_STATE_NONE);
      logDebug("addCardView end");
    }
  }

  /**
   * Setting cardAdded to false makes showCardWithAnimation a no-op until a new card is added.
   */
  public void removeCardView() {
    logDebug("removeCardView");
    cardAdded = false;
    removeAllViews();
    setState(UI_STATE_NONE);
    logDebug("removeCardView end");
  }

  /**
   * quickAppHeadViewIds must hold at least six ids, in the order card, indicator, title, left,
   * right, footer. An id of 0 skips that lookup in createHeadView. A null state changes nothing.
   */
  public void setConfig(CardState state) {
    if (state != null) {
      logDebug("setConfig");
      cardContainerId = state.quickAppHeadViewIds[0];
      pointViewId = state.quickAppHeadViewIds[1];

      titleViewId = state.quickAppHeadViewIds[2];
      leftContainerId = state.quickAppHeadViewIds[3];
      rightContainerId = state.quickAppHeadViewIds[4];
      footerContainerId = state.quickAppHeadViewIds[5];

      configEnabled = state.isMiniAppCardOpened;
    }
  }

  /**
   * Views are found by id across the whole added subtree, so a view of the wrong type makes its
   * cast throw ClassCastException.
   */
  private void createHeadView(View headView) {
    logDebug("createHeadView");
    ViewGroup.LayoutParams layoutParams =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    addView(headView, layoutParams);

    if (cardContainerId != 0) {
      cardContainer = (ViewGroup) findViewById(cardContainerId);
    }
    if (pointViewId != 0) {
      pointView = (ExpendPoint) findViewById(pointViewId);
    }
    if (titleViewId != 0) {
      titleView = (TextView) findViewById(titleViewId);
    }
    if (leftContainerId != 0) {
      leftContainer = (ViewGroup) findViewById(leftContainerId);
    }
    if (rightContainerId != 0) {
      rightContainer = (ViewGroup) findViewById(rightContainerId);
    }
    if (footerContainerId != 0) {
      footerContainer = (ViewGroup) findViewById(footerContainerId);
    }
    cardAdded = true;
    logDebug("createHeadView end");
  }

  /**
   * Acts only when the height changes. It records the card and indicator heights and has the
   * parent update its header padding. When there is an earlier height and the content has been
   * shown, it also scrolls the parent to minus the new height. The parent must be a
   * MiniAppPullLayout or null, or the cast throws.
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    final int layoutHeight = getMeasuredHeight();
    if (headHeight != layoutHeight) {
      if (cardContainer != null) {
        listHeight = cardContainer.getMeasuredHeight();
      }
      if (pointView != null) {
        loadingViewHeight = pointView.getMeasuredHeight();
      }
      MiniAppPullLayout pullLayout = (MiniAppPullLayout) getParent();
      if (pullLayout != null) {
        logDebug("refreshLoadingViewsSize:" + loadingViewsRefreshed);
        pullLayout.updateHeaderPadding();

        if (headHeight != 0 && loadingViewsRefreshed) {
          pullLayout.scrollToOffset(-layoutHeight);
        }
      }

      // Updated after the scroll check, so a non-zero headHeight during that check means a height
      // from an earlier pass.
      headHeight = layoutHeight;

      logDebug(
          "mListHeight:" + listHeight + ",mLoadingViewHeight:" + loadingViewHeight + ",mHeadHeight:"
              + headHeight);
    }
  }

  /**
   * Repeating the current state is ignored, so re-entering NONE does not reset again.
   */
  public void setState(int state) {
    logDebug("state:" + state);
    if (this.state != state) {
      this.state = state;
      dispatchState(state);
    }
  }

  @UiState public int getState() {
    return state;
  }

  /**
   * UI_STATE_UNDEFINED and unknown values are only stored and trigger nothing.
   */
  private void dispatchState(@UiState int state) {
    switch (state) {
      case UI_STATE_NONE:
        resetToNoneState();
        break;
      case UI_STATE_ON_RESET:
        onResetState();
        break;
      case UI_STATE_CONTENT_SHOWN:
        onLoadingState();
        break;
    }
  }

  /**
   * Shows the card at once, without the slide, and reaches the same end flags as
   * showCardWithAnimation.
   */
  private void onLoadingState() {
    loadingViewsRefreshed = true;
    contentShown = true;
    if (pointView != null) pointView.setVisibility(View.INVISIBLE);
    setCardVisible(true);
  }

  private void setCardVisible(boolean visible) {
    if (cardContainer != null) {
      cardContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
  }

  public boolean isContentShown() {
    return contentShown;
  }

  /**
   * Full reset: unlike onResetState it also clears the measured heights, and it leaves the
   * indicator's visibility untouched.
   */
  private void resetToNoneState() {
    logDebug("resetToNoneState");
    headHeight = 0;
    listHeight = 0;
    loadingViewHeight = 0;
    loadingViewsRefreshed = false;
    contentShown = false;
    setCardVisible(false);
    resetTranslations();
  }

  private void onResetState() {
    logDebug("onReset");
    loadingViewsRefreshed = false;
    contentShown = false;
    if (pointView != null) pointView.setVisibility(View.INVISIBLE);
    setCardVisible(false);
    resetTranslations();
  }

  /**
   * Decides which parts onPull and resetTranslations move: the title when it is visible, otherwise
   * the left and right containers.
   */
  public boolean isSubTitleVisible() {
    if (null != titleView) {
      return titleView.getVisibility() == View.VISIBLE;
    }
    return false;
  }

  public boolean isConfigEnabled() {
    return configEnabled;
  }

  /**
   * Zeroes the offsets that onPull applies, choosing between the title and the side containers by
   * the same visibility test.
   */
  private void resetTranslations() {
    if (cardContainer != null) {
      cardContainer.setTranslationY(0.0f);
    }
    if (isSubTitleVisible()) {
      titleView.setTranslationY(0.0f);
    } else {
      if (leftContainer != null) {
        leftContainer.setTranslationY(0.0f);
      }
      if (rightContainer != null) {
        rightContainer.setTranslationY(0.0f);
      }
    }
    if (footerContainer != null) {
      footerContainer.setTranslationY(0.0f);
    }
  }

  /**
   * Discards every message.
   */
  private void logDebug(String msg) {
  }
}
