/*
 * Runs DexUtil.beforeInitBigJar on whichever thread executes this Runnable.
 */
package cn.com.xy.sms.util;

import cn.com.xy.sms.sdk.dex.DexUtil;

final class InitBigJarTask
    implements Runnable
{

    @Override
    public final void run()
    {
        DexUtil.beforeInitBigJar();
    }
}
