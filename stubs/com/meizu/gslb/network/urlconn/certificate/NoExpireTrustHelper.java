/*
 * Stand-in for the gslb SDK's socket factory helper. Not that SDK: it hands on to the platform's
 * default TLS socket factory of the moment each socket is made, so certificates are checked as usual.
 */
package com.meizu.gslb.network.urlconn.certificate;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class NoExpireTrustHelper {
    public static SSLSocketFactory getNoExpireSocketFactory() {
        return new SSLSocketFactory() {
            private SSLSocketFactory current() {
                return HttpsURLConnection.getDefaultSSLSocketFactory();
            }

            @Override public String[] getDefaultCipherSuites() { return current().getDefaultCipherSuites(); }
            @Override public String[] getSupportedCipherSuites() { return current().getSupportedCipherSuites(); }
            @Override public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
                return current().createSocket(s, host, port, autoClose);
            }
            @Override public Socket createSocket() throws IOException { return current().createSocket(); }
            @Override public Socket createSocket(String host, int port) throws IOException { return current().createSocket(host, port); }
            @Override public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException {
                return current().createSocket(host, port, local, localPort);
            }
            @Override public Socket createSocket(InetAddress host, int port) throws IOException { return current().createSocket(host, port); }
            @Override public Socket createSocket(InetAddress address, int port, InetAddress local, int localPort) throws IOException {
                return current().createSocket(address, port, local, localPort);
            }
        };
    }
}
