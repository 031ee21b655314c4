package com.xy.bizport.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Delegates client and server certificate checks to the platform's default trust manager.
 */
class HttpRequest$1 implements X509TrustManager {
      HttpRequest$1() {}
      
      @Override
      public java.security.cert.X509Certificate[] getAcceptedIssuers()
      {
        return null;
      }
      
      @Override
      public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        defaultTrustManager().checkClientTrusted(certs, authType);
      }
      
      @Override
      public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        defaultTrustManager().checkServerTrusted(certs, authType);
      }

      // Validates against the platform's default trust store.
      private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
          // A new factory is built on every check. Init with a null KeyStore loads the system
          // default trust store.
          TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
          factory.init((KeyStore) null);
          for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
              return (X509TrustManager) manager;
            }
          }
        } catch (GeneralSecurityException e) {
          // Setup failures surface as CertificateException, so the handshake fails instead of
          // continuing.
          throw new CertificateException(e);
        }
        // Reached only when the factory offers no X509TrustManager.
        throw new CertificateException("no default X509TrustManager");
      }
    }
