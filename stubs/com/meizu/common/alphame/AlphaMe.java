// Stand-in for the device's AlphaMe system service (com.meizu.common.alphame): the service is not on this device, so
// registered receivers get no actions and every invoke answers null ("no data"), which the callers handle, unless a
// test has given the answer of a device that has learnt the user's habits (location, sleep times, predicted apps…).
package com.meizu.common.alphame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlphaMe {

    private static final AlphaMe INSTANCE = new AlphaMe();
    private final Map<String, Object> answers = new ConcurrentHashMap<>();

    public static AlphaMe getInstance() {
        return INSTANCE;
    }

    public void registerActionReceiver(ActionReceiver receiver) {
    }

    public Object invoke(String method, Object... args) {
        return answers.get(method);
    }

    public void putAnswer(String method, Object answer) {
        answers.put(method, answer);
    }

    public abstract static class ActionReceiver {
        private final List<String> actions = new ArrayList<>();

        public void addAction(String action) {
            actions.add(action);
        }

        public abstract void onReceiver(String action, Object object);
    }
}
