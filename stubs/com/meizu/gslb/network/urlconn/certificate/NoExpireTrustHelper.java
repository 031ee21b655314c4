/*
 * Stand-in for the gslb SDK's socket factory helper. Not that SDK: it hands back the platform's
 * default TLS socket factory, so certificates are checked as usual.
 */
package com.meizu.gslb.network.urlconn.certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class NoExpireTrustHelper {
    public static SSLSocketFactory getNoExpireSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
