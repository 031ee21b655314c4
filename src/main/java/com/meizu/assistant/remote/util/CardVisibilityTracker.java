/*
 * Watches a recycler view of cards and tells a VisibilityListener when parts of one video card and
 * one hot-news card come on screen. configure supplies the view ids and enable flags;
 * checkVisibility, called repeatedly, finds the visible adapter range and checks each enabled
 * card. Each of the three video-card parts is reported at most once until reset, while the news
 * card is reported on every change between shown and hidden.
 */
package com.meizu.assistant.remote.util;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.assistant.remote.CardAdapter;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;

public class CardVisibilityTracker {
    private final MzRecyclerView recyclerView;
    private final VisibilityListener listener;
    /**
     * Flags and ids all come from configure; before it runs they are false and 0, so nothing is
     * reported.
     */
    private boolean miguEnabled;
    private boolean newsEnabled;
    private int miguTitleId;
    private int miguContentId;
    private int miguButtonId;
    /**
     * Latches set once a part has been reported; only reset clears them.
     */
    private boolean miguTitleShown;
    private boolean miguContentShown;
    private boolean miguButtonShown;
    private int newsContainerId;
    private boolean newsShown;

    public interface VisibilityListener {
        void onMiguCardViewVisible(int part);

        void onNewsCardVisible(int position, boolean visible);
    }

    public CardVisibilityTracker(MzRecyclerView recyclerView, VisibilityListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    /**
     * newsShown is cleared without a notice, so a news card still on screen is reported visible
     * again on the next check.
     */
    public void reset() {
        miguTitleShown = false;
        miguContentShown = false;
        miguButtonShown = false;
        newsShown = false;
    }

    public void checkVisibility() {
        // Skips when the list is missing, hidden, or has no on-screen area.
        if (recyclerView == null
                || recyclerView.getVisibility() != View.VISIBLE
                || !recyclerView.isShown() || !recyclerView.getGlobalVisibleRect(new Rect())) {
            return;
        }

        // Once all three Migu parts have been reported and news tracking is off, the whole check is
        // skipped.
        if (miguTitleShown && miguContentShown && miguButtonShown && !newsEnabled) {
            return;
        }

        // Any failure, such as a layout manager or adapter of another type, is printed and
        // ignored.
        try {
            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int[] visiblePositions = getVisiblePositions(llm);
            // -1 means no visible item, as with an empty list, so there is nothing to check.
            if (visiblePositions[0] == -1 || visiblePositions[1] == -1) {
                return;
            }
            if (miguEnabled) {
                checkMiguCards(visiblePositions, llm);
            }
            if (newsEnabled) {
                checkNewsCards(visiblePositions, llm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkMiguCards(int[] visibles, LinearLayoutManager llm) {
        int miguPos = ((CardAdapter) recyclerView.getAdapter()).findMiGuVideoIndex();
        // -1 means the adapter holds no such card.
        if (miguPos == -1) return;

        if (miguPos < visibles[0] || miguPos > visibles[1]) {
            return;
        }

        View miguVideoView = llm.findViewByPosition(miguPos);
        if (miguVideoView == null) return;

        // Each still-unreported part is checked on every call, so a part hidden now is retried
        // later; parts are numbered 1 to 3.
        if (!miguTitleShown) {
            miguTitleShown = reportMiguPartVisible(
                    miguVideoView.findViewById(miguTitleId), 1);
        }

        if (!miguContentShown) {
            miguContentShown = reportMiguPartVisible(
                    miguVideoView.findViewById(miguContentId), 2);
        }

        if (!miguButtonShown) {
            miguButtonShown = reportMiguPartVisible(
                    miguVideoView.findViewById(miguButtonId), 3);
        }
    }

    private void checkNewsCards(int[] visibles, LinearLayoutManager llm) {
        int newsPos = ((CardAdapter) recyclerView.getAdapter()).findHotNewsIndex();
        // Starts as hidden, so a missing card, view or container counts as hidden; if the card was
        // last shown, a hidden notice goes out, with position -1 when no card exists.
        boolean hotNewsVisible = false;

        View hotNewsView;
        if (newsPos != -1
                && (newsPos >= visibles[0] || newsPos <= visibles[1])) {
            if ((hotNewsView = llm.findViewByPosition(newsPos)) != null) {
                ViewGroup newsContainer = hotNewsView.findViewById(newsContainerId);
                hotNewsVisible = isNewsViewVisible(newsContainer);
            }
        }

        if (!newsShown && hotNewsVisible) {
            notifyNewsVisible(newsPos, true);
        } else if (newsShown && !hotNewsVisible) {
            notifyNewsVisible(newsPos, false);
        }
        this.newsShown = hotNewsVisible;
    }

    private int[] getVisiblePositions(LinearLayoutManager linearLayoutManager) {
        return new int[]{
                linearLayoutManager.findFirstVisibleItemPosition(),
                linearLayoutManager.findLastVisibleItemPosition()};
    }

    /**
     * A part counts as seen when at least half its measured height is on screen, e.g. 40 px for a
     * part measuring 80 or 81 px, since the half uses integer division.
     */
    private boolean reportMiguPartVisible(View partView, int part) {
        if (partView == null
                || partView.getVisibility() != View.VISIBLE
                || !partView.isShown()) {
            return false;
        }

        Rect partRect = new Rect();
        if (!partView.getGlobalVisibleRect(partRect)) {
            return false;
        }

        boolean partVisible = partRect.height() >= partView.getMeasuredHeight() / 2;
        if (partVisible) {
            listener.onMiguCardViewVisible(part);
            return true;
        }
        return false;
    }

    private boolean isNewsViewVisible(View hotNewsView) {
        if (hotNewsView == null
                || hotNewsView.getVisibility() != View.VISIBLE
                || !hotNewsView.isShown()) {
            return false;
        }

        Rect partRect = new Rect();
        if (!hotNewsView.getGlobalVisibleRect(partRect)) {
            return false;
        }
        // Unlike the half-height rule for parts, the news container needs a fixed 100 px of
        // visible height whatever its own size.
        return partRect.height() >= 100;
    }

    private void notifyNewsVisible(int position, boolean visible) {
        if (listener != null) {
            listener.onNewsCardVisible(position, visible);
        }
    }

    /**
     * The part ids and the video-card flag change only when extra is non-null, and missing keys
     * read as 0 or false; the news flag and container id are always replaced.
     */
    public void configure(Bundle extra, boolean isNewsOpen, int contentId) {
        newsEnabled = isNewsOpen;
        if (extra != null) {
            miguTitleId = extra.getInt("card_title_layout_id");
            miguContentId = extra.getInt("card_content_layout_id");
            miguButtonId = extra.getInt("card_button_layout_id");
            miguButtonId = extra.getInt("card_button_layout_id");
            miguEnabled = extra.getBoolean("card_migu_open");
        }
        newsContainerId = contentId;
    }
}
