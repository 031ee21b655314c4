/*
 * The constructor checks DataManagement.isRuleDataReady and, when it is true, queues one task on
 * the rules-loading executor. That task calls ParseSimpleBubblePublicUtil.loadRulesData by
 * reflection. When it is false, nothing is scheduled.
 */
package cn.com.xy.sms.sdk.datamanagement.sync;

import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import cn.com.xy.sms.sdk.datamanagement.DataManagement;
import cn.com.xy.sms.sdk.util.reflect.ReflectInvoker;

/**
 * At start, hands the rules that earlier syncs stored to the parse plug-in once, when a full batch
 * of rules and priorities is there (later batches reach it through RuleSync's callback).
 */
public class RuleDataInitializer {

    public RuleDataInitializer() {
        if (DataManagement.isRuleDataReady()) {
            DataManagement.getLoadRulesDataInitExecutorPool().execute(new SilenceRunnable() {
                @Override
                public void execute() {
                    // The class is named by string, so renaming it or its method is not caught at
                    // compile time.
                    new ReflectInvoker("cn.com.xy.sms.sdk.Iservice.ParseSimpleBubblePublicUtil").staticInvokeSafely("loadRulesData", null, null);
                }
            });
        }
    }
}
