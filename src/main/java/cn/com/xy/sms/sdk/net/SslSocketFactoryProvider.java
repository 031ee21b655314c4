/*
 * Supplies SSL socket factories backed by the platform's default trust store. getInstance keeps
 * two lazily built singletons, one for type 0 and one shared by every other type, and creates them
 * under the class lock. Each instance lazily builds one TLS SSLContext and then one socket factory
 * from it, both cached under the instance lock, so repeated calls return the same factory. The
 * nested wrapper decorates a factory so that every SSL socket it hands out allows only TLSv1.1 and
 * TLSv1.2.
 */
package cn.com.xy.sms.sdk.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SslSocketFactoryProvider {
    private static SslSocketFactoryProvider nonZeroInstance = null;
    private static SslSocketFactoryProvider zeroInstance = null;
    private SSLContext sslContext;
    private SSLSocketFactory socketFactory;
    private int mode;

    private SslSocketFactoryProvider(int type) {
    }

    /**
     * Example: getInstance(1) and getInstance(5) return the same object, and getInstance(0)
     * returns a separate one. The constructor ignores type, so the two instances differ only in
     * identity and in their own cached context and factory.
     */
    public static SslSocketFactoryProvider getInstance(int type) {
        SslSocketFactoryProvider sslSocketFactoryProvider;
        synchronized (SslSocketFactoryProvider.class) {
            if (type != 0) {
                if (nonZeroInstance == null) {
                    nonZeroInstance = new SslSocketFactoryProvider(type);
                }
                sslSocketFactoryProvider = nonZeroInstance;
            } else {
                if (zeroInstance == null) {
                    zeroInstance = new SslSocketFactoryProvider(type);
                }
                sslSocketFactoryProvider = zeroInstance;
            }
        }
        return sslSocketFactoryProvider;
    }

    /**
     * Reads one certificate of the named type, such as "X.509", from text encoded with the
     * platform default charset. This suits PEM text, which is plain ASCII.
     */
    private static Certificate parseCertificate(String certData, String type) throws CertificateException {
        return CertificateFactory.getInstance(type).generateCertificate(new ByteArrayInputStream(certData.getBytes(Charset.defaultCharset())));
    }

    private static X509Certificate parseX509Certificate(String certData) throws CertificateException {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certData.getBytes(Charset.defaultCharset())));
    }

    /**
     * Passing a null KeyStore to init makes the TrustManagerFactory use the system default CA
     * store. No key managers are given, so no client certificate is offered.
     */
    private synchronized SSLContext createSslContext() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
        SSLContext sslContext;
        if (this.sslContext == null) {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            SSLContext sslContext2 = SSLContext.getInstance("TLS");
            sslContext2.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            this.sslContext = sslContext2;
        }
        sslContext = this.sslContext;
        return sslContext;
    }

    /**
     * Synchronized so that concurrent first calls build only one factory. createSslContext locks
     * the same instance, so the nested call re-enters a lock the thread already holds.
     */
    public final synchronized SSLSocketFactory getSocketFactory2() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
        SSLSocketFactory sSLSocketFactory;
        if (this.socketFactory == null) {
            this.socketFactory = createSslContext().getSocketFactory();
        }
        sSLSocketFactory = this.socketFactory;
        return sSLSocketFactory;
    }

    // Wraps a socket factory so every created socket only enables TLSv1.1 and TLSv1.2.
    static final class ProtocolRestrictingSocketFactory extends SSLSocketFactory {
        /**
         * Every listed protocol must be supported by the platform, or setEnabledProtocols throws
         * IllegalArgumentException when a socket is created.
         */
        private static final String[] enabledProtocols = new String[]{"TLSv1.1", "TLSv1.2"};
        private SSLSocketFactory delegate;

        public ProtocolRestrictingSocketFactory(SSLSocketFactory delegate) {
            this.delegate = delegate;
        }

        private static Socket enableProtocols(Socket socket) {
            // Sockets that are not SSLSockets are returned unchanged.
            if (socket instanceof SSLSocket) {
                ((SSLSocket) socket).setEnabledProtocols(enabledProtocols);
            }
            return socket;
        }

        @Override
        public final Socket createSocket(String host, int port) throws IOException {
            return enableProtocols(this.delegate.createSocket(host, port));
        }

        @Override
        public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return enableProtocols(this.delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public final Socket createSocket(InetAddress host, int port) throws IOException {
            return enableProtocols(this.delegate.createSocket(host, port));
        }

        @Override
        public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return enableProtocols(this.delegate.createSocket(address, port, localAddress, localPort));
        }

        @Override
        public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            // The layered form wraps an existing connected socket, such as a proxy tunnel, in TLS,
            // and the result gets the same protocol restriction.
            return enableProtocols(this.delegate.createSocket(s, host, port, autoClose));
        }

        @Override
        public final String[] getDefaultCipherSuites() {
            // Cipher suites pass through from the delegate unchanged. Only the protocol versions
            // are restricted.
            return this.delegate.getDefaultCipherSuites();
        }

        @Override
        public final String[] getSupportedCipherSuites() {
            return this.delegate.getSupportedCipherSuites();
        }
    }
}
