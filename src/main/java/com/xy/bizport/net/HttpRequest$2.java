package com.xy.bizport.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Delegates host name checks to the default HttpsURLConnection verifier.
 */
class HttpRequest$2 implements HostnameVerifier {
      HttpRequest$2() {}
      
      @Override
      public boolean verify(String hostname, SSLSession session)
      {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
      }
    }
