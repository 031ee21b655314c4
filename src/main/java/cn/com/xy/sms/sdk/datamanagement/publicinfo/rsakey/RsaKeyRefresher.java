/*
 * Compares the key held in this class with the one the SDK currently returns. When they differ, it
 * stores the held key under the RSAPRVKEY parameter and returns true; otherwise it returns false.
 */
package cn.com.xy.sms.sdk.datamanagement.publicinfo.rsakey;

import cn.com.xy.sms.sdk.datamanagement.publicinfo.KeyUpdater;

import com.xy.bizport.util.SdkCompatUtils;

public class RsaKeyRefresher implements KeyUpdater {
    private String rsaPrivateKey = "YOUR_RSA_PRIVATE_KEY";

    @Override
    public boolean refreshKey() {
        boolean isChanged = false;
        if (!rsaPrivateKey.equals(SdkCompatUtils.getRsaPrivateKey())) {
            SdkCompatUtils.setSdkParam("RSAPRVKEY", rsaPrivateKey);
            isChanged = true;
        }
        return isChanged;
    }
}
