/*
 * Lets one PendingIntent fire several others. PendingIntentBuilder collects PendingIntent and
 * fill-in Intent pairs, matched by index. build returns a broadcast PendingIntent for
 * ARRAY_PENDING_INTENT plus an Intent that holds both lists. When that broadcast arrives,
 * onReceive sends each PendingIntent with its paired Intent. register must have been called first,
 * or the broadcast is not received.
 */
package com.meizu.assistant.service.receiver;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.meizu.assistant.tools.WorkerScheduler;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Action1;

/**
 * Sends several PendingIntents, each with its fill-in Intent, from a single broadcast.
 */

public class MultiPendingIntentReceiver extends BroadcastReceiver {
    static final String ARRAY_PENDING_INTENT = "ARRAY_PENDING_INTENT";

    public static void register(Application context) {
        // Registered at run time on the application context, so it lasts as long as the process; a
        // broadcast sent before register is called is not received.
        context.registerReceiver(new MultiPendingIntentReceiver(), new IntentFilter(ARRAY_PENDING_INTENT));
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Observable.just(0)
                .observeOn(WorkerScheduler.single)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // Both lists come from the broadcast's merged extras; if either is missing
                        // or empty, or the sizes differ (for example 3 PendingIntents and 2
                        // Intents), the whole batch is dropped.
                        final ArrayList<PendingIntent> piList = intent.getParcelableArrayListExtra("piList");
                        final ArrayList<Intent> iList = intent.getParcelableArrayListExtra("iList");
                        if (piList == null || piList.isEmpty() || iList == null || iList.isEmpty()
                                || piList.size() != iList.size()) {
                            return;
                        }


                        for (int i = 0; i < piList.size(); i++) {
                            final PendingIntent pendingIntent = piList.get(i);
                            final Intent in = iList.get(i);
                            // Only PendingIntents created by this app's own package are sent; null
                            // entries and entries from other packages are logged and skipped, and
                            // the loop goes on.
                            if (pendingIntent == null
                                    || !context.getPackageName().equals(pendingIntent.getCreatorPackage())) {
                                Log.w("MultiPendingIntentR", "skip pending intent from other package");
                                continue;
                            }
                            try {
                                // Sent with code 0 and the paired Intent as fill-in; a failure on
                                // one item, such as a cancelled PendingIntent, is logged and does
                                // not stop the rest.
                                pendingIntent.send(context, 0, in);
                            } catch (Exception e) {
                                Log.w("MultiPendingIntentR", "", e);
                            }
                        }
                    }
                });
    }

    public static class PendingIntentBuilder {
        /**
         * The two lists grow together, so index i in one pairs with index i in the other.
         */
        ArrayList<PendingIntent> pendingIntents = new ArrayList<>();
        ArrayList<Intent> intents = new ArrayList<>();

        public PendingIntentBuilder add(PendingIntent pendingIntent, Intent intent) {
            pendingIntents.add(pendingIntent);
            intents.add(intent);
            return this;
        }

        public PendingIntentPair build(Context ctx) {
            // Request code 0 with FLAG_UPDATE_CURRENT gives every build the same PendingIntent
            // identity, and setPackage limits delivery to this app; the lists are not stored in
            // it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0,
                    new Intent(ARRAY_PENDING_INTENT).setPackage(ctx.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
            // This Intent carries the lists and must be supplied as the fill-in when the returned
            // PendingIntent is sent; without it the broadcast arrives with no lists and onReceive
            // returns early.
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("piList", pendingIntents);
            intent.putParcelableArrayListExtra("iList", intents);
            return new PendingIntentPair(pendingIntent, intent);
        }
    }

    /**
     * Result of build: send pendingIntent with intent as its fill-in.
     */
    public static class PendingIntentPair {

        public Intent intent;
        public PendingIntent pendingIntent;

        PendingIntentPair(PendingIntent pendingIntent, Intent intent) {
            this.pendingIntent = pendingIntent;
            this.intent = intent;
        }

    }
}
