/*
 * Builds the top spacing card's RemoteViews off the main thread, then passes them to the base
 * provider's updateViews on the main thread.
 */
package com.meizu.assistant.ui.card;

import android.content.Context;
import android.widget.RemoteViews;

import com.meizu.assistant.tools.AppSchedulers;
import com.meizu.assistant.ui.cardmanager.CardProvider;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class TopSpaceCardProvider extends CardProvider {
    @Override
    protected void initCard(Context context) {
        // Only the application context is captured by the background work.
        Context appContext = context.getApplicationContext();

        // The emitted 1 is ignored; it only starts the chain, so the build runs on the io
        // scheduler and the result arrives on the main scheduler.
        Observable.just(1)
                .map(new Func1<Integer, RemoteViews>() {
                    @Override
                    public RemoteViews call(Integer integer) {
                        return TopSpaceViewBuilder.build(appContext);
                    }
                })
                .subscribeOn(AppSchedulers.ioScheduler)
                .observeOn(AppSchedulers.mainScheduler)
                .subscribe(new Action1<RemoteViews>() {
                    @Override
                    public void call(RemoteViews views) {
                        TopSpaceCardProvider.this.updateViews(views, 0L, 0L);
                    }
                });
    }
}
