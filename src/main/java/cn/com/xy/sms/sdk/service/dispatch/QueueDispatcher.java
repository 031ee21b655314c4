/*
 * Drains a blocking queue owned by another class, located by reflection on the first call, and
 * routes each entry to a static method registered for its integer tag. Once the queue is found,
 * pumpQueue blocks on take and loops forever, so it needs a thread of its own; because it is
 * synchronized, only one caller pumps at a time. If the lookup fails, it returns at once.
 */
package cn.com.xy.sms.sdk.service.dispatch;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

public final class QueueDispatcher {
    private static BlockingQueue<Object[]> pendingQueue;
    private static Field queueField;
    private static Map<Integer, Method> handlers = new HashMap<Integer, Method>();
    
    public static synchronized void pumpQueue() {
        while(true) {
            if (pendingQueue == null) {
                // Resolve the shared queue reflectively on first use.
                try {
                    Class<?> queueClass = Class.forName(new String(new char[]{'c', 'n', '.', 'c', 'o', 'm', '.', 'x', 'y', '.', 's', 'm', 's', '.', 's', 'd', 'k', '.', 'q', 'u', 'e', 'u', 'e', '.', 'a'}));
                    queueField = queueClass.getDeclaredField(new String(new byte[]{(byte)97}, Charset.defaultCharset()));
                    queueField.setAccessible(true);
                    pendingQueue = (BlockingQueue)queueField.get(queueClass);
                } catch (Throwable ex) {
                }
            }
            if (pendingQueue == null) {
                return;
            }
            // Each entry holds a handler tag and the argument passed to that handler.
            try {
                Object[] values = pendingQueue.take();
                int handlerIdx = ((Integer)values[0]).intValue();
                Method handler = handlers.get(Integer.valueOf(handlerIdx));
                // Handlers are invoked statically with one argument. An entry whose tag has no
                // handler, or whose handler throws, is skipped and the loop continues.
                if (handler != null) handler.invoke(null, values[1]);
            } catch (Throwable ex1) {
                
            }
        }
    }
    
    /**
     * The first registration for a tag wins, and later ones for the same tag are ignored.
     */
    public static void registerHandler(int handlerIdx, Method handler) {
        if (!handlers.containsKey(handlerIdx)) {
            handlers.put(handlerIdx, handler);
        }
    }
}
