/*
 * handleEffect fixes the order: handle drops the item's stored effect rows before save writes the
 * rows of its next time.
 */
package cn.com.xy.sms.sdk.publicservice.effect;

/**
 * Handles one item whose content takes effect at set times: handle drops its stored effect rows,
 * save stores the rows of its next effect time.
 */
public abstract class EffectHandlerBase {

    public abstract void handle(Object obj);

    public abstract void save(Object obj);

    public void handleEffect(Object obj) {
        handle(obj);
        save(obj);
    }
}
