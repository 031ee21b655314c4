/*
 * A Runnable that passes a method name and a string parameter to DexUtil.invokeDexMethod and
 * discards any Throwable, so a failure never reaches the thread running it.
 */
package cn.com.xy.sms.sdk.dex;

/**
 * 调用DexUtil中的方法类
 *
 */
final class DexUtilCallTask implements Runnable {
    private String methodName;
    private String param;

    DexUtilCallTask(String methodName, String param) {
        this.methodName = methodName;
        this.param = param;
    }

    @Override
    public final void run() {
        try {
            DexUtil.invokeDexMethod(methodName, param);
        } catch (Throwable e) {
        }

    }
}
