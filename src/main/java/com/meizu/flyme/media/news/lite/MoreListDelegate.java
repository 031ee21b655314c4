/*
 * Shows a full-screen news flow for the more-list screen. attach sets the layout, reads a
 * FeedRequest stored as "requestData" in the launching intent, marks it as a more-list request and
 * places a new NewsFlowView for it in the content container. detach releases that view. If the
 * extras or the request are missing, attach leaves the container alone and detach has nothing to
 * release.
 */
package com.meizu.flyme.media.news.lite;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.meizu.flyme.media.news.base.ActivityDelegate;
import com.meizu.flyme.media.news.helper.NewsLog;
import com.meizu.flyme.media.news.protocol.ProgressCallback;
import com.meizu.flyme.media.news.util.ActivityUtils;

/**
 * Desc: More List Delegate
 */

public class MoreListDelegate extends ActivityDelegate {

    private FrameLayout contentContainer;
    private NewsFlowView flowView;

    @Override
    public void attach(Activity activity, @Nullable Bundle savedInstanceState) {
        super.attach(activity, savedInstanceState);
        activity.setContentView(R.layout.news_full_activity_more_list);
        ActivityUtils.initWindow(activity);

        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            FeedRequest request = (FeedRequest) extras.getSerializable("requestData");
            if (request == null) {
                return;
            }
            request.setMoreList(true);
            contentContainer = (FrameLayout) activity.findViewById(R.id.news_content_container);
            // Clears whatever the container already holds, so only the new flow view is shown.
            contentContainer.removeAllViews();
            flowView = new NewsFlowView(activity, request);
            flowView.bindData(new ProgressCallback() {
                @Override
                public void onProgress(int success, int progress) {
                    NewsLog.logDebug("NewsFullMoreListDelegate", "requestData size=%d", success);
                }
            });
            // -1, -1 are match-parent width and height, so the flow view fills the container.
            contentContainer.addView(flowView, -1, -1);
        }
    }

    @Override
    public void detach(Activity activity) {
        super.detach(activity);
        if (flowView != null) {
            flowView.release();
            // Clearing the field makes a repeated detach do nothing.
            flowView = null;
        }
    }
}
