/*
 * Adds one fixed search card when created; tapping it opens the transparent search screen with an
 * empty query.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.cardmanager.CardProvider;
import com.meizu.assistant.ui.util.PendingIntentUtil;

public class SearchCardProvider extends CardProvider {

    @Override
    public void onCreate(Context context) {
        addCard(buildViews());
    }

    private RemoteViews buildViews() {
        RemoteViews view = new RemoteViews(getContext().getPackageName(), R.layout.card_search);

        Intent intent = ActivityJump.createTransparentSearchIntent(getContext(), "");
        //发送统计点击事件
        CardCommon.staticsClickButtonInLauncher(getContext(), intent, "btn_searching",
                new String[]{"search_from"}, new String[]{"click"});

        // Request code 3 with FLAG_UPDATE_CURRENT makes a rebuild with a matching intent update
        // the existing PendingIntent's extras rather than create another.
        view.setOnClickPendingIntent(R.id.card_search_layout, PendingIntentUtil.getActivitySafely(getContext(),
                3, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return view;
    }
}
