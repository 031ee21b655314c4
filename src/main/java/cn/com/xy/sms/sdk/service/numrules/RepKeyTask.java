/*
 * Forwards the response arguments, with the request key and the original caller, to
 * NumberRulesService.dispatchResult for delivery to every waiter on that key.
 */
package cn.com.xy.sms.sdk.service.numrules;

import cn.com.xy.sms.util.SdkCallBack;

final class RepKeyTask extends NumberRulesService.RepKeyCallBack {

    private SdkCallBack callBack;

    RepKeyTask(String repKey, SdkCallBack sdkCallBack) {
        super(repKey);
        this.callBack = sdkCallBack;
    }

    @Override
    public final void execute(Object... args) {
        NumberRulesService.dispatchResult(this.callBack, super.repKey, args);
    }
}
