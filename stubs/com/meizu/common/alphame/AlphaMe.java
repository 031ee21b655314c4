// Stand-in for the device's AlphaMe system service (com.meizu.common.alphame): the service is not on this device, so
// registered receivers get no actions and every invoke answers null ("no data"), which the callers handle.
package com.meizu.common.alphame;

import java.util.ArrayList;
import java.util.List;

public class AlphaMe {

    private static final AlphaMe INSTANCE = new AlphaMe();

    public static AlphaMe getInstance() {
        return INSTANCE;
    }

    public void registerActionReceiver(ActionReceiver receiver) {
    }

    public Object invoke(String method, Object... args) {
        return null;
    }

    public abstract static class ActionReceiver {
        private final List<String> actions = new ArrayList<>();

        public void addAction(String action) {
            actions.add(action);
        }

        public abstract void onReceiver(String action, Object object);
    }
}
