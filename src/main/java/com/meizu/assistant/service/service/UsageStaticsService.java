/*
 * Reports usage events to UsageStatics from a background intent service. Callers build an intent
 * with one of the static builders, which store the event name, the page, and parallel lists of
 * property names and values as extras. onHandleIntent reads these back and chooses the reporting
 * call by the number of property pairs. A shared PendingIntent that targets the service with no
 * extras is also exposed.
 */
package com.meizu.assistant.service.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.tools.AssistantLog;
import com.meizu.assistant.tools.NonStopIntentService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class UsageStaticsService extends NonStopIntentService {

    /**
     * Created once per process by the first caller and reused afterwards, whatever context later
     * callers pass.
     */
    private static PendingIntent servicePendingIntent = null;
    public static PendingIntent getPendingIntent(Context context) {
        if (servicePendingIntent == null) {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and
            // replaces its extras.
            servicePendingIntent = PendingIntent.getService(context, 0, new Intent(context, UsageStaticsService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return servicePendingIntent;
    }

    public static Intent buildEventIntent(Context context, String event, String page, String propertyName, String propertyValue) {
        Intent intent = new Intent(context, UsageStaticsService.class);
        intent.putExtra("assistant_extra.EVENT_NAME", event);
        intent.putExtra("assistant_extra.EVENT_PAGE", page);
        // An empty or null name or value becomes a null list, not a one-element list. For example,
        // buildEventIntent(ctx, "e", "p", "k", null) stores names [k] and a null value list, which
        // onHandleIntent matches to neither branch.
        ArrayList<String> properName = TextUtils.isEmpty(propertyName) ? null : new ArrayList<>(Arrays.asList(propertyName));
        ArrayList<String> properValue = TextUtils.isEmpty(propertyValue) ? null : new ArrayList<>(Arrays.asList(propertyValue));
        intent.putStringArrayListExtra("assistant_extra.EVENT_PROPERTY_NAME", properName);
        intent.putStringArrayListExtra("assistant_extra.EVENT_PROPERTY_VALUE", properValue);
        return intent;
    }

    public static Intent buildEventIntentArrays(Context context, String event, String page, String[] propertyName, String[] propertyValue) {
        Intent intent = new Intent(context, UsageStaticsService.class);
        intent.putExtra("assistant_extra.EVENT_NAME", event);
        intent.putExtra("assistant_extra.EVENT_PAGE", page);

        ArrayList<String> properName = null;
        ArrayList<String> properValue = null;
        // Unlike the single-value builder, arrays are copied as given, so empty strings inside
        // them are kept; a null array leaves a null extra.
        if (propertyName != null) {
            properName = new ArrayList<>(Arrays.asList(propertyName));
        }
        if (propertyValue != null) {
            properValue = new ArrayList<>(Arrays.asList(propertyValue));
        }
        intent.putStringArrayListExtra("assistant_extra.EVENT_PROPERTY_NAME", properName);
        intent.putStringArrayListExtra("assistant_extra.EVENT_PROPERTY_VALUE", properValue);
        return intent;
    }

    public UsageStaticsService() {
        super("UsageStaticsService");
        setRedeliver(false);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String event = intent.getStringExtra("assistant_extra.EVENT_NAME");
        String pageName = intent.getStringExtra("assistant_extra.EVENT_PAGE");
        List<String> propertyNames = intent.getStringArrayListExtra("assistant_extra.EVENT_PROPERTY_NAME");
        List<String> propertyValues = intent.getStringArrayListExtra("assistant_extra.EVENT_PROPERTY_VALUE");

        // With no properties at all, the plain event is reported with a null name and value.
        if (propertyNames == null && propertyValues == null) {
            AssistantLog.debug("UsageStaticsService", "event = " + event);
            UsageStatics.getInstance().onEventWithProperty(event, pageName, null, null);
        } else if (propertyNames != null && propertyValues != null && (propertyNames.size() == propertyValues.size())) {
            if (propertyNames.size() == 1) {
                UsageStatics.getInstance().onEventWithProperty(event, pageName, propertyNames.get(0), propertyValues.get(0));
            } else if (propertyNames.size() > 1) {
                int size = propertyNames.size();
                // Pairs are matched by index, and a repeated name keeps the last value; names [a,
                // a] with values [1, 2] give {a=2}.
                Map<String, String> params = new ArrayMap<>(size);
                for (int i = 0; i < size; i++) {
                    params.put(propertyNames.get(i), propertyValues.get(i));
                }
                UsageStatics.getInstance().onEventWithParams(event, pageName, params);
            }

            AssistantLog.debug("UsageStaticsService", "onHandleIntent intent = " + intent + ", event = " + event
                    + ", page = " + pageName + ", propertyName = " + propertyNames + ", propertyValue = " + propertyValues);
        }
    }

}
