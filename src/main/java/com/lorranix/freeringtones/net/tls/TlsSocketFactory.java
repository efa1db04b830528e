/*
 * Wraps another SSLSocketFactory so that every socket it creates has its enabled protocols
 * narrowed. Each createSocket overload delegates to the wrapped factory and passes the result
 * through enableTls. Cipher-suite queries go straight to the delegate.
 */
package com.lorranix.freeringtones.net.tls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * The factory that actually opens the sockets; all five createSocket overloads go through it.
     */
    final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory base) {
        this.delegate = base;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(delegate.createSocket(s,host,port,autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host,port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        return enableTls(delegate.createSocket(host,port,localHost,localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host,port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return enableTls(delegate.createSocket(address,port,localAddress,localPort));
    }

    /**
     * Keeps only TLSv1.2 and TLSv1.3 from what the socket supports. For example, a socket
     * supporting SSLv3, TLSv1, TLSv1.1 and TLSv1.2 ends up with just TLSv1.2 enabled. Sockets that
     * aren't SSLSocket instances are returned untouched.
     */
    private Socket enableTls(Socket socket){
        if (socket instanceof SSLSocket){
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>();
            for (String protocol : sslSocket.getSupportedProtocols()) {
                if ("TLSv1.2".equals(protocol) || "TLSv1.3".equals(protocol)) {
                    protocols.add(protocol);
                }
            }
            // When neither version is supported, only TLSv1 is enabled; setEnabledProtocols
            // rejects a protocol name the socket doesn't support.
            if (protocols.isEmpty()) {
                protocols.add("TLSv1");
            }
            sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }

}
